/*
 * Drives the forgotten-password and change-password screens through Robolectric against the
 * ReplacementServer that AccountTestBase provides. Each test checks both the toasts the app shows
 * and the records the server keeps. Recovery starts from the login screen. A password change
 * starts from settings and goes through the cabinet in openChangePassword, which signs the user in
 * first. Each test adds its own user with a different email, so no test depends on another's
 * account.
 */
package com.syvedor.android.syvedor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;

/** Jobs 6 and 7: recover a forgotten password by email; change it from the cabinet. */
public class PasswordTest extends AccountTestBase {

    @Test
    public void knownEmailGetsNewPasswordAndUnknownIsRefused() throws Exception {
        ReplacementServer.User user = server.addUser("forgot@example.org", "secret1", "Нина", "Белова");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_forgot);
        ForgotPassActivity forgot = start(ForgotPassActivity.class, nextStarted(login));

        type(forgot, R.id.activity_forgot_pass_email, "forgot@example.org");
        click(forgot, R.id.activity_forgot_pass_send_email);
        waitForToast("Пароль отправлен вам на почту");
        // The mailed code must equal the user's current pass field on the server, so recovery is
        // proven by what reached the mailbox and not by the toast alone.
        assertEquals(user.s("pass"), server.lastMail("forgot@example.org", "password").s("code"));

        // The same screen is used again: sending with an email the server does not know must be
        // refused instead of mailed.
        type(forgot, R.id.activity_forgot_pass_email, "nobody@example.org");
        click(forgot, R.id.activity_forgot_pass_send_email);
        waitForToast("Недействительный email");
    }

    @Test
    public void rightOldPasswordChangesItSoTheNewOneSignsIn() throws Exception {
        ReplacementServer.User user = server.addUser("change@example.org", "secret1", "Олег", "Зуев");
        ChangePassActivity change = openChangePassword(user);
        type(change, R.id.change_pass_old_pass, "secret1");
        type(change, R.id.change_pass_pass1, "secret2");
        type(change, R.id.change_pass_pass2, "secret2");
        click(change, R.id.change_pass_button);
        waitForToast("Пароль изменен");

        // A fresh sign-in with the new password that leads to MainActivity proves the server
        // really stored the change.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.activity_login_email, "change@example.org");
        type(login, R.id.activity_login_pass, "secret2");
        click(login, R.id.activity_login_enter);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordOrMismatchedNewOnesChangeNothing() throws Exception {
        ReplacementServer.User user = server.addUser("nochange@example.org", "secret1", "Олег", "Зуев");
        ChangePassActivity change = openChangePassword(user);
        type(change, R.id.change_pass_old_pass, "secret1");
        type(change, R.id.change_pass_pass1, "secret2");
        // The old password is right but the two new ones differ. The mismatch toast is read at
        // once, without waitForToast, so this refusal is expected before any server round trip.
        type(change, R.id.change_pass_pass2, "secret3");
        click(change, R.id.change_pass_button);
        assertEquals("Введенные пароли не совпадают!", ShadowToast.getTextOfLatestToast());

        // Now pass1 still holds secret2 and pass2 is retyped to match it, so only the old password
        // is wrong.
        type(change, R.id.change_pass_old_pass, "wrong");
        type(change, R.id.change_pass_pass2, "secret2");
        click(change, R.id.change_pass_button);
        waitForToast("Старый пароль введен неверно");
        // Neither failed attempt may touch the stored password.
        assertEquals("secret1", user.s("pass"));
    }

    /**
     * Signs in, then goes through settings, the edit-profile link, the cabinet and its
     * change-password link. Each activity is started from the intent the previous one fired, and
     * the change screen is returned without waiting for any load.
     */
    private static ChangePassActivity openChangePassword(ReplacementServer.User user) throws Exception {
        signIn(user);
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.fragment_settings_edit_profile);
        PrivateCabinetActivity cabinet = start(PrivateCabinetActivity.class, nextStarted(settings));
        click(cabinet, R.id.fragment_private_cabinet_change_pass);
        return start(ChangePassActivity.class, nextStarted(cabinet));
    }
}
