/*
 * Hosts a portfolio fragment for one user id, which newIntent stores in the launch intent and
 * createFragment reads back. A back press goes first to a hosted fragment that implements
 * OnBackPressedListener. Only when no such fragment exists does the activity run the default back
 * handling, call WorkImgLab.clearWorkImgLab, and delete the cached pager image files on external
 * storage.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.syvedor.android.syvedor.Interfaces.OnBackPressedListener;
import com.syvedor.android.syvedor.fragments.PortfolioFragment;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;

import java.io.File;
import java.util.List;

public class PortfolioActivity extends SingleFragmentNoDrActivity {

    /**
     * The extra key shared by newIntent and createFragment; both must use this same constant or
     * the user id arrives as null.
     */
    private static final String EXTRA_USER_ID_PORTFOLIO = "PortfolioActivity.user_id";

    public static Intent newIntent(Context context, String user_id){
        Intent intent = new Intent(context, PortfolioActivity.class);
        intent.putExtra(EXTRA_USER_ID_PORTFOLIO, user_id);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // If the intent has no such extra, getStringExtra returns null and that null is passed on
        // to PortfolioFragment.newInstance.
        String user_id = getIntent().getStringExtra(EXTRA_USER_ID_PORTFOLIO);
        return PortfolioFragment.newInstance(user_id);
    }

    @Override
    public void onBackPressed() {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        OnBackPressedListener backPressedListener = null;

        // The first matching fragment in the manager's list wins, so at most one listener gets the
        // back press.
        for (Fragment fragment: fragments){
            if (fragment instanceof OnBackPressedListener){
                backPressedListener = (OnBackPressedListener)fragment;
                break;
            }
        }

        // When a listener is found, the activity does nothing else: it does not finish and it does
        // not run the cleanup below.
        if (backPressedListener !=null){
            backPressedListener.onBackPressed();
        }else {
            // The default back handling runs before the cleanup, so the static lab and the image
            // files are only reset on this path.
            super.onBackPressed();
            WorkImgLab.clearWorkImgLab();
            deleteImgs();
        }
    }

    /**
     * Removes the fixed files pager_img0.jpg through pager_img7.jpg, eight indexes in all, from
     * the app folder under the external storage root.
     */
    private void deleteImgs(){
        // For example, index 0 gives the external root followed by
        // /Android/data/com.syvedor.android.syvedor/Files/pager_img0.jpg; each later block differs
        // only in the digit.
        String path0 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 0 +".jpg";
        File fdelete0 = new File(path0);
        // A missing file is skipped; the boolean result of delete is not checked, so the method
        // returns the same way whether or not a file was removed.
        if (fdelete0.exists()){
            fdelete0.delete();
        }

        String path1 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 1 +".jpg";
        File fdelete1 = new File(path1);
        if (fdelete1.exists()){
            fdelete1.delete();
        }

        String path2 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 2 +".jpg";
        File fdelete2 = new File(path2);
        if (fdelete2.exists()){
            fdelete2.delete();
        }

        String path3 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 3 +".jpg";
        File fdelete3 = new File(path3);
        if (fdelete3.exists()){
            fdelete3.delete();
        }

        String path4 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 4 +".jpg";
        File fdelete4 = new File(path4);
        if (fdelete4.exists()){
            fdelete4.delete();
        }

        String path5 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 5 +".jpg";
        File fdelete5 = new File(path5);
        if (fdelete5.exists()){
            fdelete5.delete();
        }

        String path6 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 6 +".jpg";
        File fdelete6 = new File(path6);
        if (fdelete6.exists()){
            fdelete6.delete();
        }

        String path7 = Environment.getExternalStorageDirectory()+"/Android/data/com.syvedor.android.syvedor/Files/pager_img"+ 7 +".jpg";
        File fdelete7 = new File(path7);
        if (fdelete7.exists()){
            fdelete7.delete();
        }
    }

}
