/*
 * Shows one level of a category tree from the local category database as a tappable list. When the
 * intent has no "NodeParentID" extra, the activity is the top level. onCreate reads the extras,
 * binds the back button, opens the datasource only long enough for readCategories to load the
 * rows, and then closes it. Tapping a row either starts another CategoryActivity for that node's
 * children or opens ProductListActivity for it. onResume reopens the datasource, and onDestroy
 * empties and drops the lists, the adapter and the datasource.
 */
package com.quasavia.nm.you;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;
import com.quasavia.nm.db.Category;
import com.quasavia.nm.db.datasource.CategoryDatasource;
import com.quasavia.nm.var.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends ListOptionsActivity
{
	/**
	 * Request code passed with the storage permission request in onCreate.
	 */
	private static final int					MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE	= 200;

	private CategoryDatasource					datasource;
	private CategoryListAdapter					categoryListAdapter;
	/**
	 * Static, so one dialog reference is shared by every instance of this activity; pause and
	 * destroy dismiss it whenever it is set.
	 */
	private static AlertDialog					alert							= null;

	/**
	 * Rows of the current level in the order the adapter shows them; the click listener looks rows
	 * up here by position.
	 */
	private ArrayList<Category>					categoryList					= null;
	TextView									title							= null;
	ImageView									image							= null;
	String[]									images							= null;
	List<String>								categories						= new ArrayList<String>();
	public ImageLoader							imageLoader;
	GoogleAnalyticsTracker						tracker;
	/**
	 * True when the activity was started without a NodeParentID extra, i.e. for the top level;
	 * addListenerOnButton reads it.
	 */
	boolean										root							= false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		Log.d("CategoryActivity::onCreate()", "Created");
		Intent in = getIntent();
		String nodeName = null, nodeParentID = null;
		TextView headerTitle = (TextView) findViewById(R.id.headerTitle);

		// A NodeParentID extra marks a child level and its NodeName becomes the header; at the top
		// level nodeParentID stays null and is passed as null to getCategories.
		if (in.hasExtra("NodeParentID"))
		{
			nodeName = in.getStringExtra("NodeName");
			nodeParentID = in.getStringExtra("NodeParentID");
			headerTitle.setText(nodeName);
		}
		else
		{
			root = true;
		}
		// Bound once root is known, so the root level gets its own back handler
		addListenerOnButton();

		// The datasource is open only for the read below; onResume reopens it when it finds it
		// closed.
		datasource = new CategoryDatasource(getApplicationContext());
		datasource.open();
		imageLoader = new ImageLoader(getApplicationContext());

		readCategories(nodeParentID);
		datasource.close();

		// The back button image is replaced only when the "init" extra is present and equals
		// "true".
		if (in.hasExtra("init"))
		{
			if (in.getStringExtra("init").equals("true"))
			{
				back.setImageResource(R.drawable.logo_empty);
			}
		}

		// Requested whenever the permission is missing; no rationale is shown first.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		}

		// The page view label ends with the header text, so each category level is tracked under
		// its node name.
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start session, passing in Web Property ID
		tracker.startNewSession("UA-0000000-0", this);
		// Add variables, event labels etc
		tracker.setCustomVar(1, "Medium", "Android Application");
		tracker.trackPageView("/Android App - CategoryActivity: " + headerTitle.getText().toString());
		tracker.dispatch();
	}


	/**
	 * Loads the children of nodeParentID. A non-empty result gets an adapter and a click listener.
	 * An empty result shows the db_exception toast and finishes this activity with the right-slide
	 * animation, so the user lands back on the previous level.
	 */
	private void readCategories(String nodeParentID)
	{
		categoryList = datasource.getCategories(nodeParentID);

		if (categoryList.isEmpty() == false)
		{
			categoryListAdapter = new CategoryListAdapter(getApplicationContext(), R.layout.category, categoryList);

			// Sized to the row count; nothing in this class fills its entries.
			images = new String[categoryListAdapter.getCount()];

			setListAdapter(categoryListAdapter);
			ListView lv = getListView();
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Category category = categoryList.get(position);

					// Only the value "1" sends the tap down to a further category level; any other
					// value opens the product list for the node.
					if (category.getIsBubble().equals("1"))
					{
						// The new activity receives this node's ID as its parent ID, so it lists
						// this node's children; each level is its own activity on the back stack.
						Intent in = new Intent(getApplicationContext(), CategoryActivity.class);
						in.putExtra("NodeParentID", category.getNodeID());
						in.putExtra("NodeName", category.getNodeName());
						startActivity(in);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						openProductList(category);
					}
				}
			});
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.db_exception), Toast.LENGTH_LONG).show();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
	}


	/**
	 * A null category does nothing. The node ID, name, alias path and class name are always
	 * forwarded. The redirect URL is added only when it contains "?": for example "/shoes?brand=x"
	 * is passed on, while "/shoes" is left out.
	 */
	private void openProductList(Category category)
	{
		Log.d("CategoryActivity::openProductList()", "Entry");
		if (category != null)
		{
			Intent in = new Intent(getApplicationContext(), ProductListActivity.class);
			in.putExtra("NodeID", category.getNodeID());
			in.putExtra("NodeName", category.getNodeName());
			in.putExtra("NodeAliasPath", category.getNodeAliasPath());
			in.putExtra("categoryClassName", category.getCategoryClassName());
			if (category.getDocumentMenuRedirectUrl().contains("?"))
			{
				in.putExtra("redirection", category.getDocumentMenuRedirectUrl());
			}
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}


	/**
	 * ********************************************************************************************************************************
	 * Adapter
	 * ********************************************************************************************************************************
	 */

	private class CategoryListAdapter extends ArrayAdapter<Category>
	{

		/**
		 * The same list object as categoryList, because readCategories passes that list in.
		 */
		private ArrayList<Category>	categories;


		public CategoryListAdapter(Context context, int textViewResourceId, ArrayList<Category> categories)
		{
			super(context, textViewResourceId, categories);
			this.categories = categories;
		}


		/**
		 * Reuses convertView when the list supplies one and inflates the category layout
		 * otherwise. It then writes the node name into the title and hides the icon on every row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.category, null);
			}
			Category c = categories.get(position);
			if (c != null)
			{
				// title and image are activity fields, so after binding they
				// point only at the last row drawn.
				title = (TextView) v.findViewById(R.id.title);
				image = (ImageView) v.findViewById(R.id.icon);
				if (title != null)
				{
					title.setText(c.getNodeName());
				}
				image.setVisibility(View.GONE);
			}
			return v;
		}
	}


	/**
	 * ********************************************************************************************************************************
	 * Life Cycle methods
	 * ********************************************************************************************************************************
	 */

	@Override
	public void addListenerOnButton()
	{
		super.addListenerOnButton();
		// Only at the top level is back rewired to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP,
		// which removes the activities above an existing HomeActivity in the task. Deeper levels
		// keep the listener set by the base class.
		if (root)
		{
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Log.d("SearchsActivity::back.addListenerOnButton()", "back button pressed");
					Intent in = new Intent(getApplicationContext(), HomeActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			});
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// onCreate closes the datasource after its read, so the first resume reopens it.
		if (datasource.isOpen() == false)
		{
			datasource.open();
		}

		Log.d("CategoryActivity::onResume()", "Activity resumed");
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		datasource.isOpen();

		if (alert != null)
		{
			alert.dismiss();
		}

		imageLoader.clearCache();
		// Clears the root flag; the back listener bound in onCreate stays as it was.
		root = false;
		Log.d("CategoryActivity::onPause()", "Activity paused");
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (alert != null)
		{
			alert.dismiss();
		}

		if (datasource.isOpen())
		{
			datasource.close();
		}

		if (categories != null)
		{
			categories.clear();
			categories = null;
		}

		if (categoryList != null)
		{
			// The adapter holds this same list, so clearing it here also empties the adapter's
			// rows before the adapter is cleared and dropped.
			categoryList.clear();
			categoryList = null;
		}
		if (categoryListAdapter != null)
		{
			categoryListAdapter.clear();
			categoryListAdapter = null;
		}

		// Runs after the close above; the datasource field is then dropped, so nothing in this
		// activity may use it afterwards.
		datasource.destroy();
		datasource = null;
		images = null;

		tracker.stopSession();

		Log.d("CategoryActivity::onDestroy()", "Activity destroyed");
	}

}
