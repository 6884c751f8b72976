/*
 * Hosts the work-editing screen. It creates a new work when no id is passed and edits the given
 * work otherwise, and sets the action bar title to match. A back press goes first to a fragment
 * that implements OnBackPressedListener; only when none exists does the activity go back and clear
 * the shared WorkImgLab.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.syvedor.android.syvedor.Interfaces.OnBackPressedListener;
import com.syvedor.android.syvedor.fragments.EmployerFragment;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;

import java.util.List;

public class EmployerActivity extends SingleFragmentActivity {

    private static final String EXTRA_EDIT_WORK_ID = "package com.Syvedor.android.Syvedor.editworkid";
    private static final String TAG = "EmployerActivity";

    Fragment employerFragment;
    String emp = "employer";


    public static Intent newIntent(Context context, String editWorkId) {

        Intent intent = new Intent(context, EmployerActivity.class);
        intent.putExtra(EXTRA_EDIT_WORK_ID, editWorkId);
        return intent;

    }

    @Override
    protected Fragment createFragment() {

        try {


            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_activity_fragment));

            String editWorkId = (String) getIntent().getSerializableExtra(EXTRA_EDIT_WORK_ID);

            // A null id, from newIntent(context, null) or an intent without the extra, means a new
            // work.
            if (editWorkId == null) {
                getSupportActionBar().setTitle("Новое задание");
                employerFragment = new EmployerFragment();
            } else {
                getSupportActionBar().setTitle("Редактирование");
                employerFragment = EmployerFragment.newInstance(editWorkId);
            }
            return employerFragment;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when something above throws, for example when there is no action bar to
        // title; the screen then falls back to an empty new-work form.
        return new EmployerFragment();
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Only the first matching fragment receives the press, and its handling fully replaces the
        // default back behaviour.
        for(Fragment f : fragmentList) {
            if(f instanceof OnBackPressedListener)
            {
                fragment = f;
                break;
            }
        }
        if(fragment != null)
            ((OnBackPressedListener)fragment).onBackPressed();
        else {
            super.onBackPressed();
            // Cleared after the default back handling, so the lab's contents do not carry over to
            // the next time this screen opens.
            WorkImgLab.clearWorkImgLab();
        }
    }




}
