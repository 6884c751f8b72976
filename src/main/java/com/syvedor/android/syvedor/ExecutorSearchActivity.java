/*
 * Shows a list of executors in a fragment container, picking the list fragment from a location and
 * an optional category filter stored in shared preferences, and lets the user slide a
 * search-settings fragment over that list. onCreate reads the saved city, region and filter state
 * and posts the first list load. A click on the search bar toggles the settings panel; closing it
 * reloads the list through the same city-or-region decision. The static city id, region id and
 * category are shared with setCityId and setRegionId. Navigation drawer choices are deferred until
 * the drawer has finished closing.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syvedor.android.syvedor.Interfaces.OnClickableSet;
import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.ExecutorsListFragment;
import com.syvedor.android.syvedor.fragments.ExecutorsSearchNavigation;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;

/**
 * Main screen for the executor search, combining a drawer menu, a list fragment and a toggleable
 * search-settings fragment in one container.
 */
public class ExecutorSearchActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "ExecutorSearchActivity";
    /**
     * Second drawer toggle whose state callbacks run the action queued by onNavigationItemSelected
     * once the drawer reaches the idle state.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;
    private String mCityName;
    private String mCountryName;
    private String mRegionName;
    /**
     * Static, so setRegionId can change it without an activity reference; the value outlives this
     * instance and is read by later list loads.
     */
    private static String mRegionId;
    /**
     * Static for the same reason as mRegionId; a null value makes every load switch to region
     * mode.
     */
    private static String mCityId;
    private String mCountryId;
    private OnClickableSet onClickableSet;
    private Toolbar toolbar;
    /**
     * Holds whichever fragment transaction was started last; each method begins a new one before
     * using it, so it carries no state between calls.
     */
    private FragmentTransaction ft;
    private ExecutorsListFragment executorsListFragment;
    private double longitude;
    private double latitude;
    private String lng;
    private String lat;
    private static String cat1;
    /**
     * One search-settings fragment per activity; it is added to the container once and afterwards
     * only shown or hidden.
     */
    private ExecutorsSearchNavigation executorsSearchNavigation = new ExecutorsSearchNavigation();
    private String executorsList = "ExecutorsListFragment";
    private String executorsSearch = "ExecutorsSearchNavigation";
    private String address;
    /**
     * True while the search-settings panel is visible; read by the search bar listener, the posted
     * load runnables and onBackPressed to decide whether to hide the panel.
     */
    private boolean isSearchOpen = false;
    private View searchNavigation;
    /**
     * Static copy of the saved "executorsFilterActive" flag; when true the first load uses the
     * stored category.
     */
    private static boolean isFilterActive;
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executors_list);
        // Crash reporting is started before any view work so failures later in onCreate are
        // captured.
        Fabric.with(this, new Crashlytics());
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_executors_list_drawer_layout);
        this.toolbar = (Toolbar) findViewById(R.id.activity_executors_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Поиск специалистов");
        // This toggle only adds keyboard hiding when the drawer opens, so a field focused in the
        // search panel loses the soft keyboard under the menu.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard(drawerView, ExecutorSearchActivity.this);
            }
        };
        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state, for example
        // after a rotation.
        toggle.syncState();
        // Обработчик нажатий на выдвижном меню
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_executors_search);
        navigationView.setNavigationItemSelectedListener(this);
        View hView = navigationView.getHeaderView(0);
        // Аватарка пользователя
        CircleImageView userImage = (CircleImageView) hView.findViewById(R.id.activity_main_menu_image);
        // The avatar and its profile shortcut are set up only when a user id is stored; guests
        // keep the layout's default image with no click action.
        if (SyvedorShareds.getUserId(this) != null) {
            Bitmap bitmap = SyvedorFiles.getSmallAvatar(this);
            userImage.setImageBitmap(bitmap);
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer(Gravity.START);
                    String userId = SyvedorShareds.getUserId(ExecutorSearchActivity.this);
                    if (userId != null) {
                        // Opening the profile finishes this activity, so Back from the profile
                        // does not return here.
                        Intent i = ProfileActivity.newIntent(ExecutorSearchActivity.this, SyvedorShareds.getUserId(ExecutorSearchActivity.this));
                        startActivity(i);
                        finish();
                    }
                }
            });
        }

        // Registered after the first toggle; both receive drawer events, and this one drives
        // runWhenIdle.
        this.mDrawerToggle = new SmoothActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(this.mDrawerToggle);
        // Поисковая строка открывание/закрвание
        searchNavigation = findViewById(R.id.activity_executors_list_content_search_settings);
        // "PersonalAccount" preferences hold the last chosen location and filter for this screen.
        final SharedPreferences prefs = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
        // Signed-in users get only what they saved, so any value may be null; guests fall back to
        // fixed defaults for city, region and country names and ids, and mCountryId stays unset on
        // the guest path.
        if (SyvedorShareds.getUserId(this) != null) {
            isFilterActive = prefs.getBoolean("executorsFilterActive", false);
            mCityName = prefs.getString("executorsCityName", null);
            mCityId = prefs.getString("executorsCityId", null);
            mRegionId = prefs.getString("executorsRegionId", null);
            mRegionName = prefs.getString("executorsRegionName", null);
            mCountryName = prefs.getString("executorsCountryName", null);
            mCountryId = prefs.getString("executorsCountryId", null);
        } else {
            isFilterActive = prefs.getBoolean("executorsFilterActive", false);
            mCityName = prefs.getString("executorsCityName", "Москва");
            mCityId = prefs.getString("executorsCityId", "1");
            mRegionId = prefs.getString("executorsRegionId", "1053480");
            mRegionName = prefs.getString("executorsRegionName", "Московская область");
            mCountryName = prefs.getString("executorsCountryName", "Россия");
        }

        searchNavigation = findViewById(R.id.activity_executors_list_content_search_settings);
        searchNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("isSearchOpen", String.valueOf(isSearchOpen));
                // Закрываем фрагмент настройки учёта полей
                if (isSearchOpen) {
                    Log.e("onClick", "close");
                    SyvedorShareds.setRecycleClickable(ExecutorSearchActivity.this, true);
                    ExecutorsListFragment.setGoneBackground();
                    // Возвращаем предыдущий список
                    if (SyvedorShareds.getExecutorsCategoryFilter(ExecutorSearchActivity.this)) {
                        try {
                            cat1 = prefs.getString("category_executors_filter", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Region mode wins over the city; without a city id the code falls back to
                        // the region and stores region mode so later loads take the region path
                        // directly.
                        if (SyvedorShareds.getRegionModeExec(ExecutorSearchActivity.this)) {
                            // Фильтр по категории по региону
                            downloadExecutorsCategory(mRegionId, cat1, true);
                        } else {
                            if (mCityId != null) {
                                // Фильтр по категории по городу
                                downloadExecutorsCategory(mCityId, cat1, false);
                            } else {
                                // When neither a city id nor a region id exists, nothing is loaded
                                // and region mode is left as it was.
                                if (mRegionId != null) {
                                    // Фильтр по категории по региону
                                    SyvedorShareds.setRegionModeExec(ExecutorSearchActivity.this, true);
                                    downloadExecutorsCategory(mRegionId, cat1, true);
                                }
                            }
                        }
                    } else {
                        if (SyvedorShareds.getRegionModeExec(ExecutorSearchActivity.this)) {
                            // Поиск исполнителей по региону
                            downloadExecutorsList(mRegionId, true);
                        } else {
                            if (mCityId != null) {
                                // Поиск исполнителей по городу
                                downloadExecutorsList(mCityId, false);
                            } else {
                                // Поиск исполнителей по региону
                                SyvedorShareds.setRegionModeExec(ExecutorSearchActivity.this, true);
                                downloadExecutorsList(mRegionId, true);
                            }
                        }
                    }
                    // Set before the posted load runs, so the runnable sees false and skips its
                    // hide step; the panel is removed by the replace there instead.
                    isSearchOpen = false;
                } else {
                    // Открываем фрагмент настройки учёта полей
                    Log.e("onClick", "open");
                    // List clicks are disabled while the panel covers the list, and the fragment
                    // shows its dimming background.
                    SyvedorShareds.setRecycleClickable(ExecutorSearchActivity.this, false);
                    ExecutorsListFragment.setVisibleBackground();
                    ExecutorSearchActivity.this.ft = getSupportFragmentManager().beginTransaction();
                    // The panel fragment is added only on first open; adding an already added
                    // fragment again would make the fragment manager throw.
                    if (!executorsSearchNavigation.isAdded()) {
                        ExecutorSearchActivity.this.ft.add(R.id.activity_executors_list_fragment_container,
                                executorsSearchNavigation);
                    }
                    // Animations must be set before show for them to apply to that operation.
                    ExecutorSearchActivity.this.ft.setCustomAnimations(R.anim.out_to_bottom, R.anim.in_from_top)
                            .show(executorsSearchNavigation)
                            .commit();
                    isSearchOpen = true;
                }
            }
        });

        // Joins country, region and city names with spaces; with the guest defaults and nothing
        // saved this gives "Россия Московская область Москва", and a null part would appear as
        // "null".
        try {
            if (mCityName != null) {
                address = mCountryName + " " + mRegionName + " " + mCityName;
                Log.e("address", address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same decision as when the panel closes: e.g. a guest with no saved data and region mode
        // off has city id "1", so downloadExecutorsList("1", false) is posted.
        if (isFilterActive) {
            cat1 = prefs.getString("category_executors_filter", "");
            // Without a city id the code switches to region mode and persists it, so the next
            // start and the next panel close also use the region.
            if (!SyvedorShareds.getRegionModeExec(ExecutorSearchActivity.this)) {
                // Фильтр по категории по городу
                if (mCityId != null) {
                    downloadExecutorsCategory(mCityId, cat1, false);
                } else {
                    SyvedorShareds.setRegionModeExec(ExecutorSearchActivity.this, true);
                    downloadExecutorsCategory(mRegionId, cat1, true);
                }
            } else {
                // Фильтр по категории по региону
                downloadExecutorsCategory(mRegionId, cat1, true);
            }
        } else {
            if (!SyvedorShareds.getRegionModeExec(ExecutorSearchActivity.this)) {
                // Поиск исполнителей по городу
                if (mCityId != null) {
                    downloadExecutorsList(mCityId, false);
                } else {
                    SyvedorShareds.setRegionModeExec(ExecutorSearchActivity.this, true);
                    downloadExecutorsList(mRegionId, true);
                }
            } else {
                // Поиск исполнителей по региону
                downloadExecutorsList(mRegionId, true);
            }
        }
        // Re-enables list clicks in case a previous session left them disabled while the panel was
        // open.
        SyvedorShareds.setRecycleClickable(ExecutorSearchActivity.this, true);
    }

    /**
     * Static setter for the city id used by later loads from any instance; it also logs the new
     * value.
     */
    public static void setCityId(String cityId) {
        mCityId = cityId;
        Log.e("setCityId", cityId);
    }

    /**
     * Static setter for the region id, mirroring setCityId.
     */
    public static void setRegionId(String regionId) {
        mRegionId = regionId;
        Log.e("setRegionId", regionId);
    }

    /**
     * Posts the work to a Handler created on the calling thread, which is the main thread here, so
     * the transactions run after the current onCreate or click handler returns. It then commits
     * two transactions: one hiding the panel if it is still marked open, and one replacing the
     * container's content with a new list fragment.
     */
    private void downloadExecutorsList(final String objectId, final boolean isRegion) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutorSearchActivity.this.ft = getSupportFragmentManager().beginTransaction();
                    ExecutorSearchActivity.this.ft.setReorderingAllowed(true);
                    ExecutorSearchActivity.this.ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // isSearchOpen is read when the runnable executes, not when it was posted.
                    if (isSearchOpen) {
                        ExecutorSearchActivity.this.ft.hide(executorsSearchNavigation);
                    }
                    ExecutorSearchActivity.this.ft.commit();
                    // A fresh list fragment is built on every call, so nothing from the previous
                    // list is reused.
                    ExecutorSearchActivity.this.executorsListFragment =
                            ExecutorsListFragment
                                    .newInstance(objectId, isRegion);
                    ExecutorSearchActivity.this.ft = getSupportFragmentManager().beginTransaction();
                    ExecutorSearchActivity.this.ft.setReorderingAllowed(true);
                    ExecutorSearchActivity.this.ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // replace removes every fragment currently in the container, the search panel
                    // included, before adding the new list.
                    ExecutorSearchActivity.this.ft.replace(R.id.activity_executors_list_fragment_container,
                            executorsListFragment);
                    ExecutorSearchActivity.this.ft.show(executorsListFragment);
                    ExecutorSearchActivity.this.ft.commit();
                    isSearchOpen = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-step flow as downloadExecutorsList, but builds a category-filtered list fragment
     * and leaves isSearchOpen unchanged.
     */
    private void downloadExecutorsCategory(final String objectId, final String category, final boolean isRegion) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutorSearchActivity.this.ft = getSupportFragmentManager().beginTransaction();
                    ExecutorSearchActivity.this.ft.setReorderingAllowed(true);
                    ExecutorSearchActivity.this.ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    if (isSearchOpen) {
                        ExecutorSearchActivity.this.ft.hide(executorsSearchNavigation);
                    }
                    ExecutorSearchActivity.this.ft.commit();
                    ExecutorSearchActivity.this.executorsListFragment =
                            ExecutorsListFragment
                                    .newInstanceCategoryFilter(objectId, category, isRegion);
                    ExecutorSearchActivity.this.ft = getSupportFragmentManager().beginTransaction();
                    ExecutorSearchActivity.this.ft.setReorderingAllowed(true);
                    ExecutorSearchActivity.this.ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ExecutorSearchActivity.this.ft.replace(R.id.activity_executors_list_fragment_container,
                            executorsListFragment);
                    ExecutorSearchActivity.this.ft.show(executorsListFragment);
                    ExecutorSearchActivity.this.ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each known item only queues its action with runWhenIdle; the closeDrawer call at the end
     * starts the closing animation, and the action runs when the drawer settles. The user id is
     * read once here, so the check inside each action uses the value from the moment of selection.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        final String userId = SyvedorShareds.getUserId(this);
        switch (id) {
            case R.id.post_work: {
                // Posting work needs a signed-in user; guests get the authorization dialog instead
                // and stay on this screen.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(ExecutorSearchActivity.this, EmployerActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case R.id.search_work: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ExecutorSearchActivity.this, WorkSearchActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            }
            // Reopens this same activity and finishes the current one, which reloads everything
            // from preferences.
            case R.id.search_executors: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Открываем активность
                        Intent i = new Intent(ExecutorSearchActivity.this, ExecutorSearchActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            }
            case R.id.my_bookmarks: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(ExecutorSearchActivity.this, MyBookmarksActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case R.id.my_work: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ExecutorSearchActivity.this, MyWorkListActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            }
            case R.id.my_dialogs: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(ExecutorSearchActivity.this, MyDialogsActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            // Sharing is offered only while a network connection is reported; otherwise a short
            // toast explains it.
            case R.id.share_app_post: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(ExecutorSearchActivity.this)) {
                            shareMessage();
                        } else
                            Toast.makeText(ExecutorSearchActivity.this,
                                    "Интернет соединение отсутствует",
                                    Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.my_settings: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ExecutorSearchActivity.this, SettingsActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            }
            case R.id.faq_help: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(ExecutorSearchActivity.this)) {
                            Intent i = new Intent(ExecutorSearchActivity.this, FAQActivity.class);
                            startActivity(i);
                            finish();
                        } else
                            Toast.makeText(ExecutorSearchActivity.this,
                                    "Интернет соединение отсутствует",
                                    Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.my_profile: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = ProfileActivity.newIntent(ExecutorSearchActivity.this, SyvedorShareds.getUserId(ExecutorSearchActivity.this));
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case R.id.write_to_admin: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(ExecutorSearchActivity.this, DeveloperChatActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
        }
        // Runs for every item, including unknown ids, for which nothing has been queued and the
        // drawer just closes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_executors_list_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true makes the NavigationView mark the tapped item as selected.
        return true;
    }

    /**
     * Hides the soft keyboard using the given view's window token, falling back to the window's
     * focused view. If both are null, or the input method service is unavailable, nothing happens.
     */
    public static void hideKeyboard(View currentFocusInput, Activity activity) {
        View view = currentFocusInput;
        if (view == null) {
            view = activity.getWindow().getCurrentFocus();
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Geocodes the text to at most one match and stores its coordinates. With no match, latitude
     * and longitude keep their previous values, 0.0 if never set, and lat and lng become e.g.
     * "0.0"; an IOException from the geocoder leaves them the same way.
     */
    private void addressToLatLng(String s) {
        Geocoder coder = new Geocoder(this);
        try {
            List<Address> addresses = coder.getFromLocationName(s, 1);
            if (addresses.size() > 0) {
                latitude = addresses.get(0).getLatitude();
                longitude = addresses.get(0).getLongitude();
                Log.d("lat", String.valueOf(latitude));
                Log.d("lng", String.valueOf(longitude));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        lat = String.valueOf(latitude);
        lng = String.valueOf(longitude);
    }

    /**
     * Back closes things in priority order: first the drawer, then the search panel, and only then
     * the default behaviour of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_executors_list_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isSearchOpen){
            ft = getSupportFragmentManager().beginTransaction();
            ft.setReorderingAllowed(true);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The "_back" animations let the panel leave differently from how it entered on the
            // search bar tap.
            ft.setCustomAnimations(R.anim.out_to_bottom_back, R.anim.in_from_top_back);
            if (isSearchOpen) {
                ft.hide(executorsSearchNavigation);
            }
            ft.commit();
            isSearchOpen = false;
            // Mirrors the closing branch of the search bar listener, except the list is not
            // reloaded here.
            SyvedorShareds.setRecycleClickable(ExecutorSearchActivity.this, true);
            ExecutorsListFragment.setGoneBackground();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Sends a fixed plain-text message through the system chooser, so the user picks the receiving
     * app each time.
     */
    private void shareMessage(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить " +
                "любое задание, которое вам необходимо выполнить. 📎\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, " +
                "помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, " +
                "после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.💰\n\n" +
                "Особенности приложения:\n" +
                "📌 понятный и удобный интерфейс\n" +
                "📌 проработанная система коммуникации между заказчиком и исполнителем\n" +
                "📌 удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "📌 быстрая система оповещений - как только исполнитель оставит " +
                "отзыв, что готов выполнить задание или если вы, наоборот оставили " +
                "отзыв на выполнение и были выбраны, вы тут же получите уведомление\n\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. " +
                "Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, " +
                "вы можете задать любой интересующий вас вопрос разработчику напрямую и получить " +
                "быстрый ответ, так же приветствуются ваши замечания и пожелания!\n\n" +
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        startActivity(Intent.createChooser(sendIntent, "Поделиться с друзьями"));
    }

    /**
     * Drawer toggle that holds one pending action and runs it only after the drawer has stopped
     * moving, so a new activity does not start in the middle of the close animation.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                           int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu after each full open or close so the menu matches the
            // drawer state.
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
            // Запускаем отложенное действие, когда меню полностью закрылось
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Replaces any action still waiting, so only the most recent menu choice is executed.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

}
