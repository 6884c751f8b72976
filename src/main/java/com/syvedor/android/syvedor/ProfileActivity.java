/*
 * Shows one user's profile inside a navigation-drawer layout and sends drawer menu choices on to
 * other screens. A caller builds the launch intent with newIntent. onCreate reads the user id back
 * out, hands it to ProfileFragment, then sets up the toolbar, the drawer header avatar and the
 * menu listener, but only when the network check passes. Menu selections queue their navigation on
 * SmoothActionBarDrawerToggle and then close the drawer, so each action runs once the drawer
 * settles. The profiled user id stays in a field, and reportUser later sends it to the server from
 * a background thread.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.ProfileFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.ProfileImgLab;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * onNavigationItemSelected, required by the implemented interface, is registered in onCreate
 * through setNavigationItemSelectedListener(this).
 */
public class ProfileActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = "ProfileActivity";
    /**
     * Fragment manager tag used for every AuthorizationDialogFragment shown by the menu handlers.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    /**
     * Intent extra key written by newIntent and read by onCreate; both must use this same
     * constant.
     */
    private static final String EXTRA_USER_ID = "profile_user_id";

    /**
     * Second drawer listener that holds the navigation action queued by onNavigationItemSelected;
     * it is assigned only in the online branch of onCreate.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;

    /**
     * Id of the user whose profile is shown. It is read from the launch intent in onCreate and
     * sent as the reported user by reportUser.
     */
    private String profileUserId;

    private static Menu mWorkMenu;

    /**
     * Builds an explicit intent for this activity that carries userId. For example, the avatar
     * click and the my_profile item both pass the signed-in user's stored id, so the user opens
     * their own profile.
     */
    public static Intent newIntent(Context packageContext, String userId) {
        Intent intent = new Intent(packageContext, ProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // All setup runs inside one try block. An exception in any step is printed and the
        // remaining steps are skipped, so the activity keeps whatever was already attached.
        try {


            // Without a connection, only the layout and a toast are set: no fragment, toolbar,
            // drawer listeners or menu listener.
            if (Syvedor.isNetworkAvailableAndConnected(ProfileActivity.this)) {

                profileUserId = getIntent().getStringExtra(EXTRA_USER_ID);

                FragmentManager fm = getSupportFragmentManager();
                // The fragment gets the id exactly as read from the intent, which is null if the
                // extra was not supplied.
                ProfileFragment profileFragment = ProfileFragment.newInstance(profileUserId);
                fm.beginTransaction()
                        .add(R.id.profile_content_container, profileFragment)
                        .commit();

                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_profile);


                //создаются специальные строки для обработки открытия меню
                //с анимацией
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle("Профиль");
                }

                // This toggle puts the drawer icon on the toolbar, and syncState matches the icon
                // to the drawer's current open or closed state. It has to be added as a drawer
                // listener before it animates with the drawer.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

                drawer.addDrawerListener(toggle);
                toggle.syncState();


                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_activity_profile);
                navigationView.setNavigationItemSelectedListener(this);

                // Index 0 is the navigation view's first header, where the small avatar image
                // lives. Its bitmap comes from SyvedorFiles, not from the network.
                View headerLayout = navigationView.getHeaderView(0);
                CircleImageView mSmallAvatar;
                mSmallAvatar = (CircleImageView) headerLayout.findViewById(R.id.activity_main_menu_image);
                mSmallAvatar.setImageBitmap(SyvedorFiles.getSmallAvatar(ProfileActivity.this));
                // Tapping the avatar closes the drawer. Only when a user id is stored does it also
                // open a new profile activity for that id on top of this one, without finishing
                // this one; with no stored id the tap just closes the drawer.
                mSmallAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawer(GravityCompat.START);
                        if (SyvedorShareds.getUserId(ProfileActivity.this) != null) {
                            Intent profileIntent = ProfileActivity.newIntent(ProfileActivity.this, SyvedorShareds.getUserId(ProfileActivity.this));
                            startActivity(profileIntent);

                        }

                    }
                });

                // Added after the plain toggle, so both receive drawer events. This one keeps the
                // action queued by onNavigationItemSelected until the drawer reaches the idle
                // state.
                mDrawerToggle = new SmoothActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(mDrawerToggle);
            } else {
                Toast.makeText(ProfileActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT)
                        .show();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    /**
     * Each case only queues a Runnable through runWhenIdle. The shared closeDrawer call after the
     * switch causes the state changes that run it, so navigation starts after the drawer animation
     * rather than during it. Unknown ids queue nothing but still close the drawer and return true.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();

        // Read once at selection time and captured by the runnables. A null id means no stored
        // user, and the guarded cases then show the authorization dialog instead of navigating.
        final String userId = SyvedorShareds.getUserId(ProfileActivity.this);

        switch (id) {

            // The work list, settings, work search and executor search items need no user id, and
            // each replaces this screen by calling finish().
            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(ProfileActivity.this, MyWorkListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;


            case R.id.my_dialogs:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(ProfileActivity.this, MyDialogsActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                            dialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;

            // Unlike most cases, this one starts the bookmarks screen without finish(), so the
            // profile stays on the back stack; the FAQ and share items also keep it.
            case R.id.my_bookmarks:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent intent = new Intent(ProfileActivity.this, MyBookmarksActivity.class);
                            startActivity(intent);
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                            dialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;

            case R.id.my_profile:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            // Reads the stored id again instead of using the captured userId. The
                            // new profile instance replaces this one through finish().
                            Intent profileIntent = ProfileActivity.newIntent(ProfileActivity.this, SyvedorShareds.getUserId(ProfileActivity.this));
                            startActivity(profileIntent);
                            finish();

                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                            dialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;

            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent settingsIntent = new Intent(ProfileActivity.this, SettingsActivity.class);
                        startActivity(settingsIntent);
                        finish();
                    }
                });
                break;


            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // The FAQ and share items check connectivity again at run time, after the
                        // drawer has closed, and show the offline toast instead of going on.
                        if (Syvedor.isNetworkAvailableAndConnected(ProfileActivity.this)) {
                            Intent faqIntent = new Intent(ProfileActivity.this, FAQActivity.class);
                            startActivity(faqIntent);
                        } else {
                            Toast.makeText(ProfileActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                break;

            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(ProfileActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(ProfileActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

                break;

            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {

                        if (userId != null) {
                            Intent employer = new Intent(ProfileActivity.this, EmployerActivity.class);
                            startActivity(employer);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                            dialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;

            case R.id.write_to_admin:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent chatIntent = new Intent(ProfileActivity.this, DeveloperChatActivity.class);
                            startActivity(chatIntent);
                            finish();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                            dialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;

            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent search = new Intent(ProfileActivity.this, WorkSearchActivity.class);
                            startActivity(search);
                            finish();
                    }
                });
                break;

            case R.id.search_executors:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent executorSearch = new Intent(ProfileActivity.this, ExecutorSearchActivity.class);
                        startActivity(executorSearch);
                        finish();
                    }
                });
                break;

        }

        // Closing the drawer must come after runWhenIdle in the switch, so the pending runnable is
        // already stored when the drawer returns to STATE_IDLE.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_profile);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reports the profiled user to the server, together with the signed-in user's stored token and
     * id. The blocking OkHttp call runs on a new thread because Android does not allow network I/O
     * on the main thread.
     */
    public void reportUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    OkHttpClient client = new OkHttpClient();

                    FormBody requestBody = new FormBody.Builder()
                            .add("id_violator", profileUserId)
                            .add("token", SyvedorShareds.getUserToken(ProfileActivity.this))
                            .add("id_users", SyvedorShareds.getUserId(ProfileActivity.this))
                            .build();

                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://service.example/app/insert_reports_users.php"))
                            .post(requestBody)
                            .build();

                    // execute returns a Response for any HTTP status, so the log line is written
                    // whenever a response arrives, not only on success. The body is never read,
                    // and close releases the connection. Only transport failures reach the catch,
                    // where they are printed.
                    Response response = client.newCall(request).execute();

                    Log.d("OKHTTP3", "Report DONE");

                    response.close();

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }).start();

    }

    /**
     * Back first closes an open drawer without leaving the screen. Only when the drawer is already
     * closed does the default back handling run, followed by ProfileImgLab.clearProfImg.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_profile);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            ProfileImgLab.clearProfImg();
        }
    }

    /**
     * Fills an ACTION_SEND intent with a fixed plain-text message and hands it to the system share
     * sheet.
     */
    private void shareMessage() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE\n" +
                "У нас представлен широкий спектр категорий - бытовой ремонт, помощь по дому, ремонт техники и многое другое.\n" +
                "Вы публикуете задание, а исполнители предлагают свои кандидатуры для выполнения, после чего остаётся выбрать нужного вам человека.\n" +
                "С другой стороны, для исполнителей это быстрый способ найти подработку.\uD83D\uDCB0\n\n" +
                "Особенности приложения:\n" +
                "\uD83D\uDCCC понятный и удобный интерфейс\n" +
                "\uD83D\uDCCC проработанная система коммуникации между заказчиком и исполнителем\n" +
                "\uD83D\uDCCC удобный личный кабинет для просмотра своих заданий или оставленных отзывов на выполнение\n" +
                "\uD83D\uDCCC быстрая система оповещений - как только исполнитель оставит отзыв, что готов выполнить задание " +
                "или если вы, наоборот оставили отзыв на выполнение и были выбраны, вы тут же получите уведомление\n\n" +
                "Это краткий перечень тех функций, которые были сделаны для удобства. " +
                "Скачивайте и открывайте новые возможно вместе с Калым!\n" +
                "В приложении действует система обратной связи, вы можете задать любой интересующий вас вопрос разработчику напрямую и получить быстрый ответ, так же приветствуются ваши замечания и пожелания!\n\n" +
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor");
        // createChooser shows the picker every time rather than letting a saved default app handle
        // ACTION_SEND directly.
        Intent shareIntent = Intent.createChooser(send, "Поделиться с друзьями");
        startActivity(shareIntent);

    }

    // Runs the queued action only once the drawer has finished closing
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * A single slot for the pending action: a later runWhenIdle call overwrites an earlier
         * action that has not run yet.
         */
        private Runnable runnable;

        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                           Toolbar toolbar, int openDrawerContentDescRes,int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        /**
         * Opening and closing the drawer both call invalidateOptionsMenu, which asks the activity
         * to re-create its options menu.
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }

        /**
         * The action fires on the first transition to STATE_IDLE after it is queued, whether the
         * drawer ended open or closed. It is cleared after it returns, so a queued action runs at
         * most once.
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Only stores the action. Nothing runs until the drawer next reports STATE_IDLE, for
         * example after the closeDrawer call in onNavigationItemSelected.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }
    }



}
