/*
 * Starts StartActivity under different server and device conditions and checks where it routes:
 * the main screen, the block screen, login, or a retry card when offline. The tests change
 * server.setSystem and server.blockedVersion directly. resetSystem restores both after each test
 * so this shared server state does not leak into the next one.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import android.net.ConnectivityManager;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start screen checks app and ban status and routes the user. */
public class StartTest extends AppTestBase {

    @After
    public void resetSystem() {
        server.setSystem("1", "", "0");
        server.blockedVersion = false;
    }

    @Test
    public void guestWithStatusOneReachesMainScreen() throws Exception {
        StartActivity activity = start(StartActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signedInUserReachesMainScreenWithStatusStored() throws Exception {
        ReplacementServer.User user = server.addUser("start@example.org", "secret1", "Иван", "Петров");
        user.set("status_executive", "0");
        signIn(user);
        // setEA(true) is stored first, so reading false afterwards shows the start screen replaced
        // it after loading a user whose status_executive is "0".
        SyvedorShareds.setEA(context(), true);
        StartActivity activity = start(StartActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(false, SyvedorShareds.isEA(context()));
        // The start screen must also have stored a contact count, "0" for this freshly added user.
        assertEquals("0", SyvedorShareds.getCountContacts(context()));
    }

    @Test
    public void blockedVersionOpensBlockScreenWithMessage() throws Exception {
        // With the version blocked, the route must lead to BlockActivity. That screen is then
        // started with the same intent and must show the stored message.
        server.setSystem("1", "Обновите приложение", "0");
        server.blockedVersion = true;
        SyvedorShareds.setPrivateMessage(context(), "Обновите приложение");
        StartActivity activity = start(StartActivity.class);
        Intent next = nextStarted(activity);
        assertEquals(BlockActivity.class.getName(), next.getComponent().getClassName());
        BlockActivity block = start(BlockActivity.class, next);
        assertTrue(screenText(block.getWindow().getDecorView()).contains("Обновите приложение"));
    }

    @Test
    public void badTokenClearsAccountAndOpensLogin() throws Exception {
        ReplacementServer.User user = server.addUser("token@example.org", "secret1", "Анна", "Смирнова");
        // A stored user id is paired with a token the server does not accept. The start screen
        // must clear the account, leaving getUserId null, and open login.
        SyvedorShareds.setUserId(context(), user.id());
        SyvedorShareds.setUserToken(context(), "wrong-token");
        StartActivity activity = start(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertNull(SyvedorShareds.getUserId(context()));
    }

    @Test
    public void noConnectionShowsRetryCardWhoseButtonRetries() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                context().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the device look offline. The retry card must show, and no
        // activity may start until the connect button is clicked.
        connectivity.setActiveNetworkInfo(null);
        StartActivity activity = start(StartActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_start_card_view).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.activity_start_connect_button);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
