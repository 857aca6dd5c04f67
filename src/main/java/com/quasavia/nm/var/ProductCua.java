package com.quasavia.nm.var;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductCua {
    
    private ProductDatasource datasource;
    private ProductListAdapter productListAdapter;
    private ArrayList<Product> productList = null;
    ListView list = null;
    private Product productItem = null;
    View view;
    Activity activity;
    String skuID;

    /**
     *  The constructor
     */
    public ProductCua(View view, Product productItem, Activity activity) { 
        this.view = view;
        this.productItem = productItem;
        this.activity = activity;
    }

    /**
     * Here we initialize the Models for the activity
     */
    public void init() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Constants.TAG_SKU_ID, productItem.getSkuId());
        // made here, as destroy() may clear the activity before the task runs
        datasource = new ProductDatasource(activity.getApplicationContext());
        // create and start the task asynchronously
        new CuaTask().execute(params, null, null);
    }

    /**
     * Populates the list adapter with the loaded products
     */
    private void readProductList() {
        Log.d("ProductListActivity::readProductList()", "Reading Product List..");

        ProgressBar loadCua = (ProgressBar) view.findViewById(R.id.load_cua);

        if (!productList.isEmpty()) {
            productListAdapter = new ProductListAdapter(activity, R.layout.cua_product_list, R.layout.product_list, productList);
            list = (ListView) view.findViewById(R.id.list);
            list.setAdapter(productListAdapter);
            list.setTextFilterEnabled(true);
            loadCua.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            TextView emptyResults = (TextView) view.findViewById(R.id.empty_result);
            
            loadCua.setVisibility(View.GONE);
            emptyResults.setVisibility(View.VISIBLE);
        }

        Log.d("ProductListActivity::readProductList()", "Done Reading Product List..");

    }

    /**
     * Async task class to read the related products from the database
     * extends AsyncTask<Params, Progress, Result>
     * 
     * @see AsyncTask
     */
    public class CuaTask extends AsyncTask<Map<String, String>, Void, ArrayList<Product>> {
        /**
         * The system calls this to perform work in a worker thread
         * 
         * @param Map params
         * @return ArrayList products
         */
        @Override
        protected ArrayList<Product> doInBackground(Map<String, String>... params) { 
            // read in products then show them
            datasource.open();
            skuID = productItem.getSkuId();
            ArrayList<Product> productList = datasource.getCuaItems(skuID);
            datasource.close();
            return productList;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         * 
         * @param ArrayList
         *            products
         */
        @Override
        protected void onPostExecute(ArrayList<Product> result) {
            // Nothing to show once the page was destroyed
            if (activity == null) {
                return;
            }
            productList = result;
            readProductList();

        }

    }
    
    /**
     * Handlers to be called from the activity's lifecycle events
     */
    public void resume() {}
    public void pause() {}
    public void destroy() {
        activity = null;
        
        if (productList != null) {
            productList.clear();
        }
        
        if (productListAdapter != null) {
            productListAdapter.clear();
        }
    }
}
