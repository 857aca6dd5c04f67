package com.quasavia.nm.var;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quasavia.nm.R;
import com.quasavia.nm.db.Order;
import com.quasavia.nm.db.datasource.OrderDatasource;
import com.quasavia.nm.you.BasketActivity;
import com.quasavia.nm.you.FiltersActivity;
import com.quasavia.nm.you.MainActivity;
import com.quasavia.nm.you.OrderWebActivity;
import com.quasavia.nm.you.ProductListActivity;
import com.quasavia.nm.you.WebviewDialogActivity;

public class JavaScriptInterface {
    
    private OrderDatasource datasource;
    
    //parameters
    Context mContext;
    BasketActivity mBasketActivity; 
    FiltersActivity mFiltersActivity;
    WebviewDialogActivity mWebviewDialogActivity;
    OrderWebActivity mOrderWebActivity;
    public String nodeId;
    public String nodeAliasPath;
    public String className;
    public String title;
  
    /** Instantiate the interface and set the context
      * @param Context c
      */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }
    
    /** Instantiate the interface and set the context
     * @param Context c, BasketActivity act
     */
   public JavaScriptInterface(Context c, BasketActivity act) {
       mContext = c;
       mBasketActivity=act;
   }
   
   /** Instantiate the interface and set the context
    * @param Context c, FiltersActivity act
    */
  public JavaScriptInterface(Context c, FiltersActivity act) {
      mContext = c;
      mFiltersActivity=act;
  }

  /** Instantiate the interface and set the context
  * @param Context c, WebviewDialogActivity act
  */
 public JavaScriptInterface(Context c, WebviewDialogActivity act) {
     mContext = c;
     mWebviewDialogActivity=act;
 }
 
 /** Instantiate the interface and set the context
 * @param Context c, OrderWebActivity act
 */
public JavaScriptInterface(Context c, OrderWebActivity act) {
    mContext = c;
    mOrderWebActivity=act;
}
  
 //Stores the order reported by the page
 @JavascriptInterface
 public void receiveValueFromOrderJs( String orderNo, String orderDate, String products, String totalPrice, String zip ) { 
     
     final Order order = new Order();
     order.setOrderNo(orderNo);
     order.setOrderDate(orderDate);
     order.setProducts(products);
     order.setTotalPrice(totalPrice);
     order.setZip(zip);  
 
     datasource = new OrderDatasource(mContext);
     datasource.open();
     datasource.setOrder(order);
     datasource.close();
     //Request a backup to backup manager
     YouBackupAgent.requestBackup(mContext);     
     
     Toast.makeText(mContext,mContext.getString(R.string.order_save), Toast.LENGTH_SHORT).show();
 }
 
 //Opens the product list for the chosen filters
 @JavascriptInterface
 public void receiveValueFromProductsJs( String skuids, String url, boolean filterBtn ) {
     Intent in = new Intent(mContext, ProductListActivity.class);
     in.putExtra("action", "filters");
     in.putExtra("NodeID", nodeId);
     in.putExtra("NodeAliasPath", nodeAliasPath);
     in.putExtra("categoryClassName", className);
     in.putExtra("NodeName", title);
     in.putExtra("skuids", skuids);
     in.putExtra("url", url);
     in.putExtra("filterBtn", filterBtn);
     mContext.startActivity(in);
     mFiltersActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
     
 }
 
 //Opens the product chosen in the newsletter
 @JavascriptInterface
 public void receiveVaueFromNewsletter(String skuid) { 
     Intent in = new Intent(mContext, MainActivity.class);
     in.putExtra("skuid", skuid);
     mContext.startActivity(in);
 }
 
//Reacts to the page currently shown
@JavascriptInterface
public void receiveValueFromPageJs(String page) { 
    
    //filling login in case of basketlogin or orderlogin
    if (page.equals(Constants.CONTENT_PAGE)) {
        
    } else if (page.equals(Constants.IDENTIFICATION_PAGE)) {
        mBasketActivity.fillLogin();
    } else if (page.equals(Constants.CUSTOMER_PAGE)) {
        
    } else if (page.equals(Constants.SUMMARY_PAGE)) {
        
    } else if (page.equals(Constants.LOGIN_PAGE)) {
        if (mOrderWebActivity!=null) {
            mOrderWebActivity.fillLogin();
        } else if(mBasketActivity!=null) {
            mBasketActivity.fillLogin();
        }
    }
}

//Passes the basket's product count on
@JavascriptInterface
public void receiveProductNumber(int productCounts) { 
    mBasketActivity.checkProductsCount(productCounts);
}

}
