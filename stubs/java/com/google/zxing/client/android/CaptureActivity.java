// Stand-in for the barcode scanner activity of zxing's Android client, written for this
// project; not the real library. The camera is the device's part: it hands frames to onFrame,
// which decodes them with zxing core.
package com.google.zxing.client.android;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	/** A camera frame handed to the scanner: a code found in it goes to handleDecode. */
	public void onFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		Result result;
		try {
			result = new MultiFormatReader().decode(bitmap, hints);
		} catch (NotFoundException e) {
			return;
		}
		Log.d("CaptureActivity::onFrame", result.getBarcodeFormat() + ": " + result.getText());
		handleDecode(result, frame);
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
	}
}
