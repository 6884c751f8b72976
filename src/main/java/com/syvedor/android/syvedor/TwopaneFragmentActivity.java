package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Two-pane host with SingleFragmentActivity's contract but no drawer or toolbar: createFragment()
 * goes into the master pane R.id.fragmentContainer of getLayoutResId(); subclasses put their detail
 * fragments into the layout's second pane.
 */
public abstract class TwopaneFragmentActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored after recreation is reused rather than added a second time.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, createFragment())
                    .commit();
        }
    }
}
