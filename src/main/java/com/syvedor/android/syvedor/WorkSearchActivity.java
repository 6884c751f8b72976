/*
 * Shows the work-listing search screen: it restores the saved location and category filter from
 * the "PersonalAccount" preferences (with fixed defaults for guests) and loads a WorkListFragment
 * for a city or a region into the detail container. A search bar toggles a WorkSearchNavigation
 * overlay in that same container, and closing it reloads the list from the current ids. The
 * toolbar SearchView pushes each query change into CustomModel. Drawer items are queued on
 * SmoothActionBarDrawerToggle and run once the drawer has finished closing. The region and city
 * ids are static, so other code can change them through setRegionId and setCityId before the
 * overlay closes.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.WorkListFragment;
import com.syvedor.android.syvedor.fragments.WorkSearchNavigation;
import com.syvedor.android.syvedor.noDisplayMethods.CustomModel;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;

/**
 * Listens for its own drawer menu through OnNavigationItemSelectedListener. All setup in onCreate
 * is skipped when there is no network, which leaves toolbar, searchView and mDrawerToggle null for
 * the later handlers.
 */
public class WorkSearchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Declared but not read in this class; logging calls use literal tags instead.
     */
    private static final String TAG = "WorkSearchActivity";

    private TextView mSearchBarText;
    private String mCountryName;
    private String mRegionName;
    /**
     * Static so setRegionId can change it from outside an instance; the next reload after the
     * overlay closes uses the new value.
     */
    private static String mRegionId;
    private String mCityName;
    /**
     * Static for the same reason as mRegionId; a non-null city id takes priority over the region
     * unless region mode is stored as on.
     */
    private static String mCityId;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Static flag read from preferences in onCreate; when true the first load goes through
     * downloadWorkCategory with the five stored category codes.
     */
    private static boolean isFilterActive = false;
    /**
     * cat1 to cat5 are static and are overwritten from preferences each time the filtered list is
     * reloaded, with "" for any code that is not stored.
     */
    private static String cat1;
    private static String cat2;
    private static String cat3;
    private static String cat4;
    private static String cat5;
    /**
     * Reused for every transaction; each use begins a new one, so it never holds a pending
     * transaction between calls.
     */
    private FragmentTransaction fragmentTransaction;
    private WorkListFragment workListFragment;
    /**
     * One overlay instance per activity, so isAdded() can tell whether it still sits in the
     * container or was removed by a replace in a download method.
     */
    private WorkSearchNavigation workSearchNavigation = new WorkSearchNavigation();
    /**
     * True while the WorkSearchNavigation overlay is shown; the search bar click and onBackPressed
     * use it to decide between opening and closing.
     */
    private boolean isSearchOpen = false;
    private SearchView searchView;
    private Toolbar toolbar;
    /**
     * True while the SearchView replaces the toolbar; set by the options menu and cleared by the
     * options menu or Back.
     */
    private boolean searchMode = false;
    /**
     * Second toggle on the same drawer, used only to defer navigation actions until the drawer is
     * idle.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;
    private String lat;
    private String lng;
    private View mSearchNavigation;
    private ImageView mCategoryImageOn;

    /**
     * Request codes matched in onActivityResult together with RESULT_OK.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_CATEGORY = 2;
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the drawer, the toolbar, the search view, the search bar views
        // and detail_fragment_container that later lookups rely on.
        setContentView(R.layout.activity_twopane_work_search_bar);

        // Crashlytics
        Fabric.with(this, new Crashlytics());

        // Проверка подключения к интернету
        if (Syvedor.isNetworkAvailableAndConnected(WorkSearchActivity.this)) {

            // Everything from here to the showcase runs only when a network connection is
            // available; otherwise only a toast is shown and the screen stays empty.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_work_search);

            // Toolbar upper bar
            toolbar = (Toolbar) findViewById(R.id.work_search_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Поиск заданий");
            // This toggle draws the hamburger icon and, through the override, hides the soft
            // keyboard whenever the drawer opens, so it does not cover the menu.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    hideKeyboard(drawerView, WorkSearchActivity.this);
                }
            };
            drawer.addDrawerListener(actionBarDrawerToggle);
            // Sets the icon to match the drawer's current open or closed state; without it the
            // toolbar icon can show the wrong state.
            actionBarDrawerToggle.syncState();

            // Drawer
            NavigationView drawerView = (NavigationView) findViewById(R.id.nav_view_work_search);
            drawerView.setNavigationItemSelectedListener(this);
            // Header view 0 of the navigation view holds the round avatar.
            View header = drawerView.getHeaderView(0);
            // Menu image
            CircleImageView menuImage = (CircleImageView) header.findViewById(R.id.activity_main_menu_image);
            // The avatar and its click handler are set only for a signed-in user; a guest sees the
            // layout's default image, and tapping it does nothing.
            if (SyvedorShareds.getUserId(WorkSearchActivity.this) != null){
                menuImage.setImageBitmap(SyvedorFiles.getSmallAvatar(WorkSearchActivity.this));
                menuImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawer(GravityCompat.START);
                        // The user id is checked again at click time, so signing out while the
                        // screen is open makes the tap only close the drawer.
                        if (SyvedorShareds.getUserId(WorkSearchActivity.this) != null) {
                            Intent i = ProfileActivity.newIntent(WorkSearchActivity.this, SyvedorShareds.getUserId(WorkSearchActivity.this));
                            startActivity(i);
                            finish();
                        }
                    }
                });
            }
            // Registered as a second listener; its onDrawerStateChanged runs the queued navigation
            // action when the drawer settles.
            mDrawerToggle = new SmoothActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(mDrawerToggle);

            // Same preference file that onActivityResult writes the chosen location into.
            final SharedPreferences pref = getSharedPreferences("PersonalAccount", MODE_PRIVATE);

            // SearchView изменение значений в адаптере
            searchView = (SearchView) findViewById(R.id.work_search_search_view);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering happens on each text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    try {
                        // Each keystroke, including clearing to an empty string, is passed on with
                        // the flag true; any exception is printed and the text change is still
                        // reported as handled.
                        CustomModel.getInstance().changeState(true, s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Параметры поиска из SharedPref, для гостя со значениями по умолчанию
            if (SyvedorShareds.getUserId(WorkSearchActivity.this) != null){
                // A signed-in user with nothing stored gets null ids, which leads to the "set
                // search parameters" toast below.
                isFilterActive = pref.getBoolean("workFilterActive", false);
                mCityName = pref.getString("workCityName", null);
                mCityId = pref.getString("workCityId", null);
                mRegionId = pref.getString("workRegionId", null);
                mRegionName = pref.getString("workRegionName", null);
                mCountryName = pref.getString("workCountryName", null);
            } else {
                isFilterActive = pref.getBoolean("workFilterActive", false);
                // A guest with nothing stored gets a fixed default city, region and country, so
                // the first load always has ids to use.
                mCityName = pref.getString("workCityName", "Москва");
                mCityId = pref.getString("workCityId", "1");
                mRegionId = pref.getString("workRegionId", "1053480");
                mRegionName = pref.getString("workRegionName", "Московская область");
                mCountryName = pref.getString("workCountryName", "Россия");
            }

            // Поиск
            mSearchNavigation = findViewById(R.id.activity_work_search_bar_search_navigation);
            mSearchBarText = (TextView) findViewById(R.id.activity_work_search_bar_text);
            // Toggles the location overlay; closing it through this bar reloads the list, while
            // closing it with Back only hides it.
            mSearchNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("isSearchOpen", String.valueOf(isSearchOpen));
                    if (isSearchOpen) {
                        Log.e("onClick", "close");

                        // Closing re-enables clicks on list rows, which opening had turned off.
                        SyvedorShareds.setRecycleClickable(WorkSearchActivity.this, true);
                        WorkListFragment.setGoneBackground();

                        // Выполнение после закрытия фрагмента навигации по городу
                        // с фильтром и без фильтра
                        if (SyvedorShareds.getWorkCategoryFilter(WorkSearchActivity.this)) {
                            // A failure reading any category code is printed, and the codes read
                            // before it keep their new values.
                            try {
                                cat1 = pref.getString("c1_work_filter", "");
                                cat2 = pref.getString("c2_work_filter", "");
                                cat3 = pref.getString("c3_work_filter", "");
                                cat4 = pref.getString("c4_work_filter", "");
                                cat5 = pref.getString("c5_work_filter", "");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // With the filter on but neither region mode, a city nor a region,
                            // nothing is reloaded. When only the region is known, region mode is
                            // switched on and the region's filtered list is loaded.
                            if (SyvedorShareds.getRegionModeWork(WorkSearchActivity.this)) {
                                downloadWorkCategory(mRegionId, cat1, cat2, cat3, cat4, cat5, true);
                            } else if (mCityId != null) {
                                downloadWorkCategory(mCityId, cat1, cat2, cat3, cat4, cat5, false);
                            } else if (mRegionId != null) {
                                SyvedorShareds.setRegionModeWork(WorkSearchActivity.this, true);
                                downloadWorkCategory(mRegionId, cat1, cat2, cat3, cat4, cat5, true);
                            }
                        } else {
                            // Without a filter the last branch switches on region mode and loads
                            // by mRegionId even when no region id is known.
                            if (SyvedorShareds.getRegionModeWork(WorkSearchActivity.this)) {
                                downloadWorkList(mRegionId, true);
                            } else if (mCityId != null) {
                                downloadWorkList(mCityId, false);
                            } else {
                                SyvedorShareds.setRegionModeWork(WorkSearchActivity.this, true);
                                downloadWorkList(mRegionId, true);
                            }
                        }
                        // Cleared after the reload is posted; the posted runnable reads
                        // isSearchOpen when it runs, so by then it is false and the hide step is
                        // skipped, leaving the replace to remove the overlay.
                        isSearchOpen = false;
                    } else {
                        Log.e("onClick", "open");

                        // Opening blocks list clicks and shows the dimmed background behind the
                        // overlay.
                        SyvedorShareds.setRecycleClickable(WorkSearchActivity.this, false);
                        WorkListFragment.setVisibleBackground();
                        // Выполняем с фрагментом поиска по локации
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        // The overlay is added again only after a replace in a download method has
                        // removed it from the container; otherwise it is just shown.
                        if (!workSearchNavigation.isAdded()){
                            fragmentTransaction.add(R.id.detail_fragment_container, workSearchNavigation);
                        }
                        // Custom animations apply only to operations added after this call, so
                        // they affect the show below and not the add above.
                        fragmentTransaction.setCustomAnimations(R.anim.out_to_bottom, R.anim.in_from_top);
                        fragmentTransaction.show(workSearchNavigation);
                        fragmentTransaction.commit();
                        isSearchOpen = true;
                    }
                }
            });

            // Адрес из сохранённой локации
            if (mCityName != null){
                // String concatenation turns a null part into the text "null". For a guest with
                // nothing stored this yields country, region and city joined by single spaces,
                // e.g. "Россия Московская область Москва".
                address = mCountryName + " " + mRegionName + " " + mCityName;
                Log.e("address", address);
            }

            // Same priority as closing the overlay: region mode, then city, then region. In both
            // the region fallback keeps the category filter.
            if (isFilterActive == true){
                cat1 = pref.getString("c1_work_filter", "");
                cat2 = pref.getString("c2_work_filter", "");
                cat3 = pref.getString("c3_work_filter", "");
                cat4 = pref.getString("c4_work_filter", "");
                cat5 = pref.getString("c5_work_filter", "");

                // Region mode stored as on wins even when a city id is also stored.
                if (SyvedorShareds.getRegionModeWork(WorkSearchActivity.this)) {
                    downloadWorkCategory(mRegionId, cat1, cat2, cat3, cat4, cat5, true);
                } else if (mCityId != null) {
                    downloadWorkCategory(mCityId, cat1, cat2, cat3, cat4, cat5, false);
                } else {
                    SyvedorShareds.setRegionModeWork(WorkSearchActivity.this, true);
                    downloadWorkCategory(mRegionId, cat1, cat2, cat3, cat4, cat5, true);
                }
            } else {
                if (SyvedorShareds.getRegionModeWork(WorkSearchActivity.this)) {
                    downloadWorkList(mRegionId, true);
                } else if (mCityId != null) {
                    downloadWorkList(mCityId, false);
                } else {
                    SyvedorShareds.setRegionModeWork(WorkSearchActivity.this, true);
                    downloadWorkList(mRegionId, true);
                }
            }

            // Neither id known, which only happens for a signed-in user without saved settings;
            // the list load above has still been posted with a null id.
            if (mCityId == null && mRegionId == null){
                Toast toast = Toast.makeText(this, "Задайте параметры поиска", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }

            // Makes sure list rows are clickable on start, whatever state a previous visit left in
            // the shared preferences.
            SyvedorShareds.setRecycleClickable(WorkSearchActivity.this, true);

            // show Showcase
            ViewTarget target = new ViewTarget(R.id.list_item_my_work_items_img, WorkSearchActivity.this);
            // The tip points at the list item image; singleShot with a fixed id makes the library
            // show it only once for that id.
            new ShowcaseView.Builder(WorkSearchActivity.this)
                    .setTarget(target)
                    .setContentTitle("Поиск заданий")
                    .setContentText(R.string.tip_for_work_search)
                    .withMaterialShowcase()
                    .singleShot(5652)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .build();
        } else {
            // Without a connection nothing else is set up, so the screen shows only its static
            // layout.
            Toast.makeText(WorkSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
        }
    }

    // Результаты выбора локации и категорий
    // Выбранная локация сохраняется в SharedPref
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker may return no Intent; returning early keeps the getStringExtra calls
        // from failing.
        if (data == null) {
            return;
        }

        try {
            // Both picker results need RESULT_OK; any other result code leaves the location and
            // preferences unchanged.
            if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK) {
                mCountryName = data.getStringExtra("countryName");
                String countryId = data.getStringExtra("countryId");
                mRegionName = data.getStringExtra("regionName");
                mRegionId = data.getStringExtra("regionId");
                mCityName = data.getStringExtra("cityName");
                mCityId = data.getStringExtra("cityId");
                String cityArea = data.getStringExtra("areaName");

                // The bar shows the city when one was chosen, else the region, e.g. a region-only
                // pick shows just the region name.
                if (mCityId != null){
                    mSearchBarText.setText(mCityName);
                } else {
                    mSearchBarText.setText(mRegionName);
                }

                // Адрес из локации
                address = mCountryName + " " + mRegionName + " " + mCityName;
                Log.e("address", address);

                // Запись последних выбранных локаций
                // изменяет значения в sharedPreference
                SharedPreferences preferences = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
                // Stores every field, including null ones, so a region-only pick removes a
                // previously saved city id and name.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("workCountryId", countryId);
                editor.putString("workCountryName", mCountryName);
                editor.putString("workRegionId", mRegionId);
                editor.putString("workRegionName", mRegionName);
                editor.putString("workCityId", mCityId);
                editor.putString("workCityName", mCityName);
                editor.putString("workCityArea", cityArea);
                // Marks that the user has picked a location for work search at least once.
                editor.putBoolean("firstChangeWorkCity", true);
                // apply() writes asynchronously, so the values are in memory at once but reach
                // disk later.
                editor.apply();
            }

            // Category picks are read into local variables that shadow the static cat fields, so
            // those fields and the stored filter stay as they were.
            if (requestCode == REQUEST_CATEGORY && resultCode == Activity.RESULT_OK){
                String cat1 = data.getStringExtra("cat1");
                String cat2 = data.getStringExtra("cat2");
                String cat3 = data.getStringExtra("cat3");
                String cat4 = data.getStringExtra("cat4");
                String cat5 = data.getStringExtra("cat5");
                data.getStringExtra("isRefresh");

                // Log calls need a non-null message, so each category is logged only when its
                // extra is present.
                if (cat1 != null) {
                    Log.d("cat1", cat1);
                }
                if (cat2 != null) {
                    Log.d("cat2", cat2);
                }
                if (cat3 != null){
                    Log.d("cat3", cat3);
                }
                if (cat4 != null){
                    Log.d("cat4", cat4);
                }
                if (cat5 != null){
                    Log.d("cat5", cat5);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * cityId must be non-null, since it is passed as the log message. The new id takes effect on
     * the next reload.
     */
    public static void setCityId(String cityId){
            mCityId = cityId;
            Log.e("setCityId", cityId);
    }

    /**
     * Same rule as setCityId: regionId must be non-null because it is logged as the message.
     */
    public static void setRegionId(String regionId){
        mRegionId = regionId;
        Log.e("setRegionId", regionId);
    }

    // Method for download work list
    private void downloadWorkList(final String objectId, final boolean isRegion){
        // A Handler built without a Looper posts to the calling thread, here the main thread, so
        // the transactions run after the current callback such as onCreate or the click has
        // returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // First transaction hides the overlay if it is open; it commits before the
                    // list fragment is created.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    if (isSearchOpen){
                        fragmentTransaction.hide(workSearchNavigation);
                    }
                    fragmentTransaction.commit();

                    // isRegion tells the fragment whether objectId is a region id or a city id.
                    workListFragment = WorkListFragment.newInstance(objectId, isRegion);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // replace removes every fragment in the container, including the overlay,
                    // which is why opening it again has to add it.
                    fragmentTransaction.replace(R.id.detail_fragment_container, workListFragment);
                    fragmentTransaction.show(workListFragment);
                    fragmentTransaction.commit();
                    // Marks the overlay closed after it has been removed by the replace.
                    isSearchOpen = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-step flow as downloadWorkList, but builds the fragment with the five category
     * codes; it leaves isSearchOpen unchanged, and the callers set it themselves.
     */
    private void downloadWorkCategory(final String objectId, final String cat1, final String cat2, final String cat3,
                              final String cat4, final String cat5, final boolean isRegion){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    if (isSearchOpen){
                        fragmentTransaction.hide(workSearchNavigation);
                    }
                    fragmentTransaction.commit();

                    workListFragment = WorkListFragment.newInstanceCategoryFilter(objectId, cat1, cat2, cat3, cat4, cat5, isRegion);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // As in downloadWorkList, the overlay is removed from the container here as
                    // well.
                    fragmentTransaction.replace(R.id.detail_fragment_container, workListFragment);
                    fragmentTransaction.show(workListFragment);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Geocodes the text to coordinates from the first match only; getFromLocationName performs a
     * blocking lookup on the calling thread.
     */
    private void addressToLatLng(String address){
        Geocoder mGeocoder = new Geocoder(this);
        try {
            List<Address> mAddresses = mGeocoder.getFromLocationName(address, 1);
            // With no match, or after an IOException, latitude and longitude keep their previous
            // values, which start at 0.0, so lat and lng become "0.0".
            if (mAddresses.size() > 0){
                latitude = mAddresses.get(0).getLatitude();
                longitude = mAddresses.get(0).getLongitude();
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
     * Back is handled in priority order: close the drawer, then hide the overlay, then leave
     * search mode, and only then the default finish.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_work_search);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isSearchOpen){
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Uses the reverse animations of the opening transition.
            fragmentTransaction.setCustomAnimations(R.anim.out_to_bottom_back, R.anim.in_from_top_back);
            if (isSearchOpen) {
                fragmentTransaction.hide(workSearchNavigation);
            }
            // Closing the overlay here only hides it; unlike closing it from the search bar, it
            // does not reload the list for a newly picked location.
            fragmentTransaction.commit();
            isSearchOpen = false;
            SyvedorShareds.setRecycleClickable(WorkSearchActivity.this, true);
            WorkListFragment.setGoneBackground();
        } else if (searchMode){
            // Setting an empty query fires onQueryTextChange with "", which passes the empty text
            // on to CustomModel.
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            searchMode = false;
            hideKeyboard(searchView, WorkSearchActivity.this);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Read once per selection and captured by the queued runnables, so they use the sign-in
        // state from the moment of the tap.
        final String userId = SyvedorShareds.getUserId(WorkSearchActivity.this);

        switch (id) {
            case R.id.search_work:
                // Each case only queues its action; it runs after closeDrawer below has brought
                // the drawer to the idle state. Choosing this screen again starts a new copy of it
                // and finishes the current one.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Поиск заданий
                        Intent intent = new Intent(WorkSearchActivity.this, WorkSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.search_executors:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Поиск исполнителей
                        Intent intent = new Intent(WorkSearchActivity.this, ExecutorSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            // Guests get the authorization dialog instead of the employer screen; the current
            // activity stays open in that case.
            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Разместить задание
                        if (userId != null){
                            Intent intent = new Intent(WorkSearchActivity.this, EmployerActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Мои задания
                        Intent intent = new Intent(WorkSearchActivity.this, MyWorkListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.my_profile:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Профиль пользователя
                        if (userId != null) {
                            Intent i = ProfileActivity.newIntent(WorkSearchActivity.this, SyvedorShareds.getUserId(WorkSearchActivity.this));
                            startActivity(i);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.write_to_admin:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Чат с разработчиком
                        if (userId != null) {
                            Intent intent = new Intent(WorkSearchActivity.this, DeveloperChatActivity.class);
                            startActivity(intent);
                        finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            // Unlike most items, opening bookmarks does not finish this activity, so Back returns
            // here.
            case R.id.my_bookmarks:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Избраные задания
                        if (userId != null) {
                            Intent intent = new Intent(WorkSearchActivity.this, MyBookmarksActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.my_dialogs:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Диалоги пользователя
                        if (userId != null) {
                            Intent intent = new Intent(WorkSearchActivity.this, MyDialogsActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Настройки
                        Intent intent = new Intent(WorkSearchActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            // Sharing checks the connection again when the action runs, not when the item was
            // tapped.
            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Функция Поделиться (share method)
                        if (Syvedor.isNetworkAvailableAndConnected(WorkSearchActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(WorkSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Помощь и часто задаваемые вопросы
                        if (Syvedor.isNetworkAvailableAndConnected(WorkSearchActivity.this)) {
                            Intent intent = new Intent(WorkSearchActivity.this, FAQActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(WorkSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }

        // Closing the drawer drives it to STATE_IDLE, which triggers the queued action in
        // SmoothActionBarDrawerToggle.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_work_search);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and selected.
        return true;
    }

    /**
     * Holds at most one pending action and runs it when the drawer reaches STATE_IDLE, so a new
     * screen starts only after the close animation has finished.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                           Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the toolbar menu through onCreateOptionsMenu whenever the drawer opens or
            // closes.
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
            // The action runs once and is then cleared, so later idle states do nothing until
            // another action is queued.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * A second call before the drawer settles replaces the first action, so only the latest
         * runs.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the map, search and notification items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.search_work_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_work_map:
                // Opens the map screen on top without finishing this one.
                Intent intent = new Intent(this, MapActivityForPostMarkers.class);
                startActivity(intent);
                break;
            case R.id.search_work_search_view:
                // The search item toggles between the toolbar and the expanded SearchView; the
                // query text is kept when the view is hidden this way.
                if (!searchMode){
                    toolbar.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    // Not iconified by default, so the field shows expanded and ready for input
                    // instead of as an icon.
                    searchView.setIconifiedByDefault(false);
                    searchView.requestFocus();
                    searchMode = true;
                    openKeyboard();
                } else {
                    searchView.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    searchMode = false;
                }
                return true;
            case R.id.search_work_list_notifications:
                // Guests get no notifications screen, but the tap is still reported as handled.
                if (SyvedorShareds.getUserId(WorkSearchActivity.this) != null) {
                    Intent intentNotifications = new Intent(this, WorkNotificationActivity.class);
                    startActivity(intentNotifications);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so other code can call it with any view; when the view is null, the window's focused
     * view supplies the token, and when neither exists nothing happens.
     */
    public static void hideKeyboard(View view, Activity context) {
        if (view == null) {
            view = context.getWindow().getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void openKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
        // call hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Sends a fixed plain-text message through the system chooser, which lets the user pick the
     * receiving app.
     */
    private void shareMessage(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE" +
                "\nУ нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое." +
                "\nВы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека." +
                "\nС другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0" +
                "\n\nОсобенности приложения:" +
                "\n\uD83D\uDCCC понятный и удобный интерфейс" +
                "\n\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем" +
                "\n\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение" +
                "\n\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление" +
                "\n\nЭто краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!" +
                "\nВ приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!" +
                "\n\nhttps://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        // The type must be set for the chooser to list apps that accept plain text.
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Поделиться с друзьями"));
    }
}
