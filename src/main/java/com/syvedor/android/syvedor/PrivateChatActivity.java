/*
 * Opens a chat screen for one work. newIntent stores the work id and title in the intent.
 * createFragment reads them back, sets the title in the toolbar's action bar, and builds a
 * PrivateChatFragment for that work id.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.syvedor.android.syvedor.fragments.PrivateChatFragment;

public class PrivateChatActivity extends SingleFragmentActivity{

    /**
     * Both keys are read back in createFragment; a caller building the intent by hand must use
     * these exact strings.
     */
    private static final String EXTRA_WORK_ID_PRIVATE_CHAT = "package com.Syvedor.android.Syvedor.work_id_for_dialog";
    private static final String EXTRA_WORK_TITLE_PRIVATE_CHAT = "package com.Syvedor.android.Syvedor.work_title_for_dialog";

    private static final String TAG = "PrivateChatActivity";

    public static Intent newIntent(Context context, String work_id, String workTitle) {
        Intent intent = new Intent(context, PrivateChatActivity.class);
        intent.putExtra(EXTRA_WORK_ID_PRIVATE_CHAT, work_id);
        intent.putExtra(EXTRA_WORK_TITLE_PRIVATE_CHAT, workTitle);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        String work_id = getIntent().getStringExtra(EXTRA_WORK_ID_PRIVATE_CHAT);
        String workTitle = getIntent().getStringExtra(EXTRA_WORK_TITLE_PRIVATE_CHAT);
        // Logs the received id at error level, which also logs a null id when the extra is
        // missing.
        Log.e(TAG,"dialog id "+work_id);

        // тулбар с названием работы
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_activity_fragment);
        // The toolbar is only found if the content view holding R.id.toolbar_activity_fragment is
        // set before createFragment runs; otherwise findViewById returns null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, and then the title is simply not set.
        if (actionBar != null){
            actionBar.setTitle(workTitle);
        }

        return PrivateChatFragment.newIntance(work_id);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default handling, so the behaviour is the same as having no
        // override.
        super.onBackPressed();
    }
}
