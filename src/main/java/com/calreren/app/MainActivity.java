/*
 * Main activity that adds nothing to JGOMainActivity beyond calling its onCreate.
 */
package com.calreren.app;

import android.os.Bundle;

import com.calreren.sdk.ui.activity.JGOMainActivity;

public class MainActivity extends JGOMainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
