/*
 * Checks InfoActivity's two lists. The first three tips rows and the first info row open
 * LocalWebActivity on the help pages numbered 1 to 4. The second info row opens AboutActivity.
 * Each help page is also read from the assets to confirm that its title equals the text of the row
 * that opened it.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void rowsOpenTheirHelpPagesAndTheAboutScreen() throws Exception {
		Intent in = new Intent(TestHost.app(), InfoActivity.class).putExtra("action", "show");
		Activity info = Robolectric.buildActivity(InfoActivity.class, in).setup().get();
		ListView tips = (ListView) info.findViewById(R.id.tips_list);
		ListView rows = (ListView) info.findViewById(R.id.info_list);
		// lists and positions are parallel arrays indexed by page - 1. Pages 1 to 3 are rows 0 to
		// 2 of tips, and page 4 is row 0 of the info list.
		ListView[] lists = { tips, tips, tips, rows };
		int[] positions = { 0, 1, 2, 0 };
		for (int page = 1; page <= 4; page++) {
			ListView lv = lists[page - 1];
			int pos = positions[page - 1];
			// The row view comes from the adapter, so the click behaves as a tap on a real row.
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
			Activity local = Robolectric.buildActivity(LocalWebActivity.class, TestHost.nextActivity()).setup().get();
			String url = web(local).getLastLoadedUrl();
			assertEquals("file:///android_asset/help" + page + ".html", url);
			// Stripping the asset URL prefix leaves the relative name the AssetManager opens, for
			// example help2.html for page 2.
			InputStream html = TestHost.app().getAssets().open(url.substring("file:///android_asset/".length()));
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			String text = new Scanner(html, "UTF-8").useDelimiter("\\A").next();
			html.close();
			// The page text is the failure message, so a mismatch shows which title the page
			// really has.
			assertTrue(text, text.contains("<title>" + lv.getAdapter().getItem(pos) + "</title>"));
		}

		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Activity about = Robolectric.buildActivity(AboutActivity.class, TestHost.nextActivity()).setup().get();
		// The About text must equal app_info formatted with the value 1.0.
		assertEquals(TestHost.app().getString(R.string.app_info, "1.0"), ((TextView) about.findViewById(R.id.text)).getText().toString());
	}
}
