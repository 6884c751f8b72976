/*
 * Covers confirming the email from the private cabinet. Tapping the unconfirmed address opens
 * EmailConfirmDialog and the server mails an activation code. A wrong code is rejected, while the
 * right one sets confirmed_email to "1" and marks the address as confirmed. The second test
 * recreates the activity while a new code is requested and again while a code is checked.
 */
package com.syvedor.android.syvedor;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the cabinet's unconfirmed email opens the dialog; the mailed code confirms it, a wrong one does not. */
public class EmailConfirmTest extends AccountTestBase {

    @Test
    public void mailedCodeConfirmsEmailAndWrongCodeDoesNot() throws Exception {
        ReplacementServer.User user = server.addUser("confirm@example.org", "secret1", "Ольга", "Титова");
        signIn(user);
        PrivateCabinetActivity cabinet = start(PrivateCabinetActivity.class);
        TextView email = (TextView) cabinet.findViewById(R.id.fragment_private_cabinet_email);
        waitFor(() -> email.getText().toString().contains("не подтверждён"));

        email.performClick();
        View dialog = dialog(cabinet, "EmailConfirmDialog").getWindow().getDecorView();
        // The code is read from the last activation mail to this address, once that mail exists.
        waitFor(() -> server.lastMail("confirm@example.org", "activation") != null);
        String code = server.lastMail("confirm@example.org", "activation").s("code");

        // Appending "0" gives a code that differs from the mailed one. It must produce the failure
        // toast and leave confirmed_email at "0".
        type(dialog, R.id.dialog_email_confirm_code, code + "0");
        click(dialog, R.id.dialog_email_confirm_button);
        waitForToast("Активация не удалась");
        assertEquals("0", user.s("confirmed_email"));

        type(dialog, R.id.dialog_email_confirm_code, code);
        click(dialog, R.id.dialog_email_confirm_button);
        waitForToast("Активация успешна");
        assertEquals("1", user.s("confirmed_email"));
        assertTrue(email.getText().toString().endsWith("(подтверждён)"));
    }

    @Test
    public void rotationWhileCodeIsSentOrCheckedStillConfirmsEmail() throws Exception {
        ReplacementServer.User user = server.addUser("turned@example.org", "secret1", "Ольга", "Титова");
        signIn(user);
        ActivityController<PrivateCabinetActivity> controller = Robolectric.buildActivity(PrivateCabinetActivity.class).setup();
        TextView email = (TextView) controller.get().findViewById(R.id.fragment_private_cabinet_email);
        waitFor(() -> email.getText().toString().contains("не подтверждён"));
        email.performClick();
        View dialog = dialog(controller.get(), "EmailConfirmDialog").getWindow().getDecorView();
        waitForToast("Код активации отправлен указанный email");
        ReplacementServer.Rec first = server.lastMail("turned@example.org", "activation");
        // The second button asks for another code and the screen is recreated at once. The wait
        // compares records by reference, so it ends only when a newer mail replaces the first.
        dialog.findViewById(R.id.dialog_email_confirm_button2).performClick();
        controller.recreate();
        waitFor(() -> server.lastMail("turned@example.org", "activation") != first);

        // The dialog is looked up again because recreation gives a new activity. The latest code
        // is typed, the screen is recreated right after confirm is pressed, and the success toast
        // must still arrive.
        View again = dialog(controller.get(), "EmailConfirmDialog").getWindow().getDecorView();
        type(again, R.id.dialog_email_confirm_code, server.lastMail("turned@example.org", "activation").s("code"));
        again.findViewById(R.id.dialog_email_confirm_button).performClick();
        controller.recreate();
        waitForToast("Активация успешна");
        assertEquals("1", user.s("confirmed_email"));
    }
}
