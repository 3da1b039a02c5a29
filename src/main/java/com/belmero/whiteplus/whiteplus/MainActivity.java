/*
 * Hosts PrayertimeFragment directly in android.R.id.content, with no layout of its own.
 */
package com.belmero.whiteplus.whiteplus;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.belmero.whiteplus.whiteplus.Fragment.PrayertimeFragment;

/**
 * Launcher activity: shows the prayer-time screen. After a recreate the fragment manager restores
 * the fragment, so it is only added on the first creation.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding it again on a recreate would stack a second copy. MainActivityTest checks that
        // one fragment remains after the first-run recreate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PrayertimeFragment.newInstance())
                    .commit();
        }
    }
}
