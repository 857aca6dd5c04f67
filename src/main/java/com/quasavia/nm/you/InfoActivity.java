/*
 * Shows an info screen with two lists loaded from string-array resources, tips and info. Tips at
 * positions 0 to 2 open LocalWebActivity with page "1" to "3". Info position 0 opens page "4", and
 * position 1 opens AboutActivity. onCreate sets the layout and starts an analytics session that
 * onDestroy stops. The lists, adapters and button listeners are rebuilt in showView on each
 * onResume and released in onPause.
 */
package com.quasavia.nm.you;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quasavia.nm.R;

/**
 * <code>InfoActivity</code>
 * Shows Info to the user
 */
public class InfoActivity extends OptionsActivity {

    ListView infoList, tipsList;

    String[] tips = null;
    String[] info = null;

    GoogleAnalyticsTracker tracker; // track activity

    /**
     * Declared here, so it hides the inherited back field; the parent's own methods keep using
     * their field, not this one.
     */
    ImageButton back;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        TextView viewTitle = (TextView) findViewById(R.id.headerTitle);
        viewTitle.setText(R.string.info);

        //Tracking
        tracker = GoogleAnalyticsTracker.getInstance();
        // The session uses this activity as its context and stays open until onDestroy calls
        // stopSession.
        tracker.startNewSession("UA-XXXXXXX-X", this);
        tracker.setCustomVar(1, "Medium", "Android Application");
        tracker.trackPageView("/Android App - InfoActivity");

        // Sends the queued custom variable and page view right away.
        tracker.dispatch();

    }

    /**
     * Called from onResume, so the lists are rebuilt each time the screen comes forward after
     * onPause has cleared them.
     */
    public void showView(){

        // Runs on each resume, reattaching the bar listeners every time.
        addListenerOnButton();

        infoList = (ListView) findViewById(R.id.info_list);
        tipsList = (ListView) findViewById(R.id.tips_list);

        tips = getResources().getStringArray(R.array.tips_list);
        info = getResources().getStringArray(R.array.info_list);

        // Each row inflates the info_list layout and puts its string into the TextView with id
        // text.
        ArrayAdapter<String> tipsAdapter = new ArrayAdapter<String>(this, R.layout.info_list, R.id.text, tips);
        tipsList.setAdapter(tipsAdapter);

        // Provide filtering
        tipsList.setTextFilterEnabled(true);
        tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Built before the switch, so a click beyond position 2 creates the intent but
                // starts nothing.
                Intent webActivity = new Intent(getApplicationContext(), LocalWebActivity.class);

                switch (position) {

                    /*
                     * Clicked item index (position)
                     */
                    case 0: {
                        webActivity.putExtra("page", "1");
                        startActivity(webActivity);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    }

                    case 1: {
                        webActivity.putExtra("page", "2");
                        startActivity(webActivity);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    }
                    case 2: {
                        webActivity.putExtra("page", "3");
                        startActivity(webActivity);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    }
                }
            }
        });

        ArrayAdapter<String> infoAdapter = new ArrayAdapter<String>(this, R.layout.info_list, R.id.text, info);
        infoList.setAdapter(infoAdapter);

        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // Only positions 0 and 1 act; other rows do nothing when clicked.
                switch (position) {
                    /*
                     * Clicked item index (position)
                     */
                    case 0: {
                        Intent webActivity = new Intent(getApplicationContext(), LocalWebActivity.class);
                        webActivity.putExtra("page", "4");
                        startActivity(webActivity);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    }
                    case 1: {
                        Intent aboutActivity = new Intent(getApplicationContext(), AboutActivity.class);
                        startActivity(aboutActivity);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void addListenerOnButton() {

        super.addListenerOnButton();

        back = (ImageButton) findViewById(R.id.back);

        // Back always goes to HomeActivity instead of the previous screen, then finishes this
        // activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("InfoActivity::back.addListenerOnButton()", "back button pressed");

                Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
                // are finished and it comes to the front.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });

        /*
         Change button color and disable click event
         */
        infoButton.setBackgroundColor(getResources().getColor(R.color.semi_black_transparent));
        // Marks info as the current tab; the empty listener keeps a tap from reopening this
        // screen.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        showView();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Releases the lists and arrays while paused; showView fills them again on the next
        // onResume.
        infoList = null;
        tipsList = null;
        tips = null;
        info = null;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Ends the analytics session started in onCreate.
        tracker.stopSession();
    }
}
