/*
 * Follows orders between the app and the order web page. The first test opens the order page from
 * Home with autologin set. It answers the page's orderlogin request with a login call built from
 * the stored email and password, then saves orders the page reports through the JavaScript bridge.
 * The second test shows an order saved while OrderListActivity was paused appearing on resume and
 * opening its page with orderID and zip. It also shows the search popup opening a page only when
 * both fields are filled.
 */
package com.quasavia.nm.you;

import static com.quasavia.nm.TestHost.js;
import static com.quasavia.nm.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quasavia.nm.R;
import com.quasavia.nm.TestHost;
import com.quasavia.nm.db.Order;
import com.quasavia.nm.db.datasource.OrderDatasource;
import com.quasavia.nm.var.Constants;
import com.quasavia.nm.var.SharedPreferencesAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void homeHistoryOpensTheOrderPageThatLogsInAndSavesTheOrder() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		SharedPreferencesAttr.writeString(TestHost.app(), "AUTOLOGIN", "ON");
		SharedPreferencesAttr.writeString(TestHost.app(), "EMAIL", "me@mail.example");
		// The password holds an apostrophe, so the login call below shows how quotes are escaped.
		SharedPreferencesAttr.writeString(TestHost.app(), "PASSWORD", "x'y");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup flow = (ViewGroup) home.findViewById(R.id.viewflow);
		// Page 1's middle button opens the order page.
		flow.getChildAt(1).findViewById(R.id.imageButton1).performClick();
		Activity page = Robolectric.buildActivity(OrderWebActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals(Constants.WATCH_ORDER_URL, web(page).getLastLoadedUrl());

		js(page).receiveValueFromPageJs("orderlogin");
		TestHost.waitFor(() -> true);
		// The apostrophe in x'y comes out as \' inside the single-quoted JavaScript argument, so
		// it does not end the string early.
		assertEquals("javascript:login('me@mail.example', 'x\\'y');", web(page).getLastLoadedUrl());

		// The order number and zip reported here must be the values that end up stored.
		js(page).receiveValueFromOrderJs("90001", "01/02/2024", "2", "649.90", "10431");
		assertEquals(TestHost.app().getString(R.string.order_save), ShadowToast.getTextOfLatestToast());
		OrderDatasource orders = new OrderDatasource(TestHost.app());
		orders.open();
		ArrayList<Order> saved = orders.getOrders();
		orders.close();
		assertEquals(1, saved.size());
		assertEquals("90001", saved.get(0).getOrderNo());
		assertEquals("10431", saved.get(0).getZip());

		// a second order reported by the same page is saved too
		js(page).receiveValueFromOrderJs("90003", "02/02/2024", "1", "19.90", "10431");
		// The datasource is reopened after its earlier close, to count the orders again.
		orders.open();
		assertEquals(2, orders.getOrders().size());
		orders.close();
	}

	@Test
	public void orderListRowAndSearchOpenTheOrderPage() {
		TestHost.network(ConnectivityManager.TYPE_WIFI);
		Order order = new Order();
		order.setOrderNo("90002");
		order.setOrderDate("03/04/2024");
		order.setProducts("1");
		order.setTotalPrice("29.90");
		order.setZip("54624");

		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
		// With no stored orders, the list shows its empty_result view.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_result).getVisibility());
		// The order is written straight through the datasource while the list is running; it can
		// only appear through the pause and resume below.
		OrderDatasource orders = new OrderDatasource(TestHost.app());
		orders.open();
		orders.setOrder(order);
		orders.close();

		// the order saved while the list was away shows when it resumes
		OrderListActivity list = controller.pause().resume().get();
		ListView lv = list.getListView();
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.empty_result).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(row, 0, 0);
		Activity page = Robolectric.buildActivity(OrderWebActivity.class, TestHost.nextActivity()).setup().get();
		// The row's click builds the query from the saved order's number and zip.
		assertEquals(Constants.WATCH_ORDER_URL + "?orderID=90002&zip=54624", web(page).getLastLoadedUrl());

		list.findViewById(R.id.order_search).performClick();
		View popup = shadowOf(TestHost.app()).getLatestPopupWindow().getContentView();
		EditText number = (EditText) popup.findViewById(R.id.order_number);
		EditText zip = (EditText) popup.findViewById(R.id.zip);
		// Two searches each leave one field empty, first the zip and then the number; neither may
		// start an activity.
		number.setText("77");
		popup.findViewById(R.id.search).performClick();
		number.setText("");
		zip.setText("11111");
		popup.findViewById(R.id.search).performClick();
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
		// With both fields filled, the page opens with the typed number and zip.
		number.setText("77");
		popup.findViewById(R.id.search).performClick();
		page = Robolectric.buildActivity(OrderWebActivity.class, TestHost.nextActivity()).setup().get();
		assertEquals(Constants.WATCH_ORDER_URL + "?orderID=77&zip=11111", web(page).getLastLoadedUrl());
	}
}
