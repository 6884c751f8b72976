/*
 * Shows a tabbed pager holding an FAQFragment page and an AboutAppFragment page under a toolbar
 * with a side navigation drawer, and sends drawer menu picks to other screens. onCreate wires the
 * pager, tabs, toolbar, two drawer toggles and the header avatar. onNavigationItemSelected does
 * not navigate at once: it hands each action to the SmoothActionBarDrawerToggle and then closes
 * the drawer, and the toggle runs the action when the drawer settles into the idle state. Items
 * that need a signed-in user check the stored user id and show an authorization dialog when it is
 * null.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AboutAppFragment;
import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.FAQFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

public class FAQActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag given to every authorization dialog shown from the drawer, so each one is registered in
     * the fragment manager under the same name.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    /**
     * Holds the pending drawer action; it is assigned at the end of onCreate, and
     * onNavigationItemSelected dereferences it, so menu selections rely on onCreate having
     * finished.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        // FragmentStatePagerAdapter keeps saved state for pages that scroll out of view instead of
        // keeping their fragments, and it is bound to the support fragment manager so the pages
        // survive recreation.
        FAQPagerAdapter pagerAdapter = new FAQPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.faq_app_bar_view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.faq_app_bar_tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // pager must already have its adapter, as set above.
        tabLayout.setupWithViewPager(viewPager);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_faq);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_faq);
        // getSupportActionBar on the next line returns the bar created from this toolbar, so the
        // title can only be set after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("\u041c\u043e\u0438 \u0437\u0430\u0434\u0430\u043D\u0438\u044F");

        // This toggle draws the drawer icon in the toolbar, and syncState matches the icon to the
        // drawer's current open or closed state. The second toggle added below listens to the same
        // drawer, is never synced, and is used only to hold pending actions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view_activity_faq);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        CircleImageView circleImageView = headerLayout.findViewById(R.id.activity_main_menu_image);
        // The avatar image and its click handler are set only when a user id is stored; otherwise
        // the header image keeps its layout default and does nothing when tapped.
        if (SyvedorShareds.getUserId(this) != null) {
            circleImageView.setImageBitmap(SyvedorFiles.getSmallAvatar(this));
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle click of menu picture
                    drawer.closeDrawer(Gravity.START);
                    // The user id is read again at click time rather than taken from the check
                    // above, and this activity is finished so the profile screen replaces it.
                    Intent i = ProfileActivity.newIntent(FAQActivity.this, SyvedorShareds.getUserId(FAQActivity.this));
                    startActivity(i);
                    finish();
                }
            });
        }

        mDrawerToggle = new SmoothActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Read once per selection and captured by the runnables below, so they test the value as
        // it was when the item was tapped, even though they run later.
        final String userId = SyvedorShareds.getUserId(this);

        switch (id) {
            case R.id.my_profile:
                // Each case only queues work. The closeDrawer call at the end of this method moves
                // the drawer out of idle, and when the drawer settles the toggle runs the
                // runnable. Only one action is held, so a second tap before the drawer settles
                // replaces the first.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = ProfileActivity.newIntent(FAQActivity.this, SyvedorShareds.getUserId(FAQActivity.this));
                            startActivity(i);
                            finish();
                        } else {
                            // Without a user id a dialog is shown instead of navigating, and this
                            // activity is not finished, so the user stays on this screen.
                            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // This item needs no sign-in check, so the list screen opens for every
                        // user and this activity is finished.
                        Intent i = new Intent(FAQActivity.this, MyWorkListActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(FAQActivity.this, EmployerActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(FAQActivity.this, WorkSearchActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            case R.id.write_to_admin:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(FAQActivity.this, DeveloperChatActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Sharing is offered only with a connection; otherwise a short toast is
                        // shown and nothing else happens.
                        if (Syvedor.isNetworkAvailableAndConnected(FAQActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(FAQActivity.this, "\u0418\u043D\u0442\u0435\u0440\u043D\u0435\u0442 \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u0435 \u043E\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(FAQActivity.this, SettingsActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            case R.id.my_dialogs:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(FAQActivity.this, MyDialogsActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(FAQActivity.this)) {
                            // Starts a fresh instance of this same activity and finishes the
                            // current one, which reloads the screen once the network check passes.
                            Intent i = new Intent(FAQActivity.this, FAQActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(FAQActivity.this, "\u0418\u043D\u0442\u0435\u0440\u043D\u0435\u0442 \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u0435 \u043E\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

        // The drawer is closed for every item, including ids no case matches. Returning true marks
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_faq);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Handle share button click event in side navigation menu, method
     * calls Android Share option, Users will be able to share the app description through
     * available applications
     */
    private void shareMessage() {
        // ACTION_SEND with type text/plain offers the fixed description below to any app that
        // accepts plain text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. 📎\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.💰\n" +
                "\n" +
                "Особенности приложения:\n" +
                "📌 понятный и удобный интерфейс\n" +
                "📌 проработанная система коммуникации между заказчиком и исполнителем\n" +
                "📌 удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "📌 быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление\n" +
                "\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!\n" +
                "\n" +
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        // createChooser shows the app picker on every share instead of reusing a default app.
        startActivity(Intent.createChooser(shareIntent, "Поделиться с друзьями"));
    }

    /**
     * Serves exactly two pages. getItem and getPageTitle return null for any position other than 0
     * or 1, but getCount keeps the pager within that range.
     */
    private class FAQPagerAdapter extends FragmentStatePagerAdapter {

        public FAQPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Delegates unchanged to the base check.
            return super.isViewFromObject(view, object);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call; the state adapter calls this only when it has
            // no fragment for that position, so restored state is applied to the new instance.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new FAQFragment();
            }
            if (position == 1) {
                fragment = new AboutAppFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle; raising it without
            // adding cases would yield null fragments and titles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles feed the tabs created by setupWithViewPager in onCreate.
            String title = null;
            if (position == 0) {
                title = "\u041f\u043e\u043c\u043e\u0449\u044c";
            }
            if (position == 1) {
                title = "\u041f\u0440\u0430\u0432\u0438\u043b\u0430";
            }
            return title;
        }

    }

    /**
     * @see SmoothActionBarDrawerToggle#runWhenIdle(Runnable)
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * The single pending action; null means nothing is waiting. It is cleared after it runs,
         * so each queued action fires at most once.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int
                openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu whenever the drawer finishes opening or closing, so the
            // menu matches the drawer's state.
            FAQActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            FAQActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // Actions run only on a change to the idle state. For example, a tap on the settings
            // item stores a runnable while the drawer is open; closeDrawer moves the drawer into
            // settling, and the later change to idle runs the runnable and starts the settings
            // screen.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                // Cleared after running so later idle changes, such as the next open and close, do
                // not repeat the action.
                runnable = null;
            }
        }

        /**
         * Stores the runnable to run once the drawer settles into the idle state,
         * so the work does not interrupt the drawer animation.
         */
        public void runWhenIdle(Runnable runnable) {
            // Replaces any action still pending rather than queueing behind it.
            this.runnable = runnable;
        }
    }
}
