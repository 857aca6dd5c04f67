/*
 * Fills a product detail screen from one Product and wires its buttons to favourites, price
 * alerts, the PDF, the basket and a description page. The caller builds it with the root view, a
 * context and the product, then calls getView. getView copies the product's strings into fields,
 * calls addListenerOnButton to find the buttons and image views, and fills the text views. It then
 * drops the product, so the click handlers work only from the copied strings. Tapping the small
 * image loads a larger copy into the hidden picture view and flips the scroller in two halves:
 * applyRotation turns it edge-on, DisplayNextView waits for that to end, and SwapViews swaps which
 * views are visible and turns it back to 0 degrees.
 */
package com.quasavia.nm.var;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.quasavia.nm.R;
import com.quasavia.nm.animation.Rotate3dAnimation;
import com.quasavia.nm.db.Favourites;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.FavouritesDatasource;
import com.quasavia.nm.db.datasource.PriceDatasource;
import com.quasavia.nm.gcm.ServerUtilities;
import com.quasavia.nm.you.ProductActivity;
import com.quasavia.nm.you.WebviewActivity;
import com.quasavia.nm.you.WebviewDialogActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductGeneral {

    private PriceDatasource priceDatasource;
    private FavouritesDatasource favouriteDatasource;

    /**
     * Valid only from construction to the end of getView, which sets it to null.
     */
    private Product productItem = null;

    ImageButton favorite = null;
    ImageButton priceAlert = null;
    ImageButton pdf = null;
    ImageButton addToBasket = null;
    ImageButton lixnari = null;
    /**
     * Copied from the product in getView so the click handlers and SwapViews can still use them
     * after productItem is cleared; imageUrl stays null unless image loading is allowed.
     */
    String pdfUrl = null;
    String productArea = null;
    String skuId = null;
    String productPrice = null;
    String imageUrl = null;
    TextView title = null;
    TextView matnr = null;
    ImageView image = null;
    ImageView picture = null;
    ImageView newProduct = null;
    TextView description = null;
    TextView availability = null;
    TextView oldPrice = null;
    TextView price = null;

    /**
     * The scroller that both halves of the flip rotate; it is found in getView, so applyRotation
     * must not run before getView.
     */
    private ViewGroup mContainer;

    View view;
    Context context;
    public ImageLoader imageLoader;

    /**
     * Only stores its arguments and creates the image loader; no view is looked up until getView
     * runs.
     */
    public ProductGeneral(View v, Context c, Product p) {
        this.view = v;
        this.context= c;
        this.productItem = p;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Must run before any button can work, since it finds the views and sets the listeners through
     * addListenerOnButton. Each text view is filled only if the layout contains it.
     */
    public void getView() {

        mContainer = (ViewGroup)view.findViewById(R.id.scroller); 
        title = (TextView)view.findViewById(R.id.title);
        matnr = (TextView)view.findViewById(R.id.matnr);
        newProduct = (ImageView)view.findViewById(R.id.new_product);
        description = (TextView)view.findViewById(R.id.description);
        availability = (TextView)view.findViewById(R.id.availability);
        oldPrice = (TextView)view.findViewById(R.id.old_price);
        price = (TextView)view.findViewById(R.id.price);

        // pdfUrl has to be read before addListenerOnButton(), which calls pdfUrl.equals().
        pdfUrl = this.productItem.getPdf();
        productArea = this.productItem.getProductArea();
        skuId = this.productItem.getSkuId();
        productPrice = this.productItem.getPrice();

        addListenerOnButton();

        if(title != null)
            title.setText(this.productItem.getName());

        if(matnr != null)
            matnr.setText(this.productItem.getMatnr());

        // An empty image string shows the offline drawable and turns off the image click;
        // otherwise the image is loaded only when the connection rules below allow it.
        if(!productItem.getImage().equals("")) {
        if(image != null) {

            // Images load on Wi-Fi, or on mobile data only when the IMAGE preference reads exactly
            // ON; any other connection type, or a missing preference, leaves the image unloaded
            // and not clickable.
            boolean downloadImages = false;

        	 // Logica gia to an epitrepontai ta images anoikta
            if (Network.connectionType(context).toLowerCase().equals("wifi")) {
            	   downloadImages = true;
            }else if (Network.connectionType(context).toLowerCase().equals("mobile")
              		 && SharedPreferencesAttr.readString(context, "IMAGE", null) != null 
              		 && SharedPreferencesAttr.readString(context, "IMAGE", null).equals("ON")){
            	   downloadImages = true;
                }else
            	   downloadImages = false;
            
            // Clickability gates the flip: with images off, a tap on the small image never loads
            // the large one or starts the rotation.
            image.setClickable(downloadImages); // settare an epitrepontai ta images
            
            // An epitrepontai tote kalei to loging
            if (downloadImages) {
                // imageUrl is set only on this path, and the click handler in
                // addListenerOnButton() reuses it.
                imageUrl = this.productItem.getImage();
                imageLoader.DisplayImage(imageUrl, image, Constants.LARGE_IMAGE_SIZE);
            }
        }
        }else {
        	 image.setImageResource(R.drawable.offline);
        	 image.setClickable(false);
        }

        // The "new" marker is shown only when getNewProducts() is exactly "True".
        if(newProduct != null && this.productItem.getNewProducts().equals("True")) {
            // The drawable is looked up by name at run time; when the product is not new, the
            // layout's own image is left as it is.
            newProduct.setImageResource(context.getResources().getIdentifier("com.quasavia.nm:drawable/new_product", null, null));
        }


        if(availability != null)
            availability.setText(UIHelper.getAvailabilityText(context, this.productItem.getIqAvailability()));


        if(description != null) {

            // The description is HTML, so it is rendered as styled spans rather than shown as raw
            // tags.
            Spanned spannedContent = Html.fromHtml(this.productItem.getDescription());
            description.setText(spannedContent, TextView.BufferType.SPANNABLE);
        }

        if(oldPrice != null) {
            // Old-price text is built, and the view shown, only for a non-empty discount other
            // than "0".
            if(this.productItem.getDiscounts().length() > 0 && !this.productItem.getDiscounts().equals("0"))
                oldPrice.setText(context.getString(R.string.old_price) + this.productItem.getDiscounts() + " \u20ac");
            else
                oldPrice.setText("");

            // Visibility follows the text just set, so an empty old price takes no space;
            // SwapViews repeats this length check when it flips back to the details.
            oldPrice.setVisibility(oldPrice.length() > 0 ? View.VISIBLE : View.GONE);
        }


        if(price != null) {

            // The price label is followed by the price with each dot turned into a comma, e.g.
            // 12.50 becomes 12,50, and then the euro sign.
            price.setText(context.getString(R.string.price) + this.productItem.getPrice().replace(".", ",") + " \u20ac");
        }

        // From here on the product is not held; getView therefore cannot run a second time on this
        // instance, and all later code uses the copied fields.
        this.productItem = null;
    }


    /**
     * Setup a new 3D rotation on the container view.
     * 
     * @param position
     *            1 to show the picture, 0 to show the product details
     * @param start
     *            the start angle at which the rotation must begin
     * @param end
     *            the end angle of the rotation
     * @param action
     *            the kind of swap done at the middle of the rotation
     */
    private void applyRotation(int position, float start, float end, int action) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
            new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // Each half lasts 500 ms, so a full flip takes about a second; fill-after keeps the
        // container edge-on at the end angle until SwapViews starts the second half.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        // The listener carries the position and action on to the swap step.
        rotation.setAnimationListener(new DisplayNextView(position, action));

        mContainer.startAnimation(rotation);
    }


    /**
     * This class listens for the end of the first half of the animation. It
     * then posts a new action that effectively swaps the views when the
     * container is rotated 90 degrees and thus invisible.
     */

    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;
        private int mAction;

        private DisplayNextView(int position, int action) {
            mPosition = position;
            mAction = action;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // The swap is posted to the container's queue rather than done inside the callback, so
            // it runs on the UI thread after the first half has finished.
            mContainer.post(new SwapViews(mPosition, mAction));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;
        private int mAction;

        public SwapViews(int position, int action) {
            mPosition = position;
            mAction = action;
        }

        /**
         * Position 1 hides every detail view and shows the picture, then rotates in from -90
         * degrees; position 0 restores the details and hides the picture, then rotates in from 90.
         * Both end at 0 degrees.
         */
        public void run() {
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation = null;

            // Only action 0 builds a second-half animation; both callers of applyRotation in this
            // class pass 0.
            switch(mAction) {
            case 0:
                if (mPosition == 1) {
                    addToBasket.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    matnr.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    newProduct.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    availability.setVisibility(View.GONE);
                    oldPrice.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                    pdf.setVisibility(View.GONE);
                    favorite.setVisibility(View.GONE);
                    lixnari.setVisibility(View.GONE);
                    priceAlert.setVisibility(View.GONE);

                    picture.setVisibility(View.VISIBLE);
                    picture.requestFocus();

                    rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                }else if(mPosition == 0) {
                    addToBasket.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    matnr.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    newProduct.setVisibility(View.VISIBLE);
                    description.setVisibility(View.VISIBLE);
                    availability.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                    // The old price returns only if getView gave it text, matching how it was
                    // first shown.
                    if(oldPrice.length() > 0)
                        oldPrice.setVisibility(View.VISIBLE);
                    lixnari.setVisibility(View.VISIBLE);
                    priceAlert.setVisibility(View.VISIBLE);

                    // The PDF button comes back only when there is a PDF URL and a connection, the
                    // same rule as in addListenerOnButton().
                    if(!pdfUrl.equals("") && Network.hasConnection(context))
                        pdf.setVisibility(View.VISIBLE);
                    favorite.setVisibility(View.VISIBLE);

                    picture.setVisibility(View.GONE);

                    rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);

                }
            break;

            case 1:
            break;

            }

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            // The decelerate interpolator makes the second half slow down as it reaches 0 degrees.
            rotation.setInterpolator(new DecelerateInterpolator());

            mContainer.startAnimation(rotation);
        }
    }



    /**
     * Finds the buttons and both image views and sets their handlers. getView calls it after
     * copying pdfUrl and before its image code, which relies on image being found here.
     */
    public void addListenerOnButton() {

        favorite = (ImageButton) view.findViewById(R.id.favorite);
        priceAlert = (ImageButton) view.findViewById(R.id.price_alert);
        pdf = (ImageButton) view.findViewById(R.id.pdf);
        addToBasket = (ImageButton) view.findViewById(R.id.cart);
        lixnari = (ImageButton) view.findViewById(R.id.lixnari);

        picture = (ImageView)view.findViewById(R.id.picture);
        image = (ImageView)view.findViewById(R.id.image1);

        // Apart from SwapViews, this is the only place the PDF button is made visible; otherwise
        // it keeps the visibility set in the layout.
        if(!pdfUrl.equals("") && Network.hasConnection(context))
            pdf.setVisibility(View.VISIBLE);


        favorite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("ProductShowActivity::pdf.addListenerOnButton()", "pdf button pressed");
                addToFavorites();
            }
        });

        priceAlert.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("ProductShowActivity::pdf.addListenerOnButton()", "pdf button pressed");
                setProductToPriceAlert();
            }
        });

        pdf.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("ProductShowActivity::pdf.addListenerOnButton()", "pdf button pressed");
                showPdf();
            }

        });

        // Tapping the large picture flips back to the details: the first half goes from 0 to -90
        // degrees, then SwapViews with position 0 turns from 90 to 0.
        picture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                applyRotation(0, 0, -90, 0);
            }

        });

        // The large image load starts before the flip, so it can arrive while the container turns:
        // first 0 to 90 degrees, then SwapViews with position 1 turns from -90 to 0.
        image.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                imageLoader.DisplayImage( imageUrl, picture, Constants.XLARGE_IMAGE_SIZE);
                applyRotation(1, 0, 90, 0);
            }

        });

        addToBasket.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                addToBasket();
            }

        });

        lixnari.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d("ProductShowActivity::pdf.addListenerOnButton()", "pdf button pressed");
                showGeneral();
            }
        });
    }

    /**
     * Opens pdfUrl in WebviewActivity with action pdf. The new-task flag lets the start work even
     * when context is not an Activity.
     */
    public void showPdf() {
        Log.d("ProductShowActivity::pdf.addListenerOnButton()", "pdf button pressed");

        if(Network.hasConnection(context)) {
            Intent in = new Intent(context, WebviewActivity.class);
            in.putExtra("action", "pdf");
            in.putExtra("url", pdfUrl);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }else {
            Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the sku to WebviewDialogActivity with action add; without a connection only a toast
     * is shown.
     */
    public void addToBasket() {
        Log.d("ProductShowActivity::addToBasket.addListenerOnButton()", "add to basket button pressed");

        if(Network.hasConnection(context)) {
            Intent in = new Intent(context, WebviewDialogActivity.class);
            in.putExtra("action", "add");
            in.putExtra("skuid", skuId);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }else {
            Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the sku to the cart URL off the UI thread and returns the parsed JSON, or null when
     * there is no connection; its result and cancel callbacks do nothing.
     */
    public class AddToBasketTask extends AsyncTask <Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject json = null;

            //Execute the task
            if(Network.hasConnection(context)) {
                String url = "https://www.shop.example/store-mvc/indicemvc/addtocart";

                JSONParser jParser = new JSONParser();
                json = jParser.postAttempt(context, url, skuId, "POST");
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Opens the favourites store for this one call and closes it at the end. A new sku is saved, a
     * backup is requested through YouBackupAgent, and the saved toast is shown.
     */
    public void addToFavorites() {

        favouriteDatasource = new FavouritesDatasource(context);
        favouriteDatasource.open();

        // When the sku is already saved, nothing is written and the error toast is shown.
        if(!favouriteDatasource.getFavouriteByID(skuId)) {
            Favourites favourite = new Favourites();
            favourite.setSkuId(skuId);

            favouriteDatasource.setFavourite(favourite);

            YouBackupAgent.requestBackup(context);
            Toast.makeText(context, context.getString(R.string.favourite_save), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, context.getString(R.string.favourite_save_error), Toast.LENGTH_SHORT).show();
        }

        favouriteDatasource.close();
        favouriteDatasource = null;
    }


    /**
     * Builds the description URL by appending skuId as the skuid query parameter and opens it in
     * the dialog web view with action product.
     */
    public void showGeneral() {

        if(Network.hasConnection(context)) {
            String url = "https://www.shop.example/mobile/description?skuid=" + skuId;

            Intent in = new Intent(context, WebviewDialogActivity.class);
            in.putExtra("action", "product");
            in.putExtra("url", url);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }else {
            Toast.makeText(context, context.getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * A connection is required before the local store is even checked. A sku already in the
     * price-alert store gets the favourite error toast; otherwise ServerTask sends the alert
     * parameters.
     */
    public void setProductToPriceAlert() {
        if(Network.hasConnection(context)) {
            priceDatasource = new PriceDatasource(context);
            priceDatasource.open();

            if(!priceDatasource.getPricesAlertProductByID(skuId)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", "https://mobapps.shop.example/openx/alerts/gcmupa.php");
                params.put("action", "add");
                params.put("skuid", skuId);
                // The price goes back to a dot decimal for the server, e.g. 12,50 becomes 12.50.
                params.put("price", productPrice.replaceAll(",", "."));
                params.put("alert", "price");

                // Kanei register to new device sto plugin
                new ServerTask().execute(params, null, null);
            }else {
                Toast.makeText(context, context.getString(R.string.favourite_save_error), Toast.LENGTH_SHORT).show();
            }

            // ServerTask does not use the store, so the store can close before the task finishes.
            priceDatasource.close();
            priceDatasource = null;
        }else {
            Toast.makeText(context, context.getString(R.string.basket_no_connection), Toast.LENGTH_SHORT).show();
        }
    }


    //----------------- Register sto plugin TASK -----------------//
    public class ServerTask extends AsyncTask<Map<String, String>, Void , Void> {

        @Override
        protected Void doInBackground(Map<String, String> ... parameters) {
            try {
                GCMRegistrar.checkDevice(context);

                GCMRegistrar.checkManifest(context);

                context.registerReceiver(mHandleMessageReceiver,
                        new IntentFilter("DISPLAY_MESSAGE"));

                final String regId = GCMRegistrar.getRegistrationId(context);
                // The flag is set before either branch, so it is already true when registration or
                // postAlert runs.
                ServerUtilities.fromProductActivity = true;

                // An empty id means the device is not registered yet. In that case alertPending and
                // pendingAlertParams hand the alert over to be sent after registration.
                if (regId.equals("")) {

                    // Not registered yet: register and keep the alert to be sent afterwards
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                    ServerUtilities.alertPending = true;
                    ServerUtilities.pendingAlertParams = parameters[0];
                } else {

                    // The id goes into the same map, so postAlert receives url, action, skuid,
                    // price, alert and regId together.
                    parameters[0].put("regId", regId);
                    ServerUtilities.postAlert(context, parameters[0].get("url"), parameters[0]);
                }

            } catch (IOException e) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The success toast depends on ProductActivity.isSet, which this class only reads and
            // resets, so one set shows at most one toast.
            if(ProductActivity.isSet) {
                Toast.makeText(context, context.getString(R.string.price_add), Toast.LENGTH_SHORT).show();
                ProductActivity.isSet = false;
            }

            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here, for example when doInBackground stopped before registering it.
            try {
                context.unregisterReceiver(mHandleMessageReceiver);
            }catch(IllegalArgumentException e)  {}
        }

    }


    /**
     * Receiver registered while the price alert is sent; it ignores the messages.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
                public void onReceive(Context context, Intent intent) {}
    };

    public void resume() {

    }

    public void pause() {

        // The cache is cleared on each pause, and resume does nothing to refill it.
        imageLoader.clearCache();
    }


    /**
     * Clears references to most views and to the area and sku strings, so handlers and flips that
     * read them must not run after this.
     */
    public void destroy() {

        addToBasket = null;
        pdf = null;
        productArea = null;
        skuId = null;

        title = null;
        matnr = null;
        image = null;
        picture = null;
        newProduct = null;
        description = null;
        availability = null;
        price = null;
    }
}
