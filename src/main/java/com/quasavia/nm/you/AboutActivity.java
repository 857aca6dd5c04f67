/*
 * Shows the about screen: the app name as title and the app_info text filled with the installed
 * package's version name.
 */
package com.quasavia.nm.you;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.quasavia.nm.R;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// If the package lookup fails, the version stays empty and app_info is formatted with "".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
		((TextView) findViewById(R.id.text)).setText(String.format(getString(R.string.app_info), version));
	}
}
