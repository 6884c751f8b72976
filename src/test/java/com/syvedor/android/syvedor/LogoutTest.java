/*
 * Covers leaving the account from the settings screen. Exit must blank the user's token on the
 * server, clear the stored user id, cancel the MainInfoService alarm and open login. Deletion
 * first mails a code. A wrong code keeps the user on the server, and the mailed code removes the
 * user, shows a toast and signs out.
 */
package com.syvedor.android.syvedor;

import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: log out and delete the account from the settings screen. */
public class LogoutTest extends AccountTestBase {

    @Test
    public void exitInvalidatesTokenClearsSessionAndOpensLogin() throws Exception {
        ReplacementServer.User user = server.addUser("exit@example.org", "secret1", "Денис", "Фролов");
        signIn(user);
        // The alarm is set explicitly so the test can see exit cancel it.
        MainInfoService.setMainServiceAlarm(context(), true);
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.fragment_settings_exit);

        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        // An empty token on the server user shows that exit reached the server, not just local
        // storage.
        assertEquals("", user.token());
        assertNull(SyvedorShareds.getUserId(context()));
        assertNull(alarm(MainInfoService.class));
    }

    @Test
    public void mailedCodeDeletesAccountAndWrongCodeDoesNot() throws Exception {
        ReplacementServer.User user = server.addUser("delete@example.org", "secret1", "Денис", "Фролов");
        signIn(user);
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.fragment_settings_remove_account);
        waitForToast("Код подтверждения отправлен на ваш email");
        // The code is read from the last mail of kind "delete" that the server recorded for this
        // address.
        String code = server.lastMail("delete@example.org", "delete").s("code");

        // Appending a digit gives a code one character longer than the mailed one, so it cannot
        // match.
        type(settings, R.id.fragment_settings_remove_code, code + "0");
        click(settings, R.id.fragment_settings_remove_button);
        waitForToast("Неправильный код");
        assertTrue(server.users.containsKey(user.id()));

        type(settings, R.id.fragment_settings_remove_code, code);
        click(settings, R.id.fragment_settings_remove_button);
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("Аккаунт удален", ShadowToast.getTextOfLatestToast());
        // The users map is read while holding the server's monitor, so the check does not race the
        // request that removed the user.
        synchronized (server) {
            assertFalse(server.users.containsKey(user.id()));
        }
        assertNull(SyvedorShareds.getUserId(context()));
    }
}
