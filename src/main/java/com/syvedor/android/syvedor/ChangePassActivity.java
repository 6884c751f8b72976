/*
 * Hosts the change-password screen: when asked for its fragment, it installs the layout's toolbar
 * as the action bar, titles it if one exists, and returns a new ChangePassFragment.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.ChangePassFragment;

public class ChangePassActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_activity_fragment));
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Изменить пароль");
        }

        return new ChangePassFragment();
    }
}
