/*
 * Hosts a single fragment from a subclass in a layout without a navigation drawer, adding it only
 * when the container is empty.
 */
package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public abstract class SingleFragmentNoDrActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment_no_dr);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after recreation is already in the container, so createFragment is
        // skipped to avoid adding a duplicate.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container_no_dr);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container_no_dr, fragment)
                    .commit();
        }
    }
}
