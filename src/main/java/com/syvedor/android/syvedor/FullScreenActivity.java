/*
 * Shows one image full screen by adding a single FullScreenImage fragment to the activity's
 * container, built from the string that newIntent stored as an extra.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.syvedor.android.syvedor.fragments.FullScreenImage;

public class FullScreenActivity extends AppCompatActivity{
    private static final String EXTRA_IMG_URL = "FullScreenActivity_img_url";
    /**
     * Callers must start this activity through the Intent built here, because onCreate reads the
     * image string back under the same private extra key.
     */
    public static Intent newIntent(Context packageContext, String imgBase64){
        Intent intent = new Intent(packageContext, FullScreenActivity.class);
        intent.putExtra(EXTRA_IMG_URL, imgBase64);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        FragmentManager fm = getSupportFragmentManager();

        // Only the Intent itself is checked, and getStringExtra returns null when the extra is
        // absent, so a missing image string reaches newInstance as null.
        if (getIntent() != null){
            FullScreenImage fullScreenImage = FullScreenImage.newInstance(getIntent().getStringExtra(EXTRA_IMG_URL));
            fm.beginTransaction()
                    .add(R.id.fragment_container_activity_full_screen, fullScreenImage)
                    .commit();
        }else {
            finish();
        }
    }
}
