/*
 * Shows a user's ratings in two swipeable tabs. newIntent stores the user id in an Intent, and
 * onCreate reads it back into userId. onCreate then attaches a pager adapter to the ViewPager and
 * TabLayout and sets up a toolbar with an up button. The inner adapter builds each tab's
 * RatingListFragment from the tab position and the shared userId, so the id must be stored before
 * the adapter is attached.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syvedor.android.syvedor.fragments.RatingListFragment;

public class RatingListActivity extends AppCompatActivity {
    private static final String EXTRA_USER_ID_RATING = "com.syvedor.android.syvedor.rating_user_id";
    private String userId;

    /**
     * Callers start this screen with the returned Intent; the id travels under the private extra
     * key that onCreate reads.
     */
    public static Intent newIntent(Context packageContext, String userId) {
        Intent intent = new Intent(packageContext, RatingListActivity.class);
        intent.putExtra(EXTRA_USER_ID_RATING, userId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_list);
        try {
            // A String extra is Serializable, so reading it this way and casting back works; it is
            // set before the adapter below can request fragments.
            this.userId =  (String) getIntent().getSerializableExtra(EXTRA_USER_ID_RATING);

            FragmentStatePagerAdapter mPagerAdapter = new RatingListPagerAdapter(getSupportFragmentManager());
            ViewPager mViewPager = (ViewPager) findViewById(R.id.rating_list_app_bar_view_pager);
            mViewPager.setAdapter(mPagerAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.rating_list_app_bar_tab_layout);
            // Creates one tab per adapter page, labelled by getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_rating_list);
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle("Рейтинг");
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The up arrow enabled above arrives as android.R.id.home; finishing returns to the
            // previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // класс адаптера для табуляции просмотра
    class RatingListPagerAdapter extends FragmentStatePagerAdapter {
        public RatingListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 or 1 doubles as the tab kind passed to the fragment, together with the
            // outer activity's userId.
            return RatingListFragment.newInstance(position, userId);
        }

        @Override
        public int getCount() {
            // Kept in step with getPageTitle, which labels only positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return "Положительные";
            else if (position == 1) return "Отрицательные";
            else return null;
        }
    }
}
