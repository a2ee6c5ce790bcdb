/*
 * Trip list screen that sets activity_trip_list as its content view after AppCompat setup and adds
 * no other logic.
 */
package com.prirolix.mapoper.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prirolix.mapoper.R;

public class TripListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
    }
}
