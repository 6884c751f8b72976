/*
 * Shows the images returned by PortfolioImgLab.getImages in a full-screen ViewPager, one
 * PortfolioFullImage page per item, looked up by the item's UUID. The caller picks the first page
 * by passing a position through newIntent. onCreate sets up the system UI flags and the adapter,
 * and then moves the pager to that page.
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
import android.view.View;

import com.syvedor.android.syvedor.fragments.PortfolioFullImage;
import com.syvedor.android.syvedor.noDisplayMethods.ImageItem;
import com.syvedor.android.syvedor.noDisplayMethods.PortfolioImgLab;

import java.util.List;
import java.util.UUID;

public class PortfolioPagerActivity extends AppCompatActivity{

    private static final String TAG = "PortfolioPagerActivity";

    private static final String EXTRA_ITEM_POSITION = "PortfolioPagerActivity.item_position";
    private static final String EXTRA_IMG = "what_img";

    private List<String> bitmapList;
    private List<ImageItem> mImgItems;
    private int size;
    private boolean isAvatar;

    /**
     * The position is an index into the list from PortfolioImgLab.getImages, so it must agree with
     * the order of that list.
     */
    public static Intent newIntent(Context packageContext, int position){
        Intent intent = new Intent(packageContext, PortfolioPagerActivity.class);
        intent.putExtra(EXTRA_ITEM_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_portfolio_pager);

        ViewPager viewPager = (ViewPager)findViewById(R.id.activity_portfolio_pager_view_pager);

        // If getImages or any later step throws, the stack trace is printed and the rest of the
        // block is skipped, so the pager may be left without an adapter.
        try{
            mImgItems = PortfolioImgLab.getImages();
            isAvatar = false;

            // A missing extra defaults to 0, the first image.
            int startPosition = getIntent().getIntExtra(EXTRA_ITEM_POSITION, 0);

            fullScreen();
            FragmentManager fragmentManager = getSupportFragmentManager();

            viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // The pager only asks for positions from 0 to getCount() - 1, so get(position)
                    // stays inside the list.
                    ImageItem item = mImgItems.get(position);
                    UUID imageId = item.getId();
                    return PortfolioFullImage.newInstance(imageId);
                }

                @Override
                public int getCount() {
                    // The size is read from the same list on each call, so the page count follows
                    // that list object.
                    return mImgItems.size();
                }
            });

            // This must come after setAdapter, because ViewPager needs an adapter to move to a
            // page. A position past the end is clamped to the last page.
            viewPager.setCurrentItem(startPosition);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each flag is toggled with XOR, not set, so calling this twice restores the original flags.
     * Each flag is only touched on the API level that introduced it.
     */
    public void fullScreen(){
        // Starts from the current flags so that bits this method does not touch are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // убираем навигейшн бар
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN; // убираем штатный тулбар наверху
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // переключаем липкий режим погружения
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

}
