/*
 * Tests category browsing on the stub server's catalogue. Each level is a CategoryActivity, and
 * tapping a row either opens the next level or opens ProductListActivity for a leaf. The tests
 * check the extras passed on, including redirection for a redirect leaf. They also check that the
 * root level's back starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, that a level with no
 * children shows db_exception and closes, and that storage permission is requested again after an
 * earlier denial.
 */
package com.quasavia.nm.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Before
	public void setUp() {
		TestHost.catalogue();
	}

	/**
	 * Builds the screen and runs it through create, start and resume.
	 */
	private static Activity start(Intent in) {
		return Robolectric.buildActivity(CategoryActivity.class, in).setup().get();
	}

	/** The row titles on screen. */
	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(android.R.id.list);
		// Rows come from the catalogue after setup, so the list is polled until it has children;
		// only rows laid out on screen are read.
		TestHost.waitFor(() -> lv.getChildCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static void tap(Activity a, int position) {
		ListView lv = a.findViewById(android.R.id.list);
		// The row's position is passed as its id as well.
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	@Test
	public void browsesFromTheRootThroughABubbleToAProductList() {
		Activity root = start(new Intent(TestHost.app(), CategoryActivity.class));
		assertEquals(Arrays.asList("Offers", "Computers", "Phones"), rows(root));
		// the root level's back returns home, dropping the screens above it
		root.findViewById(R.id.back).performClick();
		Intent home = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The flags must equal CLEAR_TOP alone, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		tap(root, 1);
		Intent child = TestHost.nextActivity();
		assertEquals(CategoryActivity.class.getName(), child.getComponent().getClassName());
		// Computers has node id 20, passed as the parent for the next level.
		assertEquals("20", child.getStringExtra("NodeParentID"));

		Activity computers = start(child);
		assertEquals("Computers", ((TextView) computers.findViewById(R.id.headerTitle)).getText().toString());
		assertEquals(Arrays.asList("Laptops", "Tablets"), rows(computers));

		tap(computers, 0);
		Intent list = TestHost.nextActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("21", list.getStringExtra("NodeID"));
		assertEquals("Laptops", list.getStringExtra("NodeName"));
		assertEquals("/Computers/Laptops", list.getStringExtra("NodeAliasPath"));
		assertEquals("shop.laptops", list.getStringExtra("categoryClassName"));
		// A plain leaf opens the product list without a redirection extra.
		assertFalse(list.hasExtra("redirection"));
	}

	@Test
	public void anEarlierDenialAsksForTheStorageAgain() {
		shadowOf(TestHost.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With a rationale due, opening the root has to request the storage permission again.
		shadowOf(TestHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Activity root = start(new Intent(TestHost.app(), CategoryActivity.class));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(root).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aRedirectLeafPassesItsQueryAndAnEmptyLevelCloses() {
		Activity root = start(new Intent(TestHost.app(), CategoryActivity.class));
		// Waits until the rows are laid out, so tap finds row 0.
		rows(root);
		tap(root, 0);
		Intent offers = TestHost.nextActivity();
		assertEquals("40", offers.getStringExtra("NodeID"));
		// The Offers leaf passes its target path with the query kept.
		assertEquals("/Computers/Laptops?discount=true", offers.getStringExtra("redirection"));

		Intent leaf = new Intent(TestHost.app(), CategoryActivity.class);
		leaf.putExtra("NodeParentID", "21");
		leaf.putExtra("NodeName", "Laptops");
		// Laptops (node 21) has no child categories, so this level has nothing to list.
		Activity empty = start(leaf);
		assertEquals(TestHost.app().getString(R.string.db_exception), ShadowToast.getTextOfLatestToast());
		// The empty level shows db_exception and finishes itself.
		assertTrue(empty.isFinishing());
	}
}
