/*
 * Registration screen that hosts a FirstInfoFragment in the base activity's single-fragment layout
 * and gives its toolbar a title.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.FirstInfoFragment;

public class RegistrationActivity extends SingleFragmentNoDrActivity {
        @Override
    protected Fragment createFragment() {
        // The layout containing this toolbar id must already be set when createFragment runs.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_single_fragment_no_dr);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("Регистрация");
        }

        return new FirstInfoFragment();
    }
}
