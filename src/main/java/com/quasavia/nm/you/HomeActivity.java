/*
 * Shows the home screen: a header, a swipeable ViewFlow of three pages with three icon buttons
 * each, a page indicator and a panic button. onCreate sets the layout and wires the option bar
 * through addListenerOnButton. It then hands menu_text to MenuPageAdapter, whose getView takes a
 * page's icons from menu_icon and its click targets from the page position. Each menu button
 * starts another activity with the same left-push animation, while back and home get empty
 * listeners so they do nothing here. The layout must be set before addListenerOnButton, because
 * every lookup is by view id.
 */
package com.quasavia.nm.you;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavia.nm.R;
import com.quasavia.nm.animation.CircleFlowIndicator;
import com.quasavia.nm.animation.ViewFlow;
import com.quasavia.nm.var.Screen;

import java.util.List;

/**
 * <code>HomeActivity</code>
 * This activity is used display the main menu options of the app
 * which are launched with viewflows. Each screen shows 3 options.
 * If we have 9 options, they will be shown in 3 screens.
 * It also provides the panic button, which opens the panic activity.
 */
public class HomeActivity extends OptionsActivity {

    TextView itemText = null;

    ImageButton panicButton;

    private ViewFlow viewFlow;

    // Main menu options with title from strings and icons from drawable
    private String[][] menu_text = {{"0", "1", "2"},
                                   {"3", "4", "5"},
                                   {"6", "7", "8"}
    };
    /**
     * Icons indexed as menu_icon[page][slot]: getView uses the adapter position as the page and
     * slots 0, 1 and 2 for its three buttons. It must have at least as many rows as menu_text,
     * since the adapter count comes from menu_text and a larger position would index past the end.
     */
    private Integer[][] menu_icon = {{R.drawable.katalogos, R.drawable.mas_aresei, R.drawable.shaker},
                                     {R.drawable.barcode, R.drawable.history, R.drawable.settings},
                                     {R.drawable.actions, R.drawable.agaphmena, R.drawable.price_alert}
    };

    /**
     * Create Main Activity
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Needs setContentView first, because it finds the bar's buttons by id in the inflated
        // layout.
        addListenerOnButton(); // add listeners to buttons
        TextView viewTitle = (TextView) findViewById(R.id.headerTitle);
        viewTitle.setText(R.string.home);

        // Swaps the back arrow for an empty logo; with the no-op listener set in
        // addListenerOnButton, back is both hidden and inert on this screen.
        back.setImageResource(R.drawable.logo_empty); // do not show back button

        Screen screen = new Screen(getApplicationContext()); // get screen values

        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        // The adapter gets the outer String[][], so its count is the number of rows in menu_text,
        // three, giving three pages. getView never reads the strings themselves.
        viewFlow.setAdapter(new MenuPageAdapter(this, R.layout.home_menu_item, menu_text));

        // Sizes the flow to a fifth of the screen height, e.g. 1920 / 5 = 384 pixels, with integer
        // division dropping any remainder. requestLayout makes the changed params take effect.
        viewFlow.getLayoutParams().height = screen.getHeight()/5;
        viewFlow.requestLayout();

        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
    }

    /**
     * Add buttons listeners
     */
    @Override
    public void addListenerOnButton() {
        // The parent's bar wiring runs first. The listeners set below replace any listener
        // attached earlier to the same views, because a view keeps only its latest click listener.
        super.addListenerOnButton();

        homeButton = (RadioButton) findViewById(R.id.home);
        panicButton = (ImageButton) findViewById(R.id.panic_button); // set panic button

        // Empty listener: tapping back on the home screen does nothing.
        back.setOnClickListener(new View.OnClickListener() { // disable back button
            @Override
            public void onClick(View view) {

            }
        });

        // Marks home as the current tab and gives it an empty listener, so tapping it does not
        // start this activity again.
        homeButton.setBackgroundColor(getResources().getColor(R.color.semi_black_transparent)); // change home button color
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        /*
         * If panic button pressed open panic activity
         */
        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CategoryActivity::about.onOptionsItemSelected()","about option menu pressed");
                // The panic screen opens with the same left-push animation as the menu items.
                Intent in = new Intent(getApplicationContext(), PanicActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Defining items views and button handlers
     */
    public class MenuPageAdapter extends ArrayAdapter {
        /**
         * objects is the outer array of rows, so each row of menu_text stands for one page of the
         * flow.
         */
        public MenuPageAdapter(Context context, int textViewResourceId, String[][] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Add button listeners for each element in view flow
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call and ignores convertView, so each call also
            // attaches new listeners. attachToRoot is false, so the parent supplies layout params
            // but the row is not added to it.
            View row = getLayoutInflater().inflate(R.layout.home_menu_item, parent, false);
            ImageButton button = (ImageButton) row.findViewById(R.id.imageButton);
            ImageButton button1 = (ImageButton) row.findViewById(R.id.imageButton1);
            ImageButton button2 = (ImageButton) row.findViewById(R.id.imageButton2);


            // Icons for the page at this position; slots 0 to 2 map to the three buttons from left
            // to right.
            button.setBackgroundResource(menu_icon[position][0]);
            button1.setBackgroundResource(menu_icon[position][1]);
            button2.setBackgroundResource(menu_icon[position][2]);

            Log.d("position: ", "pos: " + position);

            // Position picks the page: 0 is catalog, top products and shaker; 1 is barcode,
            // history and settings; 2 is actions, favourites and price alert. Any other position
            // leaves the buttons without listeners.
            switch(position) { // one fragment for three buttons

                case 0: { // Katalogos
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::catalog.onOptionsItemSelected()", "catalog option menu pressed");
                            Intent in = new Intent(getApplicationContext(), CategoryActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });

                    button1.setOnClickListener(new View.OnClickListener() { // Top proionta
                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::topn.onOptionsItemSelected()", "topn option menu pressed");

                            Intent in = new Intent(getApplicationContext(), TopProductListActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() { // Shaker
                        @Override
                        public void onClick(View v) {

                            // Shaker needs an accelerometer. An empty sensor list shows the error
                            // toast instead of opening ShakeItActivity.
                            SensorManager deviceSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                            List<Sensor> sensorList = deviceSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                            if (sensorList.size() > 0) {

                                Log.d("CategoryActivity::shakeIt.onOptionsItemSelected()", "shakeIt option menu pressed");

                                Intent in = new Intent(getApplicationContext(), ShakeItActivity.class);
                                startActivity(in);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                Toast.makeText(getApplicationContext(),getString(R.string.combat_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                break;
                }
                case 1: { // Barcode

                    button.setOnClickListener(new View.OnClickListener() { // Barcode reader
                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::barcode.onOptionsItemSelected()", "barcode option menu pressed");
                            Intent in = new Intent(getApplicationContext(), BarcodeActivity.class);
                            // If no activity matches the intent, the exception is only printed and
                            // no toast appears. The transition is skipped as well, because it
                            // follows startActivity inside the try.
                            try {
                                startActivity(in);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    button1.setOnClickListener(new View.OnClickListener() { // History menu option
                        @Override
                        public void onClick(View v) {

                            // History opens OrderWebActivity without any extras.
                            Intent in = new Intent(getApplicationContext(), OrderWebActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() { // Change preference menu option
                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::settings.onOptionsItemSelected()","settings option menu pressed");

                            Intent in = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                break;
                }
                case 2: { // Extra buttons

                    button.setOnClickListener(new View.OnClickListener() { // Show actions
                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::actions.onOptionsItemSelected()", "Actions option menu pressed");

                            Intent in = new Intent(getApplicationContext(), ActionsActivity.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        }
                    });

                    button1.setOnClickListener(new View.OnClickListener() { // Go to favourites menu options

                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::favourites.onOptionsItemSelected()", "Favourites option menu pressed");

                            Intent in = new Intent(getApplicationContext(), ProductListActivity.class);
                            // Favourites and price alert both open ProductListActivity. The
                            // intents differ only in the "action" extra ("favourites" or "price")
                            // and the localized NodeName title.
                            in.putExtra("action",  "favourites");
                            in.putExtra("NodeName", getString(R.string.favourites));
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() { // Go to price alert menu options

                        @Override
                        public void onClick(View v) {
                            Log.d("CategoryActivity::pricealert.onOptionsItemSelected()", "Price Alert option menu pressed");

                            // Same screen as favourites, told apart by action "price" and the
                            // price alert title.
                            Intent in = new Intent(getApplicationContext(), ProductListActivity.class);
                            in.putExtra("action",  "price");
                            in.putExtra("NodeName", getString(R.string.price_alert));
                            startActivity(in);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        }
                    });
                break;
                }
                // Reached only if the adapter count exceeds three, which menu_icon's indexing
                // above would already reject.
                default:
                    break;
            }
            return row;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Drops the flow and panic button references once the activity is destroyed.
        viewFlow=null;
        panicButton=null;

    }
}
