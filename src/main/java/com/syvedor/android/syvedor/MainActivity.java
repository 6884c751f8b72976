/*
 * Runs the app's home screen. onCreate starts crash reporting and the local database, reads the
 * saved account from the "PersonalAccount" preferences, and wires the navigation drawer, the home
 * tiles, the rating bar and the contacts button. It then routes the user onward from saved state:
 * tech-block status, system-message versions, ban status, alerts and first-run FAQ flags. Drawer
 * item clicks are deferred through SmoothActionBarDrawerToggle until the drawer has finished
 * closing. The user's avatar is fetched on a background AsyncTask and placed into the drawer
 * header and an in-memory LruCache.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.MainContactsDialog;
import com.syvedor.android.syvedor.fragments.MessageDialog;
import com.syvedor.android.syvedor.fragments.SetAppRatinngOnGooglePlay;
import com.syvedor.android.syvedor.fragments.SetBadAppRatingFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Registered as the NavigationView's item listener in onCreate, so drawer menu taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Holds at most one pending drawer action: onNavigationItemSelected stores a Runnable here and
     * closes the drawer, and the toggle runs it when the drawer reaches the idle state.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;
    private ProgressDialog mProgressDialog;
    private String VkId;
    private TextView mAlertMessage;
    private static final String BAN_FRAGMENT = "BanFragment";
    /**
     * Fragment tags passed to DialogFragment.show, so each dialog kind is identifiable in the
     * FragmentManager.
     */
    private static final String SYSTEM_MESSAGE = "system_message";
    private static final String SET_RATING_GOOD = "MainActivity.set_rating_good";
    private static final String SET_RATING_BAD = "MainActivity.set_rating_bad";
    private static final String TAG_MAIN_CONTACTS = "MainContactsDialog";
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    /**
     * Static, so the open helper outlives a single activity instance; startDB replaces it on every
     * onCreate.
     */
    private static SyvedorBaseHelper syvedorBaseHelper;
    /**
     * Snapshot of the saved user id taken once in onCreate; null means not signed in. The add-task
     * tile and the avatar click use this snapshot, whereas the drawer handlers re-read the id from
     * SyvedorShareds on each selection.
     */
    private String mUserId;
    /**
     * Sized in kilobytes; the avatar is the only entry, stored under the key "avatarKey".
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private CircleImageView mCircleImageView;
    private DrawerLayout drawer;

    private ArrayList<HashMap<String,String>> userIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Crash reporting is initialised before the database and views are set up, so a failure
        // later in onCreate happens with reporting already active.
        Fabric.with(this, new Crashlytics());

        // Prepare and open the local database.
        startDB();

        // Every value in this file is stored as a string, including the message version numbers,
        // which are parsed into ints further down.
        SharedPreferences prefs = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
        mUserId = prefs.getString("userId", null);
        String userStatus = prefs.getString("userStatus", null);
        // A non-empty push message is the first condition for showing the system message dialog
        // near the end of onCreate.
        String pushMessage = SyvedorShareds.getPrivateMessage(this);
        String messageVerOld = prefs.getString("messageVerOld", null);
        String messageVerNew = prefs.getString("messageVerNew", null);



        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, and the cache gets one
        // eighth of that. For example, a 256 MB heap is 262144 KB, which gives a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Returns kilobytes so the entry size uses the same unit as cacheSize. For
                // example, a 100×100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 after
                // integer division.
                return bitmap.getByteCount() / 1024;
            }
        };

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main_activity);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the previous line, so the title
        // must be set after setSupportActionBar.
        getSupportActionBar().setTitle("Главная");

        // Shows the drawer indicator on the toolbar; syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Set the listener of the navigation view
        // to tell when items are selected.
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view_main_activity);
        nvDrawer.setNavigationItemSelectedListener(this);

        // Index 0 is the first header view inflated into the NavigationView, which holds the round
        // avatar image.
        mCircleImageView = (CircleImageView)nvDrawer.getHeaderView(0).findViewById(R.id.activity_main_menu_image);


        // Login is checked through SyvedorShareds rather than mUserId; the avatar is only looked
        // up for a signed-in user.
        if (SyvedorShareds.getUserId(MainActivity.this) != null) {
            try {
                // Get the bitmap from cache
                Bitmap cachedAvatar = getBitmapFromMemCache("avatarKey");
                // If bitmap cannot be found from cache, it will be loaded by the network
                if (cachedAvatar == null) {
                    Log.e("getBitmap", "null");
                    // On a cache miss, DownloadAvatar sets the image and attaches the profile
                    // click listener in its onPostExecute, so the avatar does nothing on tap until
                    // the download succeeds.
                    new DownloadAvatar().execute();
                } else {
                    Log.e("getBitmap", "not null");
                    mCircleImageView.setImageBitmap(cachedAvatar);

                    mCircleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawer.closeDrawer(GravityCompat.START);

                            Intent intent = ProfileActivity.newIntent(MainActivity.this, mUserId);
                            startActivity(intent);
                        }
                    });
                }
            } catch (Exception e){
                // An exception here is only printed; the header keeps its default image and
                // onCreate continues.
                e.printStackTrace();
            }
        }


        // This second toggle is the one whose onDrawerStateChanged runs the deferred drawer
        // actions. It must be added as a drawer listener to receive those state changes.
        mDrawerToggle = new SmoothActionBarDrawerToggle(
                this,                   /*Host activity*/
                drawer,                    /*Drawer Layout Object*/
                toolbar,                /*Toolbar*/
                R.string.navigation_drawer_open, /*Drawer open content description - for accessibility*/
                R.string.navigation_drawer_close /*Drawer close content description - for accessibility*/
        );
        drawer.addDrawerListener(mDrawerToggle);


        mAlertMessage = (TextView) findViewById(R.id.content_main_alerts);


        int verOld, verNew;

        // A missing version counts as 0; Integer.parseInt throws NumberFormatException if a stored
        // value is not a decimal integer.
        if (messageVerOld != null) {
            verOld = Integer.parseInt(messageVerOld);
        } else {
            verOld = 0;
        }
        if (messageVerNew != null) {
            verNew = Integer.parseInt(messageVerNew);
        } else {
            verNew = 0;
        }

        TextView mAddTask = (TextView)findViewById(R.id.content_main_add_task);
        // Needs a connection first and then a signed-in user. Without a sign-in, the authorization
        // dialog is shown instead of EmployerActivity.
        mAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Syvedor.isNetworkAvailableAndConnected(MainActivity.this)){
                    if (mUserId != null) {
                        Intent intent = new Intent(MainActivity.this, EmployerActivity.class);
                        startActivity(intent);
                    } else {
                        FragmentManager manager = getSupportFragmentManager();
                        AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                        dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                    }
                }else {
                    Toast.makeText(MainActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView mSearchTask = (TextView)findViewById(R.id.content_main_search_task);
        mSearchTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Syvedor.isNetworkAvailableAndConnected(MainActivity.this)){

                    Intent intent = new Intent(MainActivity.this, WorkSearchActivity.class);
                    // makeSceneTransitionAnimation exists only from API 21, so older devices start
                    // the activity without a transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Apply activity transition
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                    } else {
                        // Swap without transition
                        startActivity(intent);
                    }
                }else {
                    Toast.makeText(MainActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView mFindWork = (TextView)findViewById(R.id.content_main_search_work);
        mFindWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Syvedor.isNetworkAvailableAndConnected(MainActivity.this)){
                    Intent intent = new Intent(MainActivity.this, VacanciesSearchActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Apply activity transition
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                    } else {
                        // Swap without transition
                        startActivity(intent);
                    }

                }else {
                    Toast.makeText(MainActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView mFindExecutors = (TextView) findViewById(R.id.content_main_search_executors);
        // Opens ExecutorSearchActivity directly, with no network or sign-in check.
        mFindExecutors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ExecutorSearchActivity.class);
                startActivity(intent);
            }
        });



        final RatingBar mRatingBar = (RatingBar)findViewById(R.id.content_main_rating_bar);

        // A step of 1 limits ratings to whole stars. A saved rating of 0 is treated as "not rated
        // yet", so the bar keeps its layout default.
        mRatingBar.setStepSize(1);
        float appRating = SyvedorShareds.getAppRating(this);
        if (appRating != 0 ){
            mRatingBar.setRating(appRating);
        }

        // The saved rating is restored before this listener is attached, so restoring it does not
        // reopen a rating dialog.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mRatingBar.setRating(rating);
                SyvedorShareds.setAppRating(MainActivity.this, rating);
                // A rating of 4 or 5 opens the store rating dialog. Any other value goes to the
                // bad-rating dialog as a float string; for example, 3 stars is passed as "3.0".
                if ((rating == 4) | (rating == 5)){
                    openGP();
                } else {
                    openBadRating(String.valueOf(rating));
                }
            }
        });

        final Button openContacts = (Button)findViewById(R.id.content_main_open_contacts);
        // The contact count is stored as a string. Any value other than "0" is appended to the
        // label in parentheses; for example, "5" becomes " (5)".
        if (!SyvedorShareds.getCountContacts(this).equals("0")){
            openContacts.setText("Контакты" + " (" + SyvedorShareds.getCountContacts(this) + ")");
        }

        openContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a count of "0" the button stays visible but a tap does nothing.
                if (!SyvedorShareds.getCountContacts(MainActivity.this).equals("0")) {
                    FragmentManager manager = getSupportFragmentManager();
                    MainContactsDialog mainContactsDialog = new MainContactsDialog();
                    mainContactsDialog.show(manager, TAG_MAIN_CONTACTS);
                }
            }
        });


        // Technical block of the application

        String status = SyvedorShareds.getAppStatus(this);
        // finishAffinity only schedules this task's activities to finish, so onCreate returns
        // once TechBlockActivity is started.
        if ( status.equals("2")){
            this.finishAffinity();
            startActivity(new Intent(this, TechBlockActivity.class));
            return;
        }

        // The dialog shows only when there is a message and its version is newer than the last one
        // seen. Storing verNew as messageVerOld makes it show once per version. For example, old 3
        // and new 4 shows the dialog and saves "4"; on the next launch 4 > 4 is false.
        if (!TextUtils.isEmpty(pushMessage)){
            if (verNew > verOld){
                FragmentManager manager = getSupportFragmentManager();
                MessageDialog dialog = new MessageDialog();
                dialog.show(manager, SYSTEM_MESSAGE);

                String stringVerNew = String.valueOf(verNew);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("messageVerOld", stringVerNew);
                editor.apply();
            }
        }


        // The ban and alerts checks below apply only to a signed-in user.
        if (mUserId != null){
            if (VKSdk.isLoggedIn()){
                // The tracker is started only while the VK SDK reports a login; onDestroy stops it
                // either way.
                vkAccessTokenTracker.startTracking();
            }


            // A status of "2" sends the user to BanActivity and finishes this activity.
            if ((userStatus != null) && (userStatus.equals("2"))){
                Intent intent = new Intent(this, BanActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            // Pending alerts open AlertsActivity straight away; onResume also shows the alert
            // banner while the flag stays set.
            if (SyvedorShareds.getAlerts(this)){
                Intent intent = new Intent(this, AlertsActivity.class);
                startActivity(intent);
            }
        }


        // open FAQ for the first time enter (reg and no reg)
        if (mUserId == null){
            // Each flag is cleared before the FAQ is started, so the FAQ opens once as a guest and
            // once after signing in.
            if (SyvedorShareds.getFirstEnterNoReg(this)){
                SyvedorShareds.setFirstEnterNoReg(this, false);
                Intent intent = new Intent(MainActivity.this, FAQActivity.class);
                startActivity(intent);
            }
        } else {
            if (SyvedorShareds.getFirstEnterReg(this)) {
                SyvedorShareds.setFirstEnterReg(this, false);
                Intent intent = new Intent(MainActivity.this, FAQActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * The key is fixed, so a new avatar replaces the previous one. onCreate reads the same
     * "avatarKey".
     */
    public void addBitmapToMemoryCache(Bitmap bitmap) {
        Log.e("addBitmap", "ok");
        mMemoryCache.put("avatarKey", bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }


    @Override
    protected void onResume() {
        // The alert banner is re-checked on every resume rather than once in onCreate. While the
        // flag is set, the banner is visible and opens AlertsActivity on tap; otherwise it is
        // removed from the layout.
        super.onResume();
        if (mAlertMessage != null){
            if (SyvedorShareds.getAlerts(this)){
                mAlertMessage.setVisibility(View.VISIBLE);
                mAlertMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, AlertsActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                mAlertMessage.setVisibility(View.GONE);
            }
        }

        Toast.makeText(MainActivity.this, SyvedorShareds.getLL(MainActivity.this), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker started in onCreate ends with this screen, so a closed screen is not
        // relaunched when the VK token is removed.
        vkAccessTokenTracker.stopTracking();
    }

    /**
     * Created as a field initializer, so it exists before onCreate can start it. When the VK token
     * becomes null, MainActivity is relaunched: with CLEAR_TOP, an existing instance in the task
     * has the activities above it cleared, and NEW_TASK applies the task rules for the launch.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                Intent startActivityIntent = new Intent(MainActivity.this, MainActivity.class);
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startActivityIntent);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Looks up the same drawer held in the drawer field. Back closes an open drawer first, and
        // only otherwise leaves the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {


        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Read at selection time and captured as final, so each deferred Runnable sees the sign-in
        // state from the moment of the tap.
        final String userId = SyvedorShareds.getUserId(MainActivity.this);

        switch (id){
            case R.id.search_executors:

                // runWhenIdle only stores the Runnable. The closeDrawer call at the end of this
                // method starts the close, and the activity is started once the drawer settles to
                // idle. A second tap before then replaces the first pending action.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, ExecutorSearchActivity.class);
                        startActivity(intent);
                    }
                });

                break;
            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, WorkSearchActivity.class);
                        startActivity(intent);

                    }
                });
                break;
            case R.id.share_app_post:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // The network is checked when the action runs after the drawer closes, not
                        // at tap time.
                        if (Syvedor.isNetworkAvailableAndConnected(MainActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(MainActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            case R.id.write_to_admin:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(MainActivity.this, DeveloperChatActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(MainActivity.this)){

                            Intent intent = new Intent(MainActivity.this,FAQActivity.class);
                            startActivity(intent);

                        }else {
                            Toast.makeText(MainActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            case R.id.my_work:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, MyWorkListActivity.class);
                        startActivity(intent);

                    }
                });
                break;

            case R.id.post_work:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(MainActivity.this, EmployerActivity.class);
                            startActivity(intent);
                            // Unlike the other items, this one finishes the home screen after
                            // starting EmployerActivity.
                            finish();
                        }else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }


                    }
                });
                break;

            case R.id.my_dialogs:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {

                        if (userId != null) {
                            Intent intent = new Intent(MainActivity.this, MyDialogsActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }


                    }
                });

                break;
            case R.id.my_bookmarks:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(MainActivity.this, MyBookmarksActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;
            case R.id.my_profile:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            // The profile id is read from SyvedorShareds again here rather than
                            // taken from the captured userId, although both come from the same
                            // getter.
                            Intent intent = ProfileActivity.newIntent(MainActivity.this,
                                    SyvedorShareds.getUserId(MainActivity.this));
                            startActivity(intent);
                        } else {
                            FragmentManager manager = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(manager, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });

                break;

            case R.id.my_settings:

                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                });

                break;

        }



        // Closing the drawer produces the idle state change that runs the deferred action.
        // Returning true marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openGP() {
        FragmentManager manager = getSupportFragmentManager();
        // Shown for 4- and 5-star ratings.
        SetAppRatinngOnGooglePlay setAppRatinngOnGooglePlay = new SetAppRatinngOnGooglePlay();
        setAppRatinngOnGooglePlay.show(manager, SET_RATING_GOOD);
    }

    private void openBadRating(String appRating){
        try{
            FragmentManager manager = getSupportFragmentManager();
            // The rating string is handed to the fragment's factory; any exception while creating
            // or showing the dialog is only printed.
            SetBadAppRatingFragment badAppRatingFragment = SetBadAppRatingFragment.newIntance(appRating);
            badAppRatingFragment.show(manager, SET_RATING_BAD);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle action bar item clicks here.
        int id = menuItem.getItemId();

        switch (id){
            // The toolbar share runs without the network check that the drawer's share item
            // applies.
            case R.id.main_menu_share:
                shareMessage();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Sends a fixed plain-text promo message through the system chooser, so the user picks the
     * target app each time.
     */
    private void shareMessage(){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0\n\n" +
                "Особенности приложения:\n" +
                "\uD83D\uDCCC понятный и удобный интерфейс\n" +
                "\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем\n" +
                "\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление\n\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!\n\n" + "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        startActivity(Intent.createChooser(shareIntent, "Поделиться с друзьями"));

    }

    /**
     * Extends the standard drawer toggle with one deferred Runnable. Actions are held until the
     * drawer stops moving, so a new screen is not started while the close animation is still
     * playing.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Rebuilds the options menu whenever the drawer fully opens or closes.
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

            // The Runnable runs only on a transition to STATE_IDLE and is cleared afterwards, so
            // it runs at most once; drag and settling states leave it pending.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE){
                runnable.run();
                runnable = null;
            }
        }

        /** Runs the given action once the drawer becomes idle */
        public void runWhenIdle(Runnable runnable){
            this.runnable = runnable;
        }
    }

    private void startDB(){
        // create_db runs before open, and both run on every onCreate before any other screen setup
        // that could use the helper.
        syvedorBaseHelper = new SyvedorBaseHelper(this);
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }

    /**
     * Posts category and subcategory ids of "0", together with the signed-in user's id and token,
     * to the update endpoint. Network failures are only printed, and onPostExecute does nothing.
     */
    private class UpdateCategory extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            String work_category_id = "0";
            String work_subcategory_id = "0";
            String userId = SyvedorShareds.getUserId(MainActivity.this);

            FormBody formBody = new FormBody.Builder()
                    .add("work_category_id",work_category_id)
                    .add("work_subcategory_id", work_subcategory_id)
                    .add("id_users", userId)
                    .add("token", SyvedorShareds.getUserToken(MainActivity.this))
                    .add("version", "3.0")
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://service.example/api_2/users/update_users.php"))
                    .post(formBody)
                    .build();
            try {

                Response response = client.newCall(request).execute();

                // The response is closed right after logging, which frees its connection.
                Log.d("UpdateCategory", response.body().toString());
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }



    /**
     * Looks up the signed-in user's info, follows the small_avatar URL in the JSON, and decodes
     * the image off the main thread. The result is null if any step fails or the user has no
     * avatar.
     */
    private class DownloadAvatar extends AsyncTask<Void, Void, Bitmap> {


        @Override
        protected Bitmap doInBackground(Void... params) {

            OkHttpClient client = new OkHttpClient();
            Log.e("OKHTTP3", "DownloadAvatar");
            SyvedorShareds.getUserToken(MainActivity.this);
            // The user viewed here is the signed-in user, so the request returns their own info.
            String viewedUserId = SyvedorShareds.getUserId(MainActivity.this);
            Response response = null;
            Bitmap ava = null;

            FormBody formBody = new FormBody.Builder()
                    .add("get_all_info_user", "1")
                    .add("viewed_user", viewedUserId)
                    .add("version", "3.0")
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://service.example/api_2/users/user_get_all_info.php"))
                    .post(formBody)
                    .build();
            try {

                response = client.newCall(request).execute();

                // The body is read fully into a string before the response is closed, because a
                // closed body can no longer be read.
                String r = response.body().string();
                response.close();
                Log.e("DownloadAvatar", r);

                JSONObject main = new JSONObject(r);

                    // A reply without a "user" object leaves ava null.
                    if (main.has("user")) {
                        JSONObject user = main.getJSONObject("user");
                        String smallAvatarURL = user.getString("small_avatar");

                        // An empty small_avatar means the user has no avatar, so the header keeps
                        // its default image.
                        if (!smallAvatarURL.equals("")) {
                            URL url = new URL(smallAvatarURL);
                            InputStream avatarStream = url.openConnection().getInputStream();
                            // decodeStream returns null for data it cannot decode, which is
                            // handled the same way as a missing avatar.
                            ava = BitmapFactory.decodeStream(avatarStream);
                            avatarStream.close();

                        }
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ava;
        }

        @Override
        protected void onPostExecute(Bitmap ava) {

            // Runs on the main thread. A null bitmap changes nothing: no image, no cache entry and
            // no click listener. A bitmap is shown, cached under "avatarKey", and made to open the
            // profile for mUserId.
            if (ava != null) {
                mCircleImageView.setImageBitmap(ava);
                addBitmapToMemoryCache(ava);
                mCircleImageView.setImageBitmap(ava);

                mCircleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawer.closeDrawer(GravityCompat.START);

                        Intent intent = ProfileActivity.newIntent(MainActivity.this, mUserId);
                        startActivity(intent);
                    }
                });


            }
        }

    }


}
