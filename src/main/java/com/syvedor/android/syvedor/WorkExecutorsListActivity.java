/*
 * Hosts a WorkExecutorsListFragment whose arguments come from the launch intent. The
 * three-argument newIntent stores a work id string, a work UUID and a list kind. createFragment
 * reads them back and picks the fragment factory that matches them. The presence of the UUID
 * decides which fragment factory is used.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.syvedor.android.syvedor.fragments.WorkExecutorsListFragment;

import java.util.UUID;

public class WorkExecutorsListActivity extends SingleFragmentActivity {

    /**
     * Put and get both use these same constants, so each value comes back under the key it was
     * stored with.
     */
    private static final String EXTRA_WORK_UUID_EXEC = "com.syvedor.android.syvedor.execWorkId";
    private static final String EXTRA_WORK_ID_EXEC = "com.syvedor.android.syvedor.execWorkUUID";
    private static final String EXTRA_WORK_WHAT_LIST = "com.syvedor.android.syvedor.what_list";

    public static Intent newIntent(Context packageContext, String idWorkExecutor, UUID idWork, String whatList){
        Intent intent = new Intent(packageContext, WorkExecutorsListActivity.class);
        intent.putExtra(EXTRA_WORK_ID_EXEC, idWorkExecutor);
        intent.putExtra(EXTRA_WORK_UUID_EXEC, idWork);
        intent.putExtra(EXTRA_WORK_WHAT_LIST, whatList);
        return intent;
    }

    /**
     * Only the work id is set, so workUuid reads as null and the one-argument factory is used.
     */
    public static Intent newIntent(Context packageContext, String idWork){
        Intent intent = new Intent(packageContext, WorkExecutorsListActivity.class);
        intent.putExtra(EXTRA_WORK_ID_EXEC, idWork);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // String and UUID are Serializable, so getSerializableExtra returns the values stored by
        // putExtra; an absent key yields null.
        String idWork=(String) getIntent().getSerializableExtra(EXTRA_WORK_ID_EXEC);
        UUID workUuid=(UUID)getIntent().getSerializableExtra(EXTRA_WORK_UUID_EXEC);
        String whatList=(String)getIntent().getSerializableExtra(EXTRA_WORK_WHAT_LIST);

        // Picks the three-argument fragment only when a UUID was supplied; whatList is ignored
        // otherwise.
        if (workUuid!=null){
            return WorkExecutorsListFragment.newIntence(idWork, workUuid, whatList);
        }else {
            return WorkExecutorsListFragment.newIntence(idWork);
        }
    }
}
