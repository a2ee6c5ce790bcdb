/*
 * Lifecycle methods named after Android Activity callbacks, including saving instance state into a
 * Bundle.
 */
package com.prirolix.mapoper.Iface;

import android.os.Bundle;

public interface IMapViewOper {
    void onCreate(Bundle savedInstanceState);
    void onResume();
    void onPause();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
}
