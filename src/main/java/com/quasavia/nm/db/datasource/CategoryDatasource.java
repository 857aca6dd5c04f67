/*
 * Reads the UCategories table through CatalogDbHelper and turns rows into Category objects.
 * getCategories joins the table to itself. When a category's documentMenuRedirectUrl equals
 * another row's NodeAliasPath, the result takes that target row's node ID and bubble flag.
 * cursorToCategory reads columns by position and depends on that joined layout. open() must run
 * before any query. destroy() drops both references, so the object cannot be opened again
 * afterwards. Query errors are logged, and an empty list or false is returned instead.
 */
package com.quasavia.nm.db.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quasavia.nm.db.Category;
import com.quasavia.nm.db.helper.CatalogDbHelper;

import java.util.ArrayList;

public class CategoryDatasource {

	private SQLiteDatabase database = null;
	private CatalogDbHelper dbHelper = null;

	public CategoryDatasource(Context context) {
		Log.d("CategoryDatasource::CategoryDatasource()", "Created");
		dbHelper = new CatalogDbHelper(context);
		Log.d("CategoryDatasource::CategoryDatasource()", "dbHelper: " + dbHelper);
	}

	public void open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		Log.d("CategoryDatasource::open(): ", "Database connection open: " + database);
		Log.d("CategoryDatasource::open()", "dbHelper: " + dbHelper);
	}

	public void close() {
		Log.d("CategoryDatasource::close(): ", "Database connection close");
		dbHelper.close();
		Log.d("CategoryDatasource::close()", "dbHelper: " + dbHelper);
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * This does not close the helper, so call close() first if the connection should be released.
	 */
	public void destroy() {
		this.dbHelper = null;
		this.database = null;
	}

	// categories
	public ArrayList<Category> getCategories(String nodeParentID) {

		Log.d("CategoryDatasource::getCategories(): ", "nodeParentID: " + nodeParentID);
		ArrayList<Category> categoryList = new ArrayList<Category>();

		// The left join keeps categories that have no redirect target. Their cb columns come back
		// null, and cursorToCategory checks for that.
		String query = "SELECT * FROM UCategories as ca left join UCategories as cb on ca.documentMenuRedirectUrl=cb.NodeAliasPath WHERE ";
		String[] selectionArgs = null;

		// Without a parent, the top-level list is chosen by NodeLevel '2' rather than by parent
		// ID.
		if (nodeParentID == null) {
			query = query + "ca.NodeLevel='2' ";
		} else if (nodeParentID != null) {
			query = query + "ca.NodeParentID = ?";
			selectionArgs = new String[] { nodeParentID };
		}

		// NodeOrder is cast to integer so that "10" sorts after "9". Compared as text, "10" would
		// sort before "2".
		query = query + " ORDER BY CAST(ca.NodeOrder AS INTEGER)";

		try {
			Cursor cursor = database.rawQuery(query, selectionArgs);
			// Rows are added in query order. With no rows, the empty list created above is
			// returned.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Category category = cursorToCategory(cursor);
					categoryList.add(category);
					cursor.moveToNext();
				}
				cursor.close();
				return categoryList;
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteDatabaseCorruptException:" + e);
		} catch (SQLiteException e) {
			Log.d("CategoryDatasource::getCategories()",
			        "SQLiteException:" + e);
		}

		return categoryList;
	}

	public ArrayList<Category> getParentCategories(String nodeID) {

		Log.d("CategoryDatasource::getParentCategories(): ", "nodeParentID: " + nodeID);
		ArrayList<Category> categoryList = new ArrayList<Category>();

		String query = "SELECT * FROM UCategories WHERE ";
		String[] selectionArgs = null;

		// A non-null nodeID selects that node's own row by NodeID. This query has no join, unlike
		// getCategories.
		if (nodeID == null) {
			query = query + "NodeLevel='2' ";
		} else if (nodeID != null) {
			query = query + "NodeID=? ORDER BY NodeID";
			selectionArgs = new String[] { nodeID };
		}

		if (query != null) {
			try {
				Cursor cursor = database.rawQuery(query, selectionArgs);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Category category = cursorToCategory(cursor);
						categoryList.add(category);
						cursor.moveToNext();
					}
					cursor.close();
					return categoryList;
				} else if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteDatabaseCorruptException e) {
				Log.d("CategoryDatasource::getCategories()",
				        "SQLiteDatabaseCorruptException:" + e);
			} catch (SQLiteException e) {
				Log.d("CategoryDatasource::getCategories()",
				        "SQLiteException:" + e);
			}
		}

		return categoryList;
	}

	// returns empty string
	@Deprecated
	public String getCategoryGuid(String upc, String code, String type1,
	        String type2) {
		// All arguments are ignored.
		Log.d("CategoryDatasource::getCategoryGuid()", "Entry");
		return "";
	}

	public boolean isBubble(String nodeID) {
		boolean isBubble = false;
		// Returns true only when a row with this NodeID has isBubble equal to '0'. No matching
		// row, or any other value, gives false.
		String query = "SELECT * FROM UCategories WHERE NodeID=? AND isBubble='0'";
		if (query != null) {
			try {
				Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(nodeID) });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						isBubble = true;
					}
					cursor.close();
				}
			} catch (SQLiteDatabaseCorruptException e) {
				Log.d("CategoryDatasource::getCategories()",
				        "SQLiteDatabaseCorruptException:" + e);
			} catch (SQLiteException e) {
				Log.d("CategoryDatasource::getCategories()",
				        "SQLiteException:" + e);
			}
		}

		return isBubble;

	}

	// columns from 11 on belong to the joined redirect target category
	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();
		// Column 11 is cb's NodeID. If the category redirects to row X, the returned NodeID is
		// X's, while the alias path, name and other fields stay ca's. A null or empty value falls
		// back to ca's NodeID in column 0.
		if (cursor.getString(11) != null && !cursor.getString(11).equals("")) {
			category.setNodeID(cursor.getString(11));
		} else {
			category.setNodeID(cursor.getString(0));
		}
		category.setNodeAliasPath(cursor.getString(1));
		category.setNodeName(cursor.getString(2));
		category.setNodeParentID(cursor.getString(3));
		category.setNodeLevel(cursor.getString(4));
		category.setNodeOrder(cursor.getString(5));
		category.setNodeChildNodesCount(cursor.getString(6));
		category.setNodeImage(cursor.getString(7));

		// Column 19 is 11 + 8, the joined row's isBubble, which matches ca's isBubble at column 8.
		// It falls back to column 8 when there is no redirect target.
		if (cursor.getString(19) != null && !cursor.getString(19).equals("")) {
			category.setIsBubble(cursor.getString(19));
		} else {
			category.setIsBubble(cursor.getString(8));
		}

		// Columns 9 and 10 are always taken from ca, never from the redirect target.
		category.setCategoryClassName(cursor.getString(9));
		category.setDocumentMenuRedirectUrl(cursor.getString(10));
		return category;
	}
}
