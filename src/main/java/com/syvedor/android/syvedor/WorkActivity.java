/*
 * Shows one task in a two-page pager, with the task's details on one page and its comments on the
 * other, inside a screen with a navigation drawer. The list-name extra picks which in-memory store
 * the task is read from, and building either page sets the action bar title to the task number
 * found in that store; the title is saved across recreation. Drawer choices are queued on a custom
 * toggle and run only after the drawer settles, and most of them open another screen and finish
 * this one. Back closes the drawer first, then returns from comments to details, and only then
 * leaves and clears the single-task and image stores.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.WorkCommentsFragment;
import com.syvedor.android.syvedor.fragments.WorkFragment;
import com.syvedor.android.syvedor.noDisplayMethods.CategoryWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.UUID;

public class WorkActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "WorkActivity";
    /**
     * Fragment tag for the sign-in dialog, which each drawer action that needs a logged-in user
     * shows when no user id is stored.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    /**
     * Intent extra keys: newIntent writes them and onCreate reads them back, so both sides must
     * use these same constants.
     */
    private static final String EXTRA_WORK_ID =
            "package com.Syvedor.android.Syvedor.work_id";
    private static final String EXTRA_STRING_WORK_ID =
            "package com.Syvedor.android.Syvedor.work_string_id";
    private static final String EXTRA_WHAT_LIST =
            "package com.Syvedor.android.Syvedor.whatList";
    /**
     * Bundle key for the action bar title; onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    private static final String KEY_TITLE = "WorkActivity_title";

    /**
     * Null when the activity was started through the overload without an id; of the list names,
     * only "SingleWork" takes its task from a store without reading this field.
     */
    private UUID workId;
    /**
     * Names the store the task is looked up in: "SingleWork", "allWork", "categoryWork",
     * "myWorkCustomer" or "myWorkExecutor". Any other value matches no case and leaves the default
     * title. It must not be null, because getWork and getComments call equals on it.
     */
    private String whatList;
    /**
     * Kept so onBackPressed can read the current page and step back from comments to details.
     */
    private ViewPager mViewPager;
    private int currentPage = 0;
    /**
     * Holds the queued drawer action. It is only assigned at the end of onCreate, so drawer
     * navigation depends on that last setup step having run.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;

    /**
     * Opens a task by its UUID within the named list. For example, "allWork" with the task's UUID
     * makes the pages look the task up in WorkLab.
     */
    public static Intent newIntent(Context packageContext, UUID workId, String whatList) {
        Intent intent = new Intent(packageContext, WorkActivity.class);
        intent.putExtra(EXTRA_WORK_ID, workId);
        intent.putExtra(EXTRA_WHAT_LIST, whatList);
        return intent;
    }

    /**
     * Opens the screen without a task id, so workId is null in onCreate; only the "SingleWork"
     * branch reads its task without using workId.
     */
    public static Intent newIntent(Context packageContext, String whatList) {
        Intent intent = new Intent(packageContext, WorkActivity.class);
        intent.putExtra(EXTRA_WHAT_LIST, whatList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twopane_work);

        // All setup shares one try block. If any step throws, the exception is printed instead of
        // crashing the activity, and every step after it is skipped.
        try {
            // Both extras are read with getSerializableExtra. The list name can be read this way
            // because String is Serializable, and a missing extra yields null.
            workId = (UUID) getIntent().getSerializableExtra(EXTRA_WORK_ID);
            whatList = (String) getIntent().getSerializableExtra(EXTRA_WHAT_LIST);
            // The pager builds its pages lazily through getItem, and those calls also set the
            // title. That is why getWork and getComments check for a null action bar.
            WorkPagerAdapter pagerAdapter = new WorkPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.work_app_bar_view_pager);
            mViewPager.setAdapter(pagerAdapter);

            TabLayout mTabs = (TabLayout) findViewById(R.id.work_app_bar_tab_layout);
            TabLayout.Tab oneTab = mTabs.newTab();
            oneTab.setIcon(R.drawable.ic_ab_done);
            mTabs.addTab(oneTab);
            oneTab = mTabs.newTab();
            oneTab.setIcon(R.drawable.ic_announcement_white_24dp);
            mTabs.addTab(oneTab);
            mTabs.setTabGravity(TabLayout.GRAVITY_FILL);
            // Links the tab row to the pager so a tab tap changes the page and a swipe moves the
            // selection; the tab labels come from the adapter's getPageTitle.
            mTabs.setupWithViewPager(mViewPager);

            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_activity_work);

            Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar_activity_work);
            setSupportActionBar(myToolbar);
            // Default title, shown until a page replaces it with the task number or a restored
            // title overrides it.
            getSupportActionBar().setTitle("Мои задания");
            // Pages the pager restores after a rotation are not built by getItem, so the task
            // title they set comes back from the saved state.
            if (savedInstanceState != null)
                getSupportActionBar().setTitle(savedInstanceState.getCharSequence(KEY_TITLE));
            // A plain toggle draws the drawer icon on the toolbar, and syncState matches the icon
            // to the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, mDrawerLayout, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_activity_work);
            navigationView.setNavigationItemSelectedListener(WorkActivity.this);

            // The header avatar is only filled in and made clickable when a user id is stored;
            // otherwise it keeps whatever the layout gives it.
            View hView =  navigationView.getHeaderView(0);
            CircleImageView userImage = (CircleImageView) hView.findViewById(R.id.activity_main_menu_image);
            if (SyvedorShareds.getUserId(this) != null) {
                userImage.setImageBitmap(SyvedorFiles.getSmallAvatar(this));
                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the drawer, opens the profile of the stored user (the id is read
                        // again at tap time) and finishes this screen.
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent intent = ProfileActivity.newIntent(WorkActivity.this,
                                SyvedorShareds.getUserId(WorkActivity.this));
                        startActivity(intent);
                        finish();
                    }
                });
            }

            // The smooth toggle is registered last and kept in mDrawerToggle. Its idle callback is
            // what runs the actions that onNavigationItemSelected queues.
            mDrawerLayout.addDrawerListener(
                    mDrawerToggle = new SmoothActionBarDrawerToggle(
                            this,
                            mDrawerLayout,
                            myToolbar,
                            R.string.navigation_drawer_open,
                            R.string.navigation_drawer_close));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter with a fixed count of two. Position 0 is the task details, position 1 is its
     * comments, and any other position gives null.
     */
    private class WorkPagerAdapter extends FragmentStatePagerAdapter {

        public WorkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return super.isViewFromObject(arg0, arg1);
        }

        @Override
        public Fragment getItem(int pos) {

            if (pos == 0) {
                return getWork();
            } else if (pos == 1) {
                return getComments();
            }

            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Информация";
            else if (position == 1)
                return "Комментарии";

            return null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Read once, when the item is picked. A null id means no one is logged in, and the guarded
        // cases then show the sign-in dialog instead of navigating.
        final String userId = SyvedorShareds.getUserId(WorkActivity.this);

        switch(item.getItemId()) {
            // Bookmarks is opened without finishing this activity, so pressing back there returns
            // to this task; the other destinations finish it.
            case R.id.my_bookmarks:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(WorkActivity.this, MyBookmarksActivity.class);
                            WorkActivity.this.startActivity(intent);
                        } else {
                            FragmentManager manager = WorkActivity.this.getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            case R.id.my_dialogs:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(WorkActivity.this, MyDialogsActivity.class);
                            WorkActivity.this.startActivity(intent);
                            WorkActivity.this.finish();
                        } else {
                            FragmentManager manager = WorkActivity.this.getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            // The profile case checks the captured id but passes a freshly read one to
            // ProfileActivity.
            case R.id.my_profile:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = ProfileActivity.newIntent(WorkActivity.this,
                                    SyvedorShareds.getUserId(WorkActivity.this));
                            WorkActivity.this.startActivity(intent);
                            WorkActivity.this.finish();
                        } else {
                            FragmentManager manager = WorkActivity.this.getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            // Settings, the task list, both searches, help and sharing need no login; help and
            // sharing need a network connection instead.
            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WorkActivity.this, SettingsActivity.class);
                        WorkActivity.this.startActivity(intent);
                        WorkActivity.this.finish();
                    }
                });

                break;
            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WorkActivity.this, MyWorkListActivity.class);
                        WorkActivity.this.startActivity(intent);
                        WorkActivity.this.finish();
                    }
                });

                break;
            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(WorkActivity.this, EmployerActivity.class);
                            WorkActivity.this.startActivity(intent);
                            WorkActivity.this.finish();
                        } else {
                            FragmentManager manager = WorkActivity.this.getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            case R.id.search_executors:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WorkActivity.this, ExecutorSearchActivity.class);
                        WorkActivity.this.startActivity(intent);
                        WorkActivity.this.finish();
                    }
                });

                break;
            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WorkActivity.this, WorkSearchActivity.class);
                        WorkActivity.this.startActivity(intent);
                        WorkActivity.this.finish();
                    }
                });

                break;
            // Without a connection only a short toast is shown; the activity stays open and
            // nothing else happens.
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if(Syvedor.isNetworkAvailableAndConnected(WorkActivity.this)) {
                            Intent intent = new Intent(WorkActivity.this, FAQActivity.class);
                            WorkActivity.this.startActivity(intent);
                            WorkActivity.this.finish();
                        } else Toast.makeText(WorkActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if(Syvedor.isNetworkAvailableAndConnected(WorkActivity.this))
                            shareMessage();
                        else Toast.makeText(WorkActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case R.id.write_to_admin:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(WorkActivity.this, DeveloperChatActivity.class);
                            WorkActivity.this.startActivity(intent);
                            WorkActivity.this.finish();
                        } else {
                            FragmentManager manager = WorkActivity.this.getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            // Unknown item ids queue nothing, but the drawer is still closed below.
            default:
                break;
        }

        // Closing the drawer here is what later brings it to idle and runs the queued Runnable.
        // Returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_work);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the details page and, as a side effect, titles the action bar with the task's display
     * number. For "SingleWork" the task comes from SingleWorkLab and the fragment receives only
     * the list name. Otherwise the number is looked up by workId in the store the list name
     * selects, and the fragment receives both values.
     */
    private Fragment getWork() {

        Log.d(TAG, whatList);

        // May be null, so each setTitle below is guarded.
        ActionBar ab = getSupportActionBar();
        if (whatList.equals("SingleWork")) {
            Log.e(TAG, "SingleWork");
            // Assumes SingleWorkLab already holds a task. getWork() is dereferenced directly,
            // outside any try block.
            String workIdString = SingleWorkLab.get().getWork().getWorkId();
            if (ab != null) {
                ab.setTitle("Задание №" + workIdString);
            }

            return WorkFragment.newInstance(whatList);
        } else {
            // A failed lookup is printed and skipped. The fragment is still created, and the title
            // stays as it was.
            try {
                switch (whatList) {
                    // Example: for "allWork", if WorkLab returns "42" for this workId, the title
                    // becomes the task prefix followed by 42.
                    case "allWork": {
                        String workIdString = WorkLab.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "categoryWork": {
                        String workIdString = CategoryWorkLab.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "myWorkCustomer": {
                        String workIdString = MyWorkLabCustomer.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "myWorkExecutor": {
                        String workIdString = MyWorkLabExecutor.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return WorkFragment.newInstance(workId, whatList);
        }
    }

    /**
     * Does the same steps as getWork, including the same title update, but returns the comments
     * page. The two lookups should be kept in step when either one changes.
     */
    private Fragment getComments() {

        Log.d(TAG, whatList);

        ActionBar ab = getSupportActionBar();
        if (whatList.equals("SingleWork")) {
            Log.e(TAG, "SingleWork");
            String workIdString = SingleWorkLab.get().getWork().getWorkId();
            if (ab != null) {
                ab.setTitle("Задание №" + workIdString);
            }
            return WorkCommentsFragment.newInstance(whatList);
        } else {
            // As in getWork, a lookup failure only skips the title update; the comments fragment
            // is still returned.
            try {
                switch (whatList) {
                    case "allWork": {
                        String workIdString = WorkLab.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "categoryWork": {
                        String workIdString = CategoryWorkLab.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "myWorkCustomer": {
                        String workIdString = MyWorkLabCustomer.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                    case "myWorkExecutor": {
                        String workIdString = MyWorkLabExecutor.get().getWorkId(workId);
                        if (ab != null) {
                            ab.setTitle("Задание №" + workIdString);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return WorkCommentsFragment.newInstance(workId, whatList);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(KEY_TITLE, getSupportActionBar().getTitle());
    }

    @Override
    public void onBackPressed() {
        int position = mViewPager.getCurrentItem();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_work);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (position == 1) {
            mViewPager.setCurrentItem(0);
        } else {
            // The shared single-task and image stores are cleared only on this exit. Leaving
            // through a drawer destination finishes the activity without clearing them.
            super.onBackPressed();
            WorkImgLab.clearWorkImgLab();
            SingleWorkLab.clearSingleWorkLab();
        }
    }

    /**
     * A drawer toggle that defers one queued action until the drawer stops moving. This way a new
     * screen starts after the close animation rather than during it.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {
        /**
         * At most one pending action is held; a later call to runWhenIdle overwrites it.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout mDrawerLayout,
                                    Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, mDrawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu each time the drawer opens, and again each time it closes.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);

            // Fires on the first idle state after an action is queued. In
            // onNavigationItemSelected, that idle state follows the close started there. Clearing
            // the field afterwards makes the action run only once.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Only stores the action. Nothing runs until the drawer next reports idle, so the caller
         * must also set the drawer moving, as onNavigationItemSelected does by closing it.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    /**
     * Shares a fixed promotional text as plain text through the system chooser, which lets the
     * user pick the target app. The network check is done by the caller.
     */
    private void shareMessage() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT,
                "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. 📎" +
                        "\nУ нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое." +
                        "\nВы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека." +
                        "\nС другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0" +
                        "\n" +
                        "\nОсобенности приложения:" +
                        "\n\uD83D\uDCCC понятный и удобный интерфейс" +
                        "\n\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем" +
                        "\n\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение" +
                        "\n\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление" +
                        "\n" +
                        "\nЭто краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!" +
                        "\nВ приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!" +
                        "" +
                        "\n" +
                        "\nhttps://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        // The chooser is always shown, with this title, instead of a remembered default app.
        startActivity(Intent.createChooser(i, "Поделиться с друзьями"));
    }
}
