/*
 * Hosts DeveloperChatFragment in SingleFragmentActivity. While the fragment is being created, it
 * installs the layout's toolbar as the action bar with the developer-chat title.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.DeveloperChatFragment;

public class DeveloperChatActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // тулбар с заголовком чата
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_fragment);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when an action bar is
        // present.
        if (actionBar != null) {
            actionBar.setTitle("Написать разработчику");
        }

        return new DeveloperChatFragment();
    }
}
