/*
 * Hosts the user's dialogs list as the single fragment of a SingleFragmentActivity and sets up the
 * toolbar before handing that fragment back.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.MyDialogsFragment;

public class MyDialogsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {

        // The toolbar is looked up inside createFragment, so the base class must inflate its
        // layout before calling it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_fragment);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Мои диалоги");
        }

        return new MyDialogsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
