/*
 * Exercises the main screen as reached through the start screen. Its buttons and drawer items must
 * start their screens, and the drawer header must show the avatar taken from the server and open
 * the user's own profile. Server status may route to the tech-block or ban screen instead. A grown
 * message version shows a one-time system message, and first launch opens help once. The helpers
 * sign a user in and launch through StartActivity. They step the drawer animation by hand because
 * the test host draws no frames. The server's system state is reset after each test so values set
 * here do not carry into the next.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-2 and 35: the main screen's buttons and drawer, the routes it takes on start, sharing. */
public class MainScreenTest extends AppTestBase {

    @After
    public void resetSystem() {
        // Returns the system state to status "1", an empty message and message version "0",
        // undoing setSystem calls in the tests below.
        server.setSystem("1", "", "0");
    }

    /** Runs the start screen and opens the main screen it routes to. */
    private static MainActivity launch() throws Exception {
        // The start screen must route to MainActivity, and its intent is passed on so MainActivity
        // starts with whatever the start screen put in it.
        Intent next = nextStarted(start(StartActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(MainActivity.class, next);
    }

    private static ReplacementServer.User signedIn(String email) {
        ReplacementServer.User user = server.addUser(email, "secret1", "Олег", "Егоров");
        signIn(user);
        // Marks the registered user's first entry as done, so a first-entry route does not change
        // what launch starts.
        SyvedorShareds.setFirstEnterReg(context(), false);
        return user;
    }

    /** Opens the drawer, taps the item and returns what the drawer started once it closed. */
    private static Intent fromDrawer(MainActivity main, int itemId) throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer slides by scroller, so each poll advances one frame until the drawer reports
        // open.
        waitFor(() -> frame(drawer) && drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.nav_view_main_activity)).getMenu().performIdentifierAction(itemId, 0);
        Intent[] next = new Intent[1];
        // The started intent appears only after the close animation, so each poll steps a frame
        // and stores any intent in the one-slot array, since a lambda cannot assign a local
        // variable.
        waitFor(() -> frame(drawer) && (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /** One animation frame of the drawer (the host draws none). */
    private static boolean frame(DrawerLayout drawer) {
        // Advancing the looper by 20 ms runs drawer callbacks due by then, and computeScroll moves
        // the drawer to its scroller's new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        drawer.computeScroll();
        // Returning true lets the call sit at the front of a waitFor condition joined with &&.
        return true;
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        signedIn("buttons@example.org");
        MainActivity main = launch();
        click(main, R.id.content_main_add_task);
        assertEquals(EmployerActivity.class.getName(), className(nextStarted(main)));
        click(main, R.id.content_main_search_task);
        assertEquals(WorkSearchActivity.class.getName(), className(nextStarted(main)));
        click(main, R.id.content_main_search_work);
        assertEquals(VacanciesSearchActivity.class.getName(), className(nextStarted(main)));
        click(main, R.id.content_main_search_executors);
        assertEquals(ExecutorSearchActivity.class.getName(), className(nextStarted(main)));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        ReplacementServer.User user = signedIn("drawer@example.org");
        MainActivity main = launch();
        // items and screens are parallel arrays: item i must start screens[i].
        int[] items = {R.id.search_work, R.id.search_executors, R.id.my_work, R.id.my_dialogs, R.id.my_bookmarks,
                R.id.my_settings, R.id.faq_help, R.id.write_to_admin, R.id.post_work};
        Class<?>[] screens = {WorkSearchActivity.class, ExecutorSearchActivity.class, MyWorkListActivity.class,
                MyDialogsActivity.class, MyBookmarksActivity.class, SettingsActivity.class, FAQActivity.class,
                DeveloperChatActivity.class, EmployerActivity.class};
        // The profile item is checked on its own because its intent must also carry the signed-in
        // user's id.
        Intent profile = fromDrawer(main, R.id.my_profile);
        assertEquals(ProfileActivity.class.getName(), className(profile));
        assertEquals(user.id(), profile.getStringExtra("profile_user_id"));
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), className(fromDrawer(main, items[i])));
        }
        // At least one of the drawer items finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerShowsAvatarFromServerThatOpensOwnProfile() throws Exception {
        ReplacementServer.User user = signedIn("avatar@example.org");
        MainActivity main = launch();
        ImageView avatar = ((NavigationView) main.findViewById(R.id.nav_view_main_activity)).getHeaderView(0)
                .findViewById(R.id.activity_main_menu_image);
        // The test treats an attached click listener as the sign that the avatar has loaded.
        waitFor(avatar::hasOnClickListeners);
        assertNotNull(main.getBitmapFromMemCache("avatarKey"));
        // The drawable shown must hold the very bitmap cached under "avatarKey", not another
        // instance.
        assertSame(main.getBitmapFromMemCache("avatarKey"), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        avatar.performClick();
        Intent profile = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), className(profile));
        assertEquals(user.id(), profile.getStringExtra("profile_user_id"));
    }

    @Test
    public void closedMainScreenIsNotReopenedWhenVkDropsTheToken() throws Exception {
        signedIn("vk-main@example.org");
        Map<String, String> vk = new HashMap<>();
        vk.put(VKAccessToken.ACCESS_TOKEN, "vk-token");
        vk.put(VKAccessToken.USER_ID, "4242");
        vk.put(VKAccessToken.EXPIRES_IN, "0");
        // the VK sign-in the VK SDK keeps
        VKAccessToken.tokenFromParameters(vk).save();
        // The activity is built through a controller so it can be paused, stopped and destroyed
        // before the token is dropped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(start(StartActivity.class))).setup();
        main.pause().stop().destroy();
        // VK answers that the token is no longer valid (access taken back in VK)
        VKSdk.notifySdkAboutApiError(new VKError(5));
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed main screen must start nothing in answer to the VK error.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void appStatusTwoOpensTechBlockWithSystemMessage() throws Exception {
        server.setSystem("2", "Идут технические работы", "0");
        // The start screen's routing intent is consumed but not used; MainActivity is started
        // without it here.
        nextStarted(start(StartActivity.class));
        MainActivity main = start(MainActivity.class);
        Intent next = nextStarted(main);
        assertEquals(TechBlockActivity.class.getName(), className(next));
        // The tech-block screen replaces the main screen: the main screen finishes and starts
        // nothing after it.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        TechBlockActivity block = start(TechBlockActivity.class, next);
        assertTrue(screenText(block.getWindow().getDecorView()).contains("Идут технические работы"));
    }

    @Test
    public void bannedUserSeesBanEndDateAndCanWriteToDeveloper() throws Exception {
        ReplacementServer.User user = signedIn("ban@example.org");
        // The end time is sent as year-month-day hours:minutes:seconds, and the ban screen must
        // show it as day.month.year hours:minutes, with seconds dropped.
        server.setUserStatus(user, "2", "2027-01-15 10:30:00");
        server.addAlert(user, "Нарушение правил");
        MainActivity main = launch();
        Intent next = nextStarted(main);
        assertEquals(BanActivity.class.getName(), className(next));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        BanActivity ban = start(BanActivity.class, next);
        assertTrue(screenText(ban.getWindow().getDecorView()).contains("15.01.2027 10:30"));
        click(ban, R.id.ban_button);
        assertEquals(DeveloperChatActivity.class.getName(), className(nextStarted(ban)));
    }

    @Test
    public void grownMessageVersionShowsSystemMessageOnce() throws Exception {
        // A message version above the one already seen must show the message once, in a dialog
        // fragment tagged "system_message".
        server.setSystem("1", "Вышла новая версия", "3");
        // Clearing the unregistered first-entry flag keeps first-launch help from being started
        // ahead of the dialog.
        SyvedorShareds.setFirstEnterNoReg(context(), false);
        MainActivity main = launch();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("system_message") != null);
        assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Вышла новая версия"));
        // A second main screen must find the version already seen and add no dialog.
        MainActivity again = start(MainActivity.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("system_message"));
    }

    @Test
    public void firstLaunchOpensHelpOnlyOnce() throws Exception {
        MainActivity main = launch();
        // With no flags cleared, the first launch starts the help screen, and the next main screen
        // starts nothing.
        assertEquals(FAQActivity.class.getName(), className(nextStarted(main)));
        MainActivity again = start(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void shareSendsPromoTextWithStoreLinkThroughChooser() throws Exception {
        SyvedorShareds.setFirstEnterNoReg(context(), false);
        MainActivity main = launch();
        // Sharing goes through the drawer, and the chooser must wrap an ACTION_SEND intent in
        // EXTRA_INTENT whose text ends with the store link.
        Intent chooser = fromDrawer(main, R.id.share_app_post);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Калым - сервис"));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.syvedor.android.syvedor"));
    }
}
