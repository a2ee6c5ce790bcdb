/*
 * Screen for Google offline maps that only inflates its layout through view binding and sets it as
 * the content. It has no other logic.
 */
package com.prirolix.mapoper.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prirolix.mapoper.databinding.ActivityOfflineMapGoogleBinding;

/**
 * 谷歌地图离线说明页：Google maps are downloaded for offline use in the Google Maps app, so this
 * screen only shows its layout.
 */
public class OfflineMapActivityGoogle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityOfflineMapGoogleBinding binding = ActivityOfflineMapGoogleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }
}
