/*
 * Shows a full-screen ViewPager of images and opens it on the page whose index was passed to
 * newIntent. The page count is read once from WorkImgLab.get().getSize(). Each page is a
 * FullScreenImage created from its own index written as a string. fullScreen changes the system UI
 * flags before the adapter is attached.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.syvedor.android.syvedor.fragments.FullScreenImage;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;

import java.util.List;

public class ImgPagerActivity extends AppCompatActivity {
    private static final String TAG = "ImgPagerActivity";
    private static final String EXTRA_IMG = "what_img";
    private static final String EXTRA_ITEM_POSITION = "ImgPagerActivity.item_position";

    private boolean isAvatar;
    /**
     * Read once in onCreate; getCount returns this cached value, so later changes to WorkImgLab do
     * not change the number of pages.
     */
    private int size;
    private List<String> bitmapList;

    public static Intent newIntent(Context packageContext, int position){
        Intent intent = new Intent(packageContext, ImgPagerActivity.class);
        intent.putExtra(EXTRA_ITEM_POSITION, position);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_pager);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_img_pager_view_pager);

        try {
            isAvatar = false;
            size = WorkImgLab.get().getSize();
            // Defaults to the first page when the intent carries no position.
            final int pos = getIntent().getIntExtra(EXTRA_ITEM_POSITION, 0);

            fullScreen();

            FragmentManager fm = getSupportFragmentManager();
            final FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    // Здесь возвращаем новый фрагмент, который будет отображать отдельно фото

                    String image = String.valueOf(position);
                    Log.e(TAG, image);

                    // The fragment gets the page index as text, not image data; for example,
                    // position 2 gives "2".
                    return FullScreenImage.newInstance(image);
                }

                @Override
                public int getCount() {
                    return size;
                }
            };

            viewPager.setAdapter(fragmentPagerAdapter);
            // Set after setAdapter, because the pager needs its adapter before it can move to a
            // page.
            viewPager.setCurrentItem(pos);
        }catch (Exception e){
            // Any failure here, for example from WorkImgLab, is only logged, and the screen is
            // left without an adapter.
            e.printStackTrace();
        }
    }

    //метод для скрытия виртуальных кнопок снизу экрана
    public void fullScreen(){
        // Starts from the current flags, so flags that other code has set are kept.
        int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int newVisibility = currentVisibility;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR toggles each flag rather than setting it: if HIDE_NAVIGATION is already on, this
            // call turns it off again.
            newVisibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newVisibility ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newVisibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newVisibility);
    }
}
