/*
 * Holds the fixed values the app shares: server and page addresses built by joining paths onto
 * SITE_URL or SERVER_URL, cookie and page names, HTTP timeouts, preference keys, database file
 * names and the keys used for intent extras. Network.getConnection reads METHOD_POST and the two
 * timeouts, Network.isConnected opens BASE_URL and Network.initialConnected opens SITE_URL_S.
 * JavaScriptInterface.receiveValueFromPageJs compares the page name a web page reports against the
 * page constants. Every member is a static final compile-time constant, so other classes copy the
 * values in when they are compiled.
 */
package com.quasavia.nm.var;

import android.content.Context;

public class Constants {
    
    //Base url
    public static final String BASE_URL             = "http://support.shop.example";
    
    //Server
    public static final String SERVER_URL           = "https://mobapps.shop.example/openx/ps";
    /**
     * Ends with "/", so each path joined onto it, such as "mobile/order", gives a full address;
     * without the slash every derived URL would run the host and the path together.
     */
    public static final String SITE_URL             = "https://www.shop.example/";
    /**
     * Holds the same value as SITE_URL; Network.initialConnected requests this address.
     */
    public static final String SITE_URL_S           = "https://www.shop.example/";
    public static final String DATABASE_URL         = "http://support.shop.example/shop/iapp/";
    
    //Site links
    public static final String NEWS_URL             = SITE_URL+"mobile/special-pages/promo/newsletter/";
    public static final String FB_URL               = "https://m.facebook.com/pages/example/000000000000000";
    public static final String TWITTER_URL          = "https://mobile.twitter.com/example";
    public static final String WATCH_ORDER_URL      = SITE_URL+"mobile/order";
    public static final String BASKET_URL           = SITE_URL+"mobile/shopping-cart";
    public static final String FILTER_URL           = SITE_URL+"mobile/filters";
    public static final String BASKET_LOGIN_URL     = SITE_URL+"mobile/shopping-cart-login";
    /**
     * A format pattern: the single %s takes the product id, e.g. String.format(ADD_TO_BASKET_URL,
     * "123") gives "...shopping-cart?productid=123&quantity=1&addtocart=true"; the quantity is
     * always 1.
     */
    public static final String ADD_TO_BASKET_URL    = SITE_URL+"mobile/shopping-cart?productid=%s&quantity=1&addtocart=true";
    /**
     * Ends with "skuid=", so the caller appends the sku id directly with no separator.
     */
    public static final String DESCRIPTION_URL      = SITE_URL+"mobile/description?skuid=";
    /**
     * Ends with "url=", so the address of the document to show is appended to it.
     */
    public static final String GOOGLE_DOCS_URL      = "https://docs.google.com/gview?embedded=true&url=";
    
    public static final String BASKET_JSON_URL      = SITE_URL+"quest-mvc/indicemvc/addtocart";
    /**
     * Like DESCRIPTION_URL, this expects the sku id appended after "skuid=".
     */
    public static final String DESCRIPTION_JSON_URL = SITE_URL+"quest-mvc/indicemvc/description?skuid=";
    public static final String PRODUCT_FILTER_JSON_URL = SITE_URL+"quest-mvc/mobile/ApplyFilters";
    
    //Actions
    public static final String CHANGE_TOKEN         = SERVER_URL+"/gcmchangetoken.php";
    /**
     * SERVER_URL has no trailing slash, so each action path here begins with "/".
     */
    public static final String ADD_TOKEN            = SERVER_URL+"/gcmaddtoken.php";
    public static final String REMOVE_TOKEN         = SERVER_URL+"/gcmremovetoken.php";
    public static final String ADD_PRICE_ALERT      = SERVER_URL+"/gcmupa.php";
    public static final String REMOVE_PRICE_ALERT   = SERVER_URL+"/gcmremupa.php";
    public static final String ACRA_URL             = SERVER_URL+"/acra/submit.php";
    
    public static final String COOKIE_CURRENT_CONTACT_NAME      = "CurrentContact";
    public static final String COOKIE_CMS_PREF_CULT             = "CMSPreferredCulture";
    public static final String COOKIE_SES_ID_NAME               = "ASP.NET_SessionId";
    /**
     * Page names the web pages report through JavaScriptInterface.receiveValueFromPageJs;
     * IDENTIFICATION_PAGE fills the basket login, and LOGIN_PAGE fills the order login when an
     * order activity is attached, otherwise the basket login.
     */
    public static final String CONTENT_PAGE                     = "basket";
    public static final String CUSTOMER_PAGE                    = "customer";
    public static final String SUMMARY_PAGE                     = "summary";
    public static final String IDENTIFICATION_PAGE              = "basketlogin";
    public static final String LOGIN_PAGE                       = "orderlogin";
    public static final String RELOAD                           = "reload";
    /**
     * Network.getConnection compares the method with equals, which is case-sensitive, so only the
     * exact string "POST" turns on request output.
     */
    public static final String METHOD_POST                      = "POST";
    /**
     * Milliseconds: 15000 gives a 15 s connect timeout and READ_TIMEOUT a 10 s read timeout;
     * Network.getConnection applies both.
     */
    public static final int CONNECT_TIMEOUT                     = 15000;
    public static final int READ_TIMEOUT                        = 10000;
    
    public static final String PRODUCT_FILTER_JSON_PARAM    = "url";
    public static final String BASKET_JSON_SKUID            = "skuId";
    
    /**
     * Field names for a cookie's attributes: name, value, domain, path, version and expiry.
     */
    public static final String COOKIE_NAME                        = "name";
    public static final String COOKIE_VALUE                       = "value";
    public static final String COOKIE_DOMAIN                      = "domain";
    public static final String COOKIE_PATH                        = "path";
    public static final String COOKIE_VERSION                     = "version";
    public static final String COOKIE_EXPIRE                      = "expiry";
    
    //Google API Project Number
    public static final String SENDER_ID            = "YOUR_GCM_SENDER_ID";
    
    //Application Params
    
    public static final String XLARGE_IMAGE_SIZE    = "400";
    /**
     * Sizes are kept as strings so they can be joined straight onto IMG_PARAM_URL, e.g.
     * IMG_PARAM_URL + MEDIUM_IMAGE_SIZE gives "?maxsidesize=200".
     */
    public static final String LARGE_IMAGE_SIZE     = "300";
    public static final String MEDIUM_IMAGE_SIZE    = "200";
    public static final String SMALL_IMAGE_SIZE     = "100";
    public static final String IMG_PARAM_URL        = "?maxsidesize=";
    
    public static final String PREF_NAME            = "YOU_PREFERENCES";
    public static final String PREF_HELPER_KEY      = "YOU_PREFS";
    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    public static final int    PREF_MODE            = Context.MODE_PRIVATE;
    
  //Database Constants
    public static final String ZIP_NAME             = "yougrdb4.zip";
    /**
     * The folder paths below end with "/", so a file name can be appended directly, e.g.
     * DATABASE_FOLDER + DATABASE_NAME gives "/data/com.quasavia.nm/databases/yougrdb2.sqlite3".
     */
    public static final String DATABASE_NAME        = "yougrdb2.sqlite3";
    public static final String DATABASE_FOLDER      = "/data/com.quasavia.nm/databases/";
    public static final String SD_FOLDER            = "/Android/data/com.quasavia.nm/cache/";
    public static final String INTERNAL_FOLDER      = "/data/com.quasavia.nm/files/";

  //Preferences Constants
    public static final String PREF_AUTOLOGIN       = "AUTOLOGIN";
    public static final String PREF_AUTOUPDATE      = "AUTOUPDATE";
    public static final String PREF_PUSH            = "PUSH";
    public static final String PREF_FIRST_TIME      = "FIIRST_TIME";
    public static final String PREF_IMAGE           = "IMAGE";
    public static final String PREF_DEVICE_ID       = "DEVICE_ID";
    public static final String PREF_BASKET_RETRIEVE = "BASKET_RETRIEVE";
    public static final String PREF_USERNAME        = "NAME";
    public static final String PREF_SURNAME         = "SURNAME";
    public static final String PREF_EMAIL           = "EMAIL";
    public static final String PREF_TELEPHONE       = "TELEPHONE";
    public static final String PREF_PASSWORD        = "PASSWORD";
    public static final String PREF_ADDRESS         = "ADDRESS";
    public static final String PREF_ZIP             = "ZIP";
    public static final String PREF_HOUSE_NO        = "HOUSE_NO";
    public static final String PREF_GSF             = "GSF";
    
    //Tags
    public static final String TAG_ACTION                 = "action";
    public static final String TAG_PAGE                   = "page";
    public static final String TAG_INIT                   = "init";
    public static final String TAG_REDIRECTION            = "redirection";
    public static final String TAG_INTENT                 = "intent";
    public static final String TAG_URL                    = "url";
    public static final String TAG_ZIP                    = "zip";
    public static final String TAG_SKU_IDS                = "skuids";
    public static final String TAG_SKU_ID                 = "skuid";
    public static final String TAG_FILTER_BTN             = "filterBtn";
    public static final String TAG_BARCODE                = "barcode";
    public static final String TAG_MATNR                  = "matnr";
    public static final String TAG_ORDER_ID               = "orderID";
    public static final String TAG_WORD                   = "word";
    public static final String TAG_NAME5                  = "name5";
    public static final String TAG_NODE_ID                = "NodeID";
    public static final String TAG_NODE_ALIAS_PATH        = "NodeAliasPath";
    public static final String TAG_NODE_PARENT_ID         = "NodeParentID";
    public static final String TAG_NODE_NAME              = "NodeName";
    public static final String TAG_CLASS_NAME             = "categoryClassName";
    /**
     * Kept as the string "1" so it can be compared as text with a node's parent id.
     */
    public static final String ROOT_NODE_PARENT_ID        = "1";
}
