/*
 * Shows the private cabinet screen by placing a PrivateCabinetFragment into the layout's
 * container.
 */
package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.syvedor.android.syvedor.fragments.PrivateCabinetFragment;

public class PrivateCabinetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_cabinet);

        FragmentManager manager = getSupportFragmentManager();
        // A cabinet restored after recreation is kept; only a first start adds one.
        if (manager.findFragmentById(R.id.fragment_container_private_cabinet) == null) {
            Fragment fragment = new PrivateCabinetFragment();

            // commit schedules the add instead of running it at once; the fragment is attached
            // after onCreate returns.
            manager.beginTransaction()
                    .add(R.id.fragment_container_private_cabinet, fragment)
                    .commit();
        }

    }
}
