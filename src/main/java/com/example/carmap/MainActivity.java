/*
 * Hosts every screen in one frameLayout container, initializing Fresco first and showing
 * HomeFragment on a fresh start.
 */
package com.example.carmap;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.carmap.fragment.HomeFragment;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be ready before a layout with a SimpleDraweeView inflates.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores its own stack, so adding HomeFragment
        // here again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, new HomeFragment())
                    .commit();
        }
    }
}
