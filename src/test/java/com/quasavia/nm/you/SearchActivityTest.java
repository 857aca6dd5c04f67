/*
 * Robolectric tests of product search. Every typed word must occur in a product name, ignoring
 * case and extra spaces; a matnr also matches. A result row opens its product, no match shows the
 * empty text, and an empty field starts no search. search types into the field and sends Enter,
 * and results waits for the search to end before reading the rows.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * setUp assigns these and aFirstSearchWhoseLookupFailsShowsTheEmptyText replaces them with
	 * views of a paused screen; search and results always act on the current ones.
	 */
	private Activity a;
	private ListView list;
	private View empty;

	@Before
	public void setUp() {
		TestHost.catalogue();
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		// as the search tab starts it
		a = Robolectric.buildActivity(SearchActivity.class, new Intent(TestHost.app(), SearchActivity.class)).setup().get();
		list = a.findViewById(android.R.id.list);
		empty = a.findViewById(R.id.empty_result);
	}

	/** Types the words and presses Enter. */
	private void search(String words) {
		EditText input = a.findViewById(R.id.input_search);
		input.setText(words);
		// Only an ACTION_DOWN for Enter is sent, and the search starts on it.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Waits for the search to end and returns the names listed, or "empty". */
	private String results() {
		View load = a.findViewById(R.id.load_search);
		// The search is done when its progress view is gone and either the empty text is shown or
		// at least one row is laid out; waiting on the progress view alone could read the list
		// before it fills.
		TestHost.waitFor(() -> load.getVisibility() == View.GONE
				&& (empty.getVisibility() == View.VISIBLE || list.getChildCount() > 0));
		if (empty.getVisibility() == View.VISIBLE) {
			assertEquals(View.GONE, list.getVisibility());
			return "empty";
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
		}
		return names.toString();
	}

	/**
	 * "aero  LAPTOP" matches both Aero laptops, despite the case and the double space, but not
	 * Laptop Basic 15, which lacks "aero". Row 1 is Aero 15 Pro, sku 1002 in node 21.
	 */
	@Test
	public void everyWordMustBeInTheNameAndAResultOpensItsProduct() {
		search("aero  LAPTOP");
		assertEquals("Laptop Aero 14;Laptop Aero 15 Pro;", results());

		list.getChildAt(1).performClick();
		Intent p = TestHost.nextActivity();
		assertEquals(ProductActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1002", p.getStringExtra("skuid"));
		assertEquals("21", p.getStringExtra("NodeID"));
	}

	@Test
	public void matnrMatchesNoMatchShowsTheEmptyTextAndAnEmptyFieldDoesNothing() {
		search("600105");
		assertEquals("Tablet Nova 8;", results());

		// No name holds both "aero" and "phone", so the list is hidden and the empty text is
		// shown.
		search("aero phone");
		assertEquals("empty", results());

		// a search would show its progress at once
		search("");
		assertEquals(View.GONE, a.findViewById(R.id.load_search).getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void aFirstSearchWhoseLookupFailsShowsTheEmptyText() {
		// paused, the screen has closed its datasource
		a = Robolectric.buildActivity(SearchActivity.class, new Intent(TestHost.app(), SearchActivity.class)).setup().pause().get();
		list = a.findViewById(android.R.id.list);
		empty = a.findViewById(R.id.empty_result);
		search("aero");
		assertEquals("empty", results());
	}
}
