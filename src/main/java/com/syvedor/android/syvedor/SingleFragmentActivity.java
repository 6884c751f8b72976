/*
 * Provides a base activity that hosts one fragment, supplied by a subclass, inside a layout with a
 * toolbar and a navigation drawer. onCreate inflates the layout and adds the fragment only if the
 * container is empty. It then wires two drawer listeners and, when a user id is stored, shows the
 * avatar in the drawer header. Selecting a drawer item queues a one-shot action on the smoothing
 * toggle and then closes the drawer; the action runs once the drawer reports the idle state.
 * Several actions need a stored user id and otherwise show the authorization dialog, and most
 * actions that start another screen finish this activity.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class SingleFragmentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag under which each show call adds the authorization dialog to the fragment manager.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    /**
     * Second drawer listener; it holds at most one pending action, queued by
     * onNavigationItemSelected and run when the drawer becomes idle. It is assigned near the end
     * of onCreate, so it stays null if an earlier setup step throws.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;

    /**
     * Set only when onCreate creates a new fragment; when the fragment manager restored an
     * existing one, this stays null.
     */
    Fragment mFragment;

    /**
     * Subclasses may return another layout, which must still contain the drawer, toolbar,
     * navigation view and fragment container ids looked up in onCreate.
     */
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    /**
     * Called only when the container holds no fragment, so it runs on first creation but not when
     * the fragment manager restores the fragment after recreation.
     */
    protected abstract Fragment createFragment();

    /**
     * Returns the field set in onCreate, which is null after a restore because createFragment was
     * not called then.
     */
    protected Fragment retrunFragment(){
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and printed, so the activity stays open with
        // whatever part of the setup had completed.
        try {
            super.onCreate(savedInstanceState);

            setContentView(getLayoutResId());

            FragmentManager fm = getSupportFragmentManager();
            // After a configuration change the fragment manager has already put the restored
            // fragment in the container; adding another here would stack a second copy.
            Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
            if (fragment == null) {
                fragment = createFragment();
                mFragment=fragment;
                fm.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }

            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_fragment);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_fragment);
            setSupportActionBar(toolbar);

            // This toggle links the toolbar to the drawer and hides the soft keyboard each time
            // the drawer finishes opening, so a focused input field behind it does not keep the
            // keyboard up.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    hideKeyboard(drawerView, SingleFragmentActivity.this);
                }
            };
            drawer.addDrawerListener(toggle);
            // Aligns the toolbar icon with the drawer's current open or closed state.
            toggle.syncState();

            //set listener for the navigation view
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_activity_fragment);
            navigationView.setNavigationItemSelectedListener(this);

            // Index 0 is the first header view of the navigation view, which holds the avatar
            // image.
            View headerView = navigationView.getHeaderView(0);
            CircleImageView mImage = (CircleImageView) headerView.findViewById(R.id.activity_main_menu_image);

            //set avatar image to navigation view
            if (SyvedorShareds.getUserId(this) != null) {
                // The header gets the small avatar and a click handler only when a user id is
                // stored; otherwise the image keeps its layout default.
                mImage.setImageBitmap(SyvedorFiles.getSmallAvatar(this));
                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawer.closeDrawer(GravityCompat.START);
                        // The id is read again at click time rather than reusing the value from
                        // setup, so the profile opens only if an id is still stored then.
                        if (SyvedorShareds.getUserId(SingleFragmentActivity.this) != null) {
                            Intent intent = ProfileActivity.newIntent(SingleFragmentActivity.this, SyvedorShareds.getUserId(SingleFragmentActivity.this));
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            // Registered as a second drawer listener, used for refreshing the options menu and for
            // running the action queued by onNavigationItemSelected.
            mDrawerToggle = new SmoothActionBarDrawerToggle(
                    this,                  // host Activity
                    drawer,                  // DrawerLayout object
                    toolbar,
                    R.string.navigation_drawer_open,  // "open drawer" description for accessibility
                    R.string.navigation_drawer_close  // "close drawer" description for accessibility
            );
            drawer.addDrawerListener(mDrawerToggle);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The user id is captured once, when the item is selected; the queued actions test this
        // value even though they run later, after the drawer closes.
        final String uId = SyvedorShareds.getUserId(this);

        // Each case only queues its action. An id not listed queues nothing, and in every case the
        // drawer is closed and true is returned, so the item is shown as selected.
        switch (item.getItemId()) {
            case (R.id.post_work): {
                // runWhenIdle replaces any action still pending, so only the latest selection
                // runs.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (uId != null) {
                            //if user is authorized
                            Intent intent = new Intent(SingleFragmentActivity.this, EmployerActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Without a stored id, the authorization dialog is shown and this
                            // activity stays open.
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            // Work search, executor search, my work and settings open without any user-id check.
            case (R.id.search_work): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SingleFragmentActivity.this, WorkSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case (R.id.search_executors): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SingleFragmentActivity.this, ExecutorSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case (R.id.my_profile): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (uId != null) {
                            // The profile intent is built from a fresh read of the stored id,
                            // while the branch itself tests the captured uId.
                            Intent intent = ProfileActivity.newIntent(SingleFragmentActivity.this, SyvedorShareds.getUserId(SingleFragmentActivity.this));
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case (R.id.my_work): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SingleFragmentActivity.this, MyWorkListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case (R.id.my_dialogs): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (uId != null) {
                            Intent intent = new Intent(SingleFragmentActivity.this, MyDialogsActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case (R.id.my_bookmarks): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (uId != null) {
                            // Unlike the other screens, bookmarks opens without finishing this
                            // activity, so Back returns here.
                            Intent intent = new Intent(SingleFragmentActivity.this, MyBookmarksActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case (R.id.write_to_admin): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (uId != null) {
                            Intent intent = new Intent(SingleFragmentActivity.this, DeveloperChatActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case (R.id.share_app_post): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Sharing needs a network connection; without one, a short toast is shown
                        // instead of the chooser.
                        if (Syvedor.isNetworkAvailableAndConnected(SingleFragmentActivity.this))
                            shareMessage();
                        else
                            Toast.makeText(SingleFragmentActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case (R.id.my_settings): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(SingleFragmentActivity.this, SettingsActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                });
                break;
            }
            case (R.id.faq_help): {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // The FAQ screen also needs a network connection; otherwise the same toast
                        // is shown and this activity stays open.
                        if (Syvedor.isNetworkAvailableAndConnected(SingleFragmentActivity.this)) {
                            Intent mIntent = new Intent(SingleFragmentActivity.this, FAQActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Toast.makeText(SingleFragmentActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            }
        }

        // Closing the drawer takes it through settling to the idle state, and that transition runs
        // the action queued above in SmoothActionBarDrawerToggle.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_fragment);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_fragment);
            // Back first closes an open drawer; only when the drawer is closed does the default
            // back handling run.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Drawer toggle that defers one action until the drawer stops moving, so the action starts
     * after the close animation rather than during it.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Pending action; null means nothing is queued.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Asks the activity to rebuild its options menu after the drawer opens; the close
            // callback below does the same.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);

            // The action runs only on a transition to STATE_IDLE and is then cleared, so it runs
            // once; dragging and settling states leave it pending.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Stores the action without running it; a second call before the drawer goes idle
         * overwrites the first.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    public static void hideKeyboard(View view, Activity activity) {
        // With a null view, the window's focused view supplies the token. If nothing has focus, or
        // the input method service is unavailable, the method does nothing.
        if (view == null) view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends fixed promotional text through a plain-text ACTION_SEND chooser, letting the user pick
     * the receiving app; this activity stays open.
     */
    private void shareMessage() {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0\n\n" +
                "Особенности приложения:\n" +
                "\uD83D\uDCCC понятный и удобный интерфейс\n" +
                "\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем\n" +
                "\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление\n\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!\n\n" +
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        // Wrapping the intent in a chooser shows the app picker with this title each time instead
        // of a remembered default.
        startActivity(Intent.createChooser(textIntent, "Поделиться с друзьями"));
    }
}
