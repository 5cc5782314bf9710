/*
 * Activity whose only job is to show the grid_home_activity layout as its content when created.
 */
package com.obletix.ciapp;

import android.app.Activity;
import android.os.Bundle;

public class GridHomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_home_activity);
    }
}
