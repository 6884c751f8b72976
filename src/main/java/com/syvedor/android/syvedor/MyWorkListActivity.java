/*
 * Shows the user's own work in two swipeable tabs, one for the executor role and one for the
 * customer role, under a toolbar with a side navigation drawer. onCreate wires the pager, tabs,
 * toolbar, avatar header and drawer listeners. It stores the SmoothActionBarDrawerToggle in a
 * field that onNavigationItemSelected later uses. A menu tap does not navigate at once: it stores
 * a Runnable in that toggle and closes the drawer, and the Runnable runs only when the drawer
 * settles into the idle state. Several destinations need a stored user id and otherwise show the
 * authorization dialog. Leaving with back calls the clear methods of MyWorkLabExecutor and
 * MyWorkLabCustomer.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.MyWorkListFragment;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyWorkListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Tag under which every authorization dialog in this activity is shown through the support
     * fragment manager.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    /**
     * Holds the single pending navigation action. It is assigned near the end of onCreate's try
     * block, so it stays null if any earlier setup step threw.
     */
    private SmoothActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twopane_my_work_list);
        // All setup steps share one try block. An exception is printed, and the steps after the
        // failing one are skipped, which leaves the screen partly wired.
        try {
            // Pages are created on demand through the support fragment manager. The adapter's
            // getCount fixes them at two.
            MyWorkListPagerAdapter myWorkListPagerAdapter = new MyWorkListPagerAdapter(getSupportFragmentManager());
            ViewPager viewPager = (ViewPager) findViewById(R.id.my_work_list_app_bar_view_pager);
            viewPager.setAdapter(myWorkListPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.my_work_list_app_bar_tab_layout);
            // setupWithViewPager builds one tab per adapter page and takes each tab's text from
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_my_work);  //Для доступа к боковому меню
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_my_work);
            setSupportActionBar(toolbar);

            // getSupportActionBar returns the toolbar-backed bar only after setSupportActionBar
            // above, so these two steps must stay in this order.
            getSupportActionBar().setTitle("Мои задания");

            // This toggle draws the drawer icon in the toolbar. syncState then matches the icon to
            // whether the drawer is currently open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( //Анимация перехода
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            // получение данных для оформления бокового меню
            final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_activity_my_work_list);
            navigationView.setNavigationItemSelectedListener(this);

            // The avatar view lives in the first header view of the navigation drawer, not in the
            // activity layout itself.
            final CircleImageView mImageView = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.activity_main_menu_image);
            // Being signed in is judged only by a non-null stored user id. Without one, the header
            // image keeps its layout default and gets no click handler.
            if (SyvedorShareds.getUserId(this)!=null){ //если пользователь авторизован
                final Bitmap bitmapAvatar = SyvedorFiles.getSmallAvatar(this);
                mImageView.setImageBitmap(bitmapAvatar);
                // A tap closes the drawer, opens the profile for the user id read again at click
                // time, and finishes this activity so it is not kept on the back stack.
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawer.closeDrawer(Gravity.START);
                        Intent i = ProfileActivity.newIntent(MyWorkListActivity.this, SyvedorShareds.getUserId(MyWorkListActivity.this));
                        startActivity(i);
                        finish();
                    }
                });
            }

            // A second drawer listener, separate from the icon toggle above. It carries the
            // deferred action that onNavigationItemSelected stores and runs it once the drawer is
            // idle.
            mDrawerToggle = new SmoothActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawer.addDrawerListener(mDrawerToggle);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each handled item stores a Runnable in mDrawerToggle, and the closeDrawer call at the end
     * then starts the close animation. When the drawer reaches STATE_IDLE the Runnable runs, so
     * the next screen opens after the drawer has finished sliding shut. userId is read once here,
     * so every Runnable uses the value from the moment of selection. An item id that matches no
     * case still closes the drawer. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId(); //Получаю информацию о том, к какой вкладке хочет пользователь
        final String userId = SyvedorShareds.getUserId(this); // Информация обо всех shareds находится в файле SyvedorShareds

        // The post_work, my_dialogs, my_bookmarks, my_profile and write_to_admin branches require
        // a non-null userId. When it is null, they show AuthorizationDialogFragment and leave this
        // activity open.
        switch (id) {
            case R.id.post_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(MyWorkListActivity.this,
                                    EmployerActivity.class);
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
            case R.id.search_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MyWorkListActivity.this,
                                WorkSearchActivity.class);
                        startActivity(i);
                        finish();
                    }
                });

                break;
            case R.id.search_executors:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MyWorkListActivity.this,
                                ExecutorSearchActivity.class);
                        startActivity(i);
                        finish();
                    }
                });

                break;
            // This branch starts a fresh copy of this same activity and finishes the current one,
            // so the pager and drawer are rebuilt from scratch.
            case R.id.my_work:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MyWorkListActivity.this,
                                MyWorkListActivity.class);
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
                            Intent i = new Intent(MyWorkListActivity.this,
                                    MyDialogsActivity.class);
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
            // Unlike most branches, this one does not call finish. Pressing back in the bookmarks
            // screen therefore returns to this list.
            case R.id.my_bookmarks:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = new Intent(MyWorkListActivity.this,
                                    MyBookmarksActivity.class);
                            startActivity(i);
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            AuthorizationDialogFragment dialog = new AuthorizationDialogFragment();
                            dialog.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    }
                });
                break;
            case R.id.my_profile:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (userId != null) {
                            Intent i = ProfileActivity.newIntent(MyWorkListActivity.this, SyvedorShareds.getUserId(MyWorkListActivity.this));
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

            case R.id.my_settings:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(MyWorkListActivity.this,
                                SettingsActivity.class);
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
                            Intent i = new Intent(MyWorkListActivity.this,
                                    DeveloperChatActivity.class);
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
            // The FAQ screen opens only when Syvedor's network check passes. Otherwise a short
            // toast says there is no internet connection. In both cases this activity stays open.
            case R.id.faq_help:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(MyWorkListActivity.this)) {
                            Intent i = new Intent(MyWorkListActivity.this,
                                    FAQActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(MyWorkListActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            // Sharing is guarded by the same connectivity check as the FAQ branch, with the same
            // toast when offline.
            case R.id.share_app_post:
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (Syvedor.isNetworkAvailableAndConnected(MyWorkListActivity.this)) {
                            shareMessage();
                        } else {
                            Toast.makeText(MyWorkListActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
        }

        // Closing the drawer is what moves it through settling to STATE_IDLE, and that triggers
        // the Runnable stored above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_my_work);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each page is a MyWorkListFragment built from its position. Because this extends
     * FragmentStatePagerAdapter, the state of pages that are off screen may be saved and the
     * fragments recreated later through getItem.
     */
    private class MyWorkListPagerAdapter extends FragmentStatePagerAdapter{
        public MyWorkListPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MyWorkListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages: position 0 is titled "Executor" and position 1 is
            // titled "Customer".
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0){return "Исполнитель";}
            if (position == 1){return "Заказчик";}
            // Any other position gets no title. With getCount fixed at 2, the tab layout only asks
            // for positions 0 and 1.
            return null;
        }
    }

    /**
     * Back first closes an open drawer and stops there. Only when the drawer is already closed
     * does it run the default back handling and then call the two clear methods, so both labs are
     * cleared on every back-press exit from this screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_activity_my_work);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            MyWorkLabExecutor.clearMyWorkLabExecutor();
            MyWorkLabCustomer.clearMyWorkLabCustomer();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying a fixed promotional message. createChooser
     * makes the system show an app picker each time, with a title asking the user to share with
     * friends.
     */
    private void shareMessage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String shareText = "Калым - сервис, где вы можете разместить любое задание, которое вам необходимо выполнить. \uD83D\uDCCE\n" +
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
                "https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor";

        // The whole message goes in EXTRA_TEXT. The receiving app decides how to present or
        // shorten it.
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(share, "Поделиться с друзьями"));
    }

    //Запускает отложенное действие, когда боковое меню полностью закрылось и перешло в состояние покоя
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        /**
         * Only one action is held at a time, so a second selection made before the drawer goes
         * idle replaces the first.
         */
        private Runnable runnable;
        public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // invalidateOptionsMenu asks the activity to rebuild its options menu whenever the
            // drawer finishes opening or closing.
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

            // For example, tapping search_work stores a Runnable, and closeDrawer moves the drawer
            // through STATE_SETTLING to STATE_IDLE. At that point this check starts
            // WorkSearchActivity and resets the field to null, so the action fires only once. Idle
            // states with nothing pending do nothing.
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * This method only records the action. Nothing runs until the drawer next reports
         * STATE_IDLE.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;
        }

    }
}
