/*
 * Shows the user's bookmarks in two swipeable tabs, one for tasks and one for users, under a
 * toolbar with a navigation drawer that opens the app's other screens. The inner pager adapter
 * makes one fragment per tab, and the TabLayout takes its tabs and titles from that pager. A
 * drawer item is not acted on at once: the handler hands a Runnable to SmoothActionBarDrawerToggle
 * and then closes the drawer, and the toggle runs it when the drawer settles into the idle state.
 * Items that need a signed-in user check the stored user id and show an authorization dialog when
 * there is none.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.ExecutorsBookmarksFragment;
import com.syvedor.android.syvedor.fragments.WorkBookmarksFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyBookmarksActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragment-manager tag for every authorization dialog shown from the drawer handler.
     */
    private final static String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    /**
     * Holds the pending drawer action between onNavigationItemSelected and the drawer's next idle
     * state, so it must be set in onCreate before any drawer item can be picked.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookmarks);

        // getCount is fixed at two, so the pager only ever asks for positions 0 and 1.
        MyBookmarksPagerAdapter mMyBookmarksPagerAdapter = new MyBookmarksPagerAdapter(getSupportFragmentManager());

        ViewPager mViewPager = findViewById(R.id.my_bookmarks_list_app_bar_view_pager);
        mViewPager.setAdapter(mMyBookmarksPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.my_bookmarks_list_app_bar_tab_layout);
        // Tabs and their titles come from the adapter's getPageTitle, and a tap on a tab switches
        // the pager page.
        tabLayout.setupWithViewPager(mViewPager);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout_activity_my_bookmarks);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_my_bookmarks);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Мои закладки");


        // This toggle syncs the hamburger icon with the drawer; the SmoothActionBarDrawerToggle
        // added below is a second listener on the same drawer and is the one that runs the
        // deferred navigation actions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view_activity_my_bookmarks);

        navigationView.setNavigationItemSelectedListener(this);

        // Header index 0 is the header inflated from the NavigationView layout.
        View header = navigationView.getHeaderView(0);

        //это аватарка на навигационной панели
        CircleImageView avatarImageView = header.findViewById(R.id.activity_main_menu_image);
        // Without a stored user id the avatar keeps its layout image and gets no click listener.
        if (SyvedorShareds.getUserId(MyBookmarksActivity.this) != null) {
            avatarImageView.setImageBitmap(SyvedorFiles.getSmallAvatar(MyBookmarksActivity.this));
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(GravityCompat.START);
                    // The user id is read again here rather than captured, so it reflects the
                    // stored value at the moment of the tap.
                    Intent intent = ProfileActivity.newIntent(MyBookmarksActivity.this, SyvedorShareds.getUserId(MyBookmarksActivity.this));
                    startActivity(intent);
                    // Finishing keeps a single screen of this kind on the back stack; pressing
                    // back in the profile will not return here.
                    finish();

                }
            });
        }

        // Added as a DrawerListener right after construction, so its onDrawerStateChanged sees
        // every drawer state change and can run the action stored by runWhenIdle.
        mDrawerToggle = new SmoothActionBarDrawerToggle(
                this,                  /* host Activity */
                drawer,         /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        drawer.addDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle view item clicks here.
        final int id = item.getItemId();

        // Read once per selection and captured by the Runnables below, so a sign-in that happens
        // while the drawer is closing is not seen by this selection.
        final String userId = SyvedorShareds.getUserId(MyBookmarksActivity.this);

        switch (id) {


            case R.id.my_profile:
                // Each branch only stores a Runnable; it runs after closeDrawer at the end of this
                // method brings the drawer to STATE_IDLE, which keeps the screen change from
                // interrupting the close animation.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // No stored user id means not signed in, so the authorization dialog is
                        // shown and this activity stays open.
                        if (userId == null) {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        } else {
                            Intent intent = ProfileActivity.newIntent(MyBookmarksActivity.this, SyvedorShareds.getUserId(MyBookmarksActivity.this));
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // Only one Runnable is held at a time, so a second selection before the drawer
                // goes idle replaces the first.
                break;

            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId == null) {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        } else {
                            Intent intent = new Intent(MyBookmarksActivity.this, EmployerActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                break;

            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyBookmarksActivity.this, MyWorkListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case R.id.my_dialogs:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId == null) {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        } else {
                            Intent intent = new Intent(MyBookmarksActivity.this, MyDialogsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                break;

            case R.id.my_bookmarks:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Selecting the current screen starts a fresh copy of this activity and
                        // finishes this one, which rebuilds both bookmark tabs.
                        Intent intent = new Intent(MyBookmarksActivity.this, MyBookmarksActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyBookmarksActivity.this, WorkSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case R.id.search_executors:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyBookmarksActivity.this, ExecutorSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike most other items, FAQ and sharing do not call finish(), so this
                        // screen stays beneath them; without a connection only a short toast is
                        // shown.
                        if (Syvedor.isNetworkAvailableAndConnected(MyBookmarksActivity.this)) {
                            Intent intent = new Intent(MyBookmarksActivity.this, FAQActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MyBookmarksActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case R.id.write_to_admin:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId == null) {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        } else {
                            Intent intent = new Intent(MyBookmarksActivity.this, DeveloperChatActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                break;

            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyBookmarksActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(MyBookmarksActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(MyBookmarksActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

        // Closing the drawer is what moves it through settling to STATE_IDLE and so fires the
        // Runnable stored above; an id that matches no case just closes the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_activity_my_bookmarks);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled by this listener.
        return true;
    }

    /**
     * Builds a plain-text ACTION_SEND intent with a fixed promotional text and lets the user pick
     * the receiving app through a chooser.
     */
    private void shareMessage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // задаем тип данных
        intent.setType("text/plain");
        String shareBody =
                "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE" + "\n" +
                        "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое." + "\n" +
                        "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека." + "\n" +
                        "С другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0" + "\n\n" +
                        "Особенности приложения:" + "\n" +
                        "\uD83D\uDCCC понятный и удобный интерфейс" + "\n" +
                        "\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем" + "\n" +
                        "\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение" + "\n" +
                        "\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление" + "\n\n" +
                        "Это краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!" + "\n" +
                        "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!" + "\n\n" +
                        "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser shows the app picker each time instead of reusing a default sharing app.
        startActivity(Intent.createChooser(intent, "Поделиться с друзьями"));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_activity_my_bookmarks);
        // Back first closes an open drawer; only a second press with the drawer shut reaches the
        // default handling, which ends the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps page 0 to the task bookmarks and page 1 to the user bookmarks; being a
     * FragmentStatePagerAdapter, pages that leave the pager's retained range are destroyed and
     * their saved state kept, so getItem may be called again for the same position.
     */
    private class MyBookmarksPagerAdapter extends FragmentStatePagerAdapter {

        public MyBookmarksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 yields null, which getCount keeps from happening.
            Fragment fragment = null;
            if (position == 0) {
                fragment = new WorkBookmarksFragment();
            }
            if (position == 1) {
                fragment = new ExecutorsBookmarksFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the branches in getItem and getPageTitle, since each
            // supported position needs both a fragment and a title.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // As in getItem, positions outside 0 and 1 give a null title.
            String title = null;

            if (position == 0) {
                title = "Задания";
            }
            if (position == 1) {
                title = "Пользователи";
            }

            return title;
        }
    }

    /**
     * Extends the standard drawer toggle with a one-shot deferred action that runs the first time
     * the drawer reaches STATE_IDLE after runWhenIdle stores it.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Null when nothing is pending; cleared after it runs so each stored action fires at most
         * once.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                           Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);

        }

        /**
         * Called whenever a drawer is opened and settled in an open state.
         *
         * @param drawerView The drawer view that was opened
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Asks the activity to rebuild its options menu whenever the drawer settles open.
            invalidateOptionsMenu();
        }

        /**
         * Called whenever a drawer is closed and settled in a closed state.
         *
         * @param drawerView The drawer view that was closed
         */
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Same menu rebuild when the drawer settles closed.
            invalidateOptionsMenu();
        }

        /**
         * Called when the drawer motion state changes. The new state will
         * be one of {@link DrawerLayout#STATE_IDLE}, {@link DrawerLayout#STATE_DRAGGING} or
         * {@link DrawerLayout#STATE_SETTLING}.
         *
         * @param newState The new drawer motion state
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // The action waits for STATE_IDLE rather than onDrawerClosed; for example, tapping an
            // item gives closeDrawer, then STATE_SETTLING, then STATE_IDLE, and only that last
            // change runs it.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                // Cleared after running so a later idle state, such as after the user drags the
                // drawer, does not repeat the navigation.
                runnable = null;
            }
        }

        /**
         * Overwrites any action still pending; nothing runs until the drawer next reports
         * STATE_IDLE.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

}
