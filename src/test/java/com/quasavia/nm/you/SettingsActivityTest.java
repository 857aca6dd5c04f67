/*
 * Robolectric tests of the settings screens. SettingsActivity shows its toggles, email and
 * password from SharedPreferencesAttr, saves the changes back, shows save_success and finishes.
 * Its push box is clickable only when GSF is true. SettingsActivity2 shows a preference screen
 * holding just the PUSH box, plus a save button. A last test opens the favourites store and then
 * reads the stored settings.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.db.datasource.SettingsDatasource;
import com.quasavia.nm.var.SharedPreferencesAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsAndSavesTheSettings() {
		Context app = TestHost.app();
		SharedPreferencesAttr.writeString(app, "AUTOLOGIN", "ON");
		SharedPreferencesAttr.writeString(app, "BASKET_RETRIEVE", "OFF");
		SharedPreferencesAttr.writeString(app, "IMAGE", "ON");
		SharedPreferencesAttr.writeString(app, "EMAIL", "anna@mail.example");
		SharedPreferencesAttr.writeString(app, "PASSWORD", "secret");
		// GSF false is why the push box below must not be clickable.
		SharedPreferencesAttr.writeBoolean(app, "GSF", false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		CheckBox autologin = (CheckBox) settings.findViewById(R.id.autologinToggleButton);
		CheckBox basket = (CheckBox) settings.findViewById(R.id.basketRetrieveToggleButton);
		CheckBox images = (CheckBox) settings.findViewById(R.id.imagesToggleButton);
		EditText email = (EditText) settings.findViewById(R.id.email);
		assertTrue(autologin.isChecked());
		assertFalse(basket.isChecked());
		assertTrue(images.isChecked());
		assertEquals("anna@mail.example", email.getText().toString());
		assertEquals("secret", ((EditText) settings.findViewById(R.id.password)).getText().toString());
		assertFalse(settings.findViewById(R.id.pushToggleButton).isClickable());

		// Each click flips its box, so the saved values invert those seeded; the password is left
		// unchanged and saves as it was.
		autologin.performClick();
		basket.performClick();
		images.performClick();
		email.setText("nikos@mail.example");
		settings.findViewById(R.id.save).performClick();
		assertEquals("OFF", SharedPreferencesAttr.readString(app, "AUTOLOGIN", null));
		assertEquals("ON", SharedPreferencesAttr.readString(app, "BASKET_RETRIEVE", null));
		assertEquals("OFF", SharedPreferencesAttr.readString(app, "IMAGE", null));
		assertEquals("nikos@mail.example", SharedPreferencesAttr.readString(app, "EMAIL", null));
		assertEquals("secret", SharedPreferencesAttr.readString(app, "PASSWORD", null));
		assertEquals(settings.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());

		// with the Google services framework the push box shows the saved PUSH
		SharedPreferencesAttr.writeBoolean(app, "GSF", true);
		SharedPreferencesAttr.writeString(app, "PUSH", "ON");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox push = (CheckBox) settings.findViewById(R.id.pushToggleButton);
		assertTrue(push.isClickable());
		assertTrue(push.isChecked());
	}

	/**
	 * The preference screen's list adapter holds one entry, PUSH, titled with R.string.push.
	 * Saving shows save_success and finishes the screen.
	 */
	@Test
	public void preferenceScreenShowsThePushBoxAndSaves() {
		SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
		CheckBoxPreference push = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("PUSH");
		assertEquals(settings.getString(R.string.push), push.getTitle().toString());
		assertEquals(1, settings.getListView().getAdapter().getCount());
		View save = settings.findViewById(R.id.save);
		assertEquals(View.VISIBLE, save.getVisibility());

		save.performClick();
		assertEquals(settings.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void storedSettingsOpenBesideTheFavourites() {
		// The favourites store is opened and closed first; the settings store opened afterwards
		// must still read autoupdate as ON.
		FavouritesDatasource favourites = new FavouritesDatasource(TestHost.app());
		favourites.open();
		favourites.close();
		SettingsDatasource settings = new SettingsDatasource(TestHost.app());
		settings.open();
		assertEquals("ON", settings.getSettings().getAutoupdate());
		settings.close();
	}
}
