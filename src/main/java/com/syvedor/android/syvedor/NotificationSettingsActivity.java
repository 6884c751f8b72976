/*
 * Supplies a new NotificationSettingsFragment as this screen's content by overriding
 * SingleFragmentActivity's createFragment hook.
 */
package com.syvedor.android.syvedor;

import android.support.v4.app.Fragment;

import com.syvedor.android.syvedor.fragments.NotificationSettingsFragment;

public class NotificationSettingsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new NotificationSettingsFragment();
    }
}
