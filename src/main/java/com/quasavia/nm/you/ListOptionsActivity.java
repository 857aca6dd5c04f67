/*
 * Provides the bottom option bar shared by list screens built on ListActivity: back, home, search,
 * basket, map and info. Subclasses call addListenerOnButton after setting a layout that holds all
 * six view ids. Each tab then starts its target with FLAG_ACTIVITY_CLEAR_TOP and a slide
 * animation, while back and the system back key finish the screen with a right slide. onDestroy
 * drops the view references.
 */
package com.quasavia.nm.you;

import android.app.ListActivity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quasavia.nm.R;

/**
 * <code>ListOptionsActivity</code>
 * This activity is used to inherit the options for
 * ListActivity (ex: product lists in catalog)
 */
public class ListOptionsActivity extends ListActivity {

    RadioButton basketButton, searchButton,
            infoButton, homeButton, mapButton;

    ImageButton back, reload;

    /**
     * Define options menu buttons
     */
    public void addListenerOnButton() {

        // Each lookup needs its id in the current layout. A missing id returns null, and the
        // setOnClickListener call below would then throw NullPointerException.
        back = (ImageButton) findViewById(R.id.back);
        homeButton = (RadioButton) findViewById(R.id.home);
        searchButton = (RadioButton) findViewById(R.id.search);
        basketButton = (RadioButton) findViewById(R.id.basket);
        mapButton = (RadioButton) findViewById(R.id.map);
        infoButton = (RadioButton) findViewById(R.id.info);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("ListOptionsActivity::back.addListenerOnButton()", "back button pressed");
                // finish comes first, so the right-slide animation applies to leaving this screen.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ListOptionsActivity::homeButton.addListenerOnButton()", "home button pressed");
                Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, so
                // home returns to it instead of stacking a new copy.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ListOptionsActivity::searchButton.addListenerOnButton()", "search button pressed");
                Intent in = new Intent(getApplicationContext(), SearchActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        basketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ListOptionsActivity::basketButton.addListenerOnButton()", "basket button pressed");

                Intent in = new Intent(getApplicationContext(), BasketActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The basket opens with action "show" in its extras.
                in.putExtra("action", "show");
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("OptionsActivity::mapButton.addListenerOnButton()", "basket button pressed");

                // The map opens only when Play services reports SUCCESS; otherwise a toast
                // explains why nothing opened.
                if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {

                    Log.d("CategoryActivity::map.onOptionsItemSelected()", "map option menu pressed");

                    Intent in = new Intent(getApplicationContext(), ShopsMapActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_gsf), Toast.LENGTH_LONG).show();
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("OptionsActivity::infoButton.addListenerOnButton()", "basket button pressed");

                Intent in = new Intent(getApplicationContext(), InfoActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra("action", "show");
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
    }

    /**
     * Define actions when back button is pressed
     */
    @Override
    public void onBackPressed() {

        // The parent finishes the activity; the right-slide override that follows applies to that
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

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

        // Drops the bar's view references on destroy.
        back=null;
        homeButton=null;
        searchButton=null;
        basketButton=null;
        mapButton=null;
        infoButton=null;

    }
}
