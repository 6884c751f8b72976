/*
 * Checks the login screen against users added to the server. A matching email and password, or a
 * VK id already linked to an account, must lead to MainActivity and store the user's id and token
 * in SyvedorShareds. The email login must also leave an alarm for MainInfoService. A missing
 * password is refused before any request, and a wrong one is refused after the server answers,
 * leaving no session. In the VK test, the result the login screen waits for is delivered by hand.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;

import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: log in by email or VK. */
public class LoginTest extends AccountTestBase {

    @Test
    public void knownEmailAndPasswordReachMainScreenWithSessionStored() throws Exception {
        ReplacementServer.User user = server.addUser("login@example.org", "secret1", "Иван", "Петров");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.activity_login_email, "login@example.org");
        type(login, R.id.activity_login_pass, "secret1");
        click(login, R.id.activity_login_enter);

        // Success is judged by the screen the login screen started, the stored session, and an
        // alarm scheduled for MainInfoService.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.id(), SyvedorShareds.getUserId(context()));
        assertEquals(user.token(), SyvedorShareds.getUserToken(context()));
        assertNotNull(alarm(MainInfoService.class));
    }

    @Test
    public void returningVkUserSignsInByVkId() throws Exception {
        ReplacementServer.User user = server.addUser("vkback@example.org", "secret1", "Иван", "Петров");
        // Linking VK id "4242" to the server user lets a VK result carrying that id resolve to
        // this account.
        user.set("vk_id", "4242");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_vk);
        // Robolectric hands RESULT_OK and the VK id back to the login screen, as if the screen it
        // had just started had finished.
        shadowOf(login).receiveResult(nextStarted(login), Activity.RESULT_OK,
                new Intent().putExtra(TieVKAccount.EXTRA_VK_ID, "4242"));

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.id(), SyvedorShareds.getUserId(context()));
        assertEquals(user.token(), SyvedorShareds.getUserToken(context()));
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        server.addUser("wrongpass@example.org", "secret1", "Анна", "Смирнова");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.activity_login_email, "wrongpass@example.org");
        // The password field is still empty here, so the refusal is a toast shown at once with no
        // server round trip.
        click(login, R.id.activity_login_enter);
        assertEquals("Введите email и пароль", ShadowToast.getTextOfLatestToast());

        type(login, R.id.activity_login_pass, "secret2");
        click(login, R.id.activity_login_enter);
        // A wrong password needs the server's answer, so the test waits for the toast instead of
        // checking it at once.
        waitForToast("Неверный email или пароль");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must start no screen and store no user id.
        assertNull(SyvedorShareds.getUserId(context()));
    }
}
