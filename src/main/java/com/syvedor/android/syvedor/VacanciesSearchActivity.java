/*
 * Builds a vacancy search screen with a side drawer, a search box and a location panel, and shows
 * the matching vacancies in a VacanciesListFragment. onCreate reads the work location from the
 * "PersonalAccount" preferences and calls search(""). Submitting a query, or tapping the location
 * bar while its panel is open, calls search() again. search() rereads the stored ids and posts
 * fragment transactions that hide the panel and swap in a new list. onActivityResult writes a
 * picked address to those same preference keys, so the next search uses it. Drawer menu taps queue
 * an action on SmoothActionBarDrawerToggle, which runs it once the closing drawer becomes idle.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.syvedor.android.syvedor.fragments.VacanciesListFragment;
import com.syvedor.android.syvedor.fragments.VacanciesSearchNavigation;
import com.syvedor.android.syvedor.noDisplayMethods.CustomModel;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

/**
 * Implements the navigation listener so that taps on drawer menu items arrive in
 * onNavigationItemSelected.
 */
public class VacanciesSearchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code that onActivityResult treats as a returned address selection whose result is
     * saved to preferences.
     */
    private static final int REQUEST_ADDRESS = 1;
    /**
     * Request code that onActivityResult treats as a returned category selection.
     */
    private static final int REQUEST_CATEGORY = 2;
    private static final String TAG = "VacanciesSearchActivity";
    private boolean searchMode = false;
    /**
     * Static, so every instance shares it and it outlives this activity; onCreate overwrites it
     * from the "workFilterActive" preference.
     */
    private static boolean isFilterActive;
    private View mSearchNavigation;
    /**
     * Static ids of the chosen city and region, written by onCreate, onActivityResult and
     * search(); a null city id makes search() look across the whole region.
     */
    private static String mCityId;
    private static String mRegionId;
    private Toolbar toolbar;
    private VacanciesListFragment vacanciesListFragment;
    private SearchView searchView;
    private static String cat1;
    private static String cat2;
    private static String cat3;
    private static String cat4;
    private static String cat5;
    private TextView mSearchBarText;
    private ImageView mCategoryImageOn;
    /**
     * Holds country, region and city names joined by spaces; it is rebuilt whenever a location is
     * loaded or picked.
     */
    private String address;
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    private FragmentTransaction fragmentTransaction;
    /**
     * Single panel instance that is reused: the location bar adds it over the list, and
     * downloadVacanciesList hides it before it shows a new list.
     */
    private VacanciesSearchNavigation vacanciesSearchNavigation = new VacanciesSearchNavigation();
    /**
     * True from the moment the panel is added until the next list replaces it; the location bar
     * click uses it to choose between opening the panel and searching.
     */
    private boolean isSearchOpen = false;
    /**
     * Drawer listener that holds the navigation action waiting to run after the drawer closes.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;
    private String mCountryName;
    private String mCityName;
    private String mRegionName;

    private double longitude;
    private String lng;
    private double latitude;
    private String lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacancies_search_twopane);
        // Starts Crashlytics through Fabric before the connectivity check, so crash reporting is
        // active even when the screen shows no content.
        Fabric.with(this, new Crashlytics());

        // Everything that wires the screen runs only while the device is online; offline, only a
        // toast appears, and fields such as searchView and mDrawerToggle stay null.
        if (Syvedor.isNetworkAvailableAndConnected(VacanciesSearchActivity.this)) {
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_vacancies_search);
            toolbar = (Toolbar) findViewById(R.id.vacancies_search_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Поиск вакансий");

            // Hides the soft keyboard as soon as the drawer opens, so a keyboard raised by the
            // search view does not cover the menu.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    hideKeyboard(drawerView, VacanciesSearchActivity.this);
                }
            };

            drawer.addDrawerListener(toggle);
            // Brings the toolbar's drawer icon into line with the drawer's current open or closed
            // state.
            toggle.syncState();

            final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_vacancies_search);
            navigationView.setNavigationItemSelectedListener(this);

            // The drawer has one header view, at index 0, and it holds the avatar.
            View header = navigationView.getHeaderView(0);
            CircleImageView userAva = (CircleImageView) header.findViewById(R.id.activity_main_menu_image);
            // The avatar is loaded and made clickable only when a user id is stored; without one,
            // the header keeps its layout image and does nothing on tap.
            if (SyvedorShareds.getUserId(VacanciesSearchActivity.this) != null) {
                Bitmap bitmap = SyvedorFiles.getSmallAvatar(VacanciesSearchActivity.this);
                userAva.setImageBitmap(bitmap);
                userAva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawer(Gravity.START);
                        // Reads the stored id again at click time rather than reusing the value
                        // read during setup.
                        if (SyvedorShareds.getUserId(VacanciesSearchActivity.this) != null) {
                            Intent intent = ProfileActivity.newIntent(VacanciesSearchActivity.this, SyvedorShareds.getUserId(VacanciesSearchActivity.this));
                            startActivity(intent);
                            // Finishing removes this screen, so pressing back from the profile
                            // does not return here.
                            finish();
                        }
                    }
                });
            }

            // A second drawer listener; its onDrawerStateChanged runs the action queued by
            // onNavigationItemSelected.
            mDrawerToggle = new SmoothActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(mDrawerToggle);

            // This is the preference file that search() and onActivityResult also read and write,
            // so the location stays consistent across the three.
            final SharedPreferences mAccountPreferences = getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            searchView = (SearchView) findViewById(R.id.vacancies_search_search_view);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets SearchView go on with its default submit handling after
                    // the list is reloaded.
                    search(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // Each keystroke passes the current text to the CustomModel singleton;
                        // exceptions are printed and swallowed, so typing can never crash the
                        // screen.
                        CustomModel.getInstance().changeState(true, newText);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            String userId = SyvedorShareds.getUserId(VacanciesSearchActivity.this);
            // A logged-in user gets no default location, so values never saved stay null; an
            // anonymous user falls back to fixed country, region and city names, with city id "1"
            // and region id "1053480".
            if (userId != null) {
                isFilterActive = mAccountPreferences.getBoolean("workFilterActive", false);
                mCityName = mAccountPreferences.getString("workCityName", null);
                mCityId = mAccountPreferences.getString("workCityId", null);
                mRegionId = mAccountPreferences.getString("workRegionId", null);
                mRegionName = mAccountPreferences.getString("workRegionName", null);
                mCountryName = mAccountPreferences.getString("workCountryName", null);

            } else {
                isFilterActive = mAccountPreferences.getBoolean("workFilterActive", false);
                mCityName = mAccountPreferences.getString("workCityName", "Москва");
                mCityId = mAccountPreferences.getString("workCityId", "1");
                mRegionId = mAccountPreferences.getString("workRegionId", "1053480");
                mRegionName = mAccountPreferences.getString("workRegionName", "Московская область");
                mCountryName = mAccountPreferences.getString("workCountryName", "Россия");
            }

            mSearchNavigation = findViewById(R.id.activity_vacancies_search_bar_search_navigation);
            mSearchBarText = (TextView) findViewById(R.id.activity_vacancies_search_bar_text);
            mSearchNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("isSearchOpen", String.valueOf(isSearchOpen));
                    // Opens the location panel over the list; closing it searches again.
                    if (isSearchOpen) {
                        search(searchView.getQuery().toString());
                    } else {
                        // add, rather than replace, stacks the panel on top of the list in the
                        // same container; setting isSearchOpen means the next tap searches, and
                        // that search hides the panel.
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.vacancies_detail_fragment_container, vacanciesSearchNavigation);
                        fragmentTransaction.commit();
                        isSearchOpen = true;
                    }
                }
            });
            // The address is built only when a city name is known; a null region or country name
            // would appear in it as the text "null".
            if (mCityName != null) {

                address = mCountryName + " " + mRegionName + " " + mCityName;
                Log.e("address", address);
            }

            // The first search uses an empty query, so the list starts with every vacancy for the
            // stored location.
            search("");

            // Both ids can be null only for a logged-in user with nothing saved, because the
            // anonymous branch always falls back to non-null defaults; the centered long toast
            // asks the user to set search parameters.
            if (mCityId == null && mRegionId == null) {
                Toast toast = Toast.makeText(VacanciesSearchActivity.this, "Задайте параметры поиска", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

            SyvedorShareds.setRecycleClickable(VacanciesSearchActivity.this, true);


            // Points a material showcase tip at the list item image; singleShot makes ShowcaseView
            // remember that id, so the tip appears only the first time.
            ViewTarget target = new ViewTarget(R.id.list_item_my_work_items_img, this);
            new ShowcaseView.Builder(this)
                    .setTarget(target)
                    .setContentTitle("Поиск заданий")
                    .setContentText(R.string.tip_for_work_search)
                    .withMaterialShowcase()
                    .singleShot(5652L)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .build();

        } else
            Toast.makeText(VacanciesSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result that comes back without an intent, such as a plain cancel, leaves the location
        // and preferences untouched.
        if (data == null) {
            return;
        }

        // Any exception while reading extras or saving is printed and swallowed, so a malformed
        // result cannot crash the screen.
        try {

            if (requestCode == REQUEST_ADDRESS) {
                if (resultCode == Activity.RESULT_OK) {
                    String countryId;
                    String cityArea;

                    mCountryName = data.getStringExtra("countryName");
                    countryId = data.getStringExtra("countryId");
                    mRegionName = data.getStringExtra("regionName");
                    mRegionId = data.getStringExtra("regionId");
                    mCityName = data.getStringExtra("cityName");
                    mCityId = data.getStringExtra("cityId");
                    cityArea = data.getStringExtra("areaName");

                    // The bar shows the city name when a city was picked, and otherwise shows the
                    // region name, as it does for a region-wide pick.
                    if (mCityId != null) {
                        mSearchBarText.setText(mCityName);
                    } else
                        mSearchBarText.setText(mRegionName);


                    address = mCountryName + " " + mRegionName + " " + mCityName;
                    Log.e("address", address);
                    // Saves under the work* keys that search() rereads. A null id passed to
                    // putString removes its key: picking only a region clears "workCityId", so
                    // search() sees a null city id and searches by region.
                    SharedPreferences preferences = getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spe = preferences.edit();
                    spe.putString("workCountryId", countryId);
                    spe.putString("workCountryName", mCountryName);
                    spe.putString("workRegionId", mRegionId);
                    spe.putString("workRegionName", mRegionName);
                    spe.putString("workCityId", mCityId);
                    spe.putString("workCityName", mCityName);
                    spe.putString("workCityArea", cityArea);
                    // Marks that the user has changed the work city at least once.
                    spe.putBoolean("firstChangeWorkCity", true);
                    spe.apply();

                }
            }

            if (requestCode == REQUEST_CATEGORY) {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the five category extras and logs each one that is present; none of
                    // them is stored or used for searching here.
                    String category1 = data.getStringExtra("cat1");
                    String category2 = data.getStringExtra("cat2");
                    String category3 = data.getStringExtra("cat3");
                    String category4 = data.getStringExtra("cat4");
                    String category5 = data.getStringExtra("cat5");
                    data.getStringExtra("isRefresh");

                    if (category1 != null) {
                        Log.d("cat1", category1);
                    }
                    if (category2 != null) {
                        Log.d("cat2", category2);
                    }
                    if (category3 != null) {
                        Log.d("cat3", category3);
                    }
                    if (category4 != null) {
                        Log.d("cat4", category4);
                    }
                    if (category5 != null) {
                        Log.d("cat5", category5);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the vacancies that match the query in the stored city, or in the stored region in
     * region mode or when no city is stored.
     */
    private void search(String query) {
        // Values in preferences win over the fields, which are only the fallback when a key is
        // missing, so a location saved by onActivityResult applies at once.
        SharedPreferences pref = getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
        mCityId = pref.getString("workCityId", mCityId);
        mRegionId = pref.getString("workRegionId", mRegionId);
        // Example: with region mode off and stored city "1", the list is requested for the region
        // and city "1"; with region mode on or no stored city, the city id is passed as "".
        boolean byRegion = SyvedorShareds.getRegionModeWork(this) || mCityId == null;
        downloadVacanciesList(mRegionId, byRegion ? "" : mCityId, query);
    }

    /**
     * Posts the work to a Handler on the calling thread's looper, so the transactions run after
     * the current callback returns; cat carries the search query text to the new fragment.
     */
    private void downloadVacanciesList(final String regionId, final String cityId, final String cat) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                try {

                    // The first transaction hides the panel only when it was opened; otherwise the
                    // commit is empty.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Lets the fragment manager reorder and merge the operations inside this
                    // transaction.
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    if (isSearchOpen) {
                        fragmentTransaction.hide(vacanciesSearchNavigation);
                    }

                    fragmentTransaction.commit();

                    // Each search builds a new fragment from the region id, city id and query;
                    // replace then removes everything in the container, including the panel added
                    // by the location bar.
                    vacanciesListFragment = VacanciesListFragment.newInstance(regionId, cityId, cat);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.vacancies_detail_fragment_container, vacanciesListFragment);
                    fragmentTransaction.show(vacanciesListFragment);
                    fragmentTransaction.commit();
                    // Resets the flag, so the next tap on the location bar opens the panel again
                    // instead of searching.
                    isSearchOpen = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the same hide and replace pair as downloadVacanciesList, but re-shows the existing
     * vacanciesListFragment instead of building a new one, and leaves isSearchOpen as it was.
     */
    private void downloadWorkCategory(final String mCat1, final String mCat2, final String mCat3, final String mCat4, final String mCat5, final String cityId, final boolean isRefresh) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    if (isSearchOpen) {
                        fragmentTransaction.hide(vacanciesSearchNavigation);
                    }

                    fragmentTransaction.commit();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.vacancies_detail_fragment_container, vacanciesListFragment);
                    fragmentTransaction.show(vacanciesListFragment);
                    fragmentTransaction.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each case only queues a Runnable on mDrawerToggle; the closeDrawer call at the end starts
     * the close, and the queued action runs once the drawer is idle. Bookmarks, dialogs, profile,
     * admin chat and posting need a stored user id, and without one they show
     * AuthorizationDialogFragment instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Read once per tap and captured as final, so the queued action sees the login state from
        // the moment of selection.
        final String userId = SyvedorShareds.getUserId(VacanciesSearchActivity.this);
        switch (id) {
            case R.id.my_bookmarks: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(VacanciesSearchActivity.this, MyBookmarksActivity.class);
                            // Unlike most targets, this one does not finish the screen, so
                            // pressing back returns to the search.
                            startActivity(intent);
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            // The fixed tag identifies the authorization dialog in the fragment
                            // manager.
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            }
            case R.id.my_dialogs: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(VacanciesSearchActivity.this, MyDialogsActivity.class);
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

            }
            case R.id.my_profile: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = ProfileActivity.newIntent(VacanciesSearchActivity.this, SyvedorShareds.getUserId(VacanciesSearchActivity.this));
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
            }
            // Opens without a login check, then finishes this screen.
            case R.id.my_work: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VacanciesSearchActivity.this, MyWorkListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case R.id.my_settings: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VacanciesSearchActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            }
            case R.id.write_to_admin: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(VacanciesSearchActivity.this, DeveloperChatActivity.class);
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
            }
            case R.id.share_app_post: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Sharing is offered only while online; offline, a short toast appears
                        // instead.
                        if (Syvedor.isNetworkAvailableAndConnected(VacanciesSearchActivity.this)) {
                            shareMessage();
                        } else
                            Toast.makeText(VacanciesSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.faq_help: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // The FAQ screen also needs a connection, which is checked when the action
                        // runs rather than when the item is tapped.
                        if (Syvedor.isNetworkAvailableAndConnected(VacanciesSearchActivity.this)) {
                            Intent intent = new Intent(VacanciesSearchActivity.this, FAQActivity.class);
                            startActivity(intent);
                            finish();
                        } else
                            Toast.makeText(VacanciesSearchActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.post_work: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(VacanciesSearchActivity.this, EmployerActivity.class);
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
            }
            case R.id.search_work: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VacanciesSearchActivity.this, WorkSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            }
            case R.id.search_executors: {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VacanciesSearchActivity.this, ExecutorSearchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            }
        }

        // Closing the drawer drives it through its state changes to STATE_IDLE, and that is what
        // triggers the queued action; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_vacancies_search);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Static, so any activity can call it; when view is null it uses the window's focused view,
     * and when that is null too, it does nothing.
     */
    public static void hideKeyboard(View view, Activity activity) {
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

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED with toggleSoftInput shows the keyboard when it is hidden and hides it when
        // it is already visible.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sends plain text through a chooser, so the user picks the receiving app every time instead
     * of a remembered default.
     */
    private void shareMessage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Promotional text with an app store link; the emoji are written as UTF-16 surrogate pair
        // escapes.
        String text = "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0\n" +
                "\n" +
                "Особенности приложения:\n" +
                "\uD83D\uDCCC понятный и удобный интерфейс\n" +
                "\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем\n" +
                "\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление\n" +
                "\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!\n" +
                "\n" +
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor";
        intent.putExtra(Intent.EXTRA_TEXT, text);

        String chooserTitle = "Поделиться с друзьями";
        Intent chosenIntent = Intent.createChooser(intent, chooserTitle);

        startActivity(chosenIntent);
    }

    // Defers a navigation action until the drawer has finished closing.
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Holds at most one pending action; a second runWhenIdle before the drawer settles
         * replaces the first.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the toolbar menu whenever the drawer opens or closes.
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
            // Runs the pending action only on the transition to idle, then clears it, so later
            // idle states such as reopening the drawer do not run it again.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Only stores the action; nothing runs until the drawer next reports STATE_IDLE.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }
}
