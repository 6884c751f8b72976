/*
 * Hosts the avatar-adding screen: when asked for its fragment, it installs the layout's toolbar as
 * the action bar, titles it if one exists, and returns a new AddAvatarFragment.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.AddAvatarFragment;

public class AddAvatarActivity extends SingleFragmentNoDrActivity {

    @Override
    protected Fragment createFragment() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_single_fragment_no_dr));
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Добавление фото");
        }

        return new AddAvatarFragment();
    }
}
