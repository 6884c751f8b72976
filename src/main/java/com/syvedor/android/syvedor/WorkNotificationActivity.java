/*
 * Shows the work-notification fragment under the toolbar, titled "Подписка".
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.fragments.WorkNotificationFragment;

public class WorkNotificationActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {

        // The toolbar lookup works only if the layout holding toolbar_activity_fragment is set
        // before createFragment runs; the null check keeps the title step from crashing otherwise.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_fragment);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Подписка");
        }

        return new WorkNotificationFragment();
    }
}
