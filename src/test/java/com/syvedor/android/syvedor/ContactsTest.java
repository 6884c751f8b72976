/*
 * Checks the contacts button on the main screen: its label counts the customer's works that have
 * an executor, and the dialog it opens lists each such executor with name, work title and phone.
 * Tapping a row starts a dial intent. The setup gives one work with an executor and one without,
 * so the expected count is 1.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 32: "Контакты (N)" shows N and, tapped, the other party of each work in progress. */
public class ContactsTest extends AppTestBase {

    @Test
    public void contactsButtonShowsCountAndTheContactsBehindIt() throws Exception {
        ReplacementServer.User customer = server.addUser("contacts-c@example.org", "secret1", "Павел", "Громов");
        ReplacementServer.User executor = server.addUser("contacts-e@example.org", "secret1", "Ирина", "Белова");
        // This phone must appear both in the row text and in the dial URI.
        executor.set("phone_number", "+79161234567");
        server.chooseExecutor(server.addWork(customer, "Собрать шкаф", "1", "1"), executor);
        server.addWork(customer, "Покрасить забор", "1", "1");
        signIn(customer);
        // The first-enter flag is set to false before StartActivity runs; StartActivity's next
        // started intent is then launched as MainActivity.
        SyvedorShareds.setFirstEnterReg(context(), false);
        MainActivity main = start(MainActivity.class, nextStarted(start(StartActivity.class)));

        assertEquals("Контакты (1)", ((Button) main.findViewById(R.id.content_main_open_contacts)).getText().toString());
        click(main, R.id.content_main_open_contacts);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainContactsDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.dialog_main_contacts_recycler);
        // One row is expected, because the work without an executor contributes none.
        waitFor(() -> list.getChildCount() == 1);
        String text = screenText(list);
        assertTrue(text.contains("Ирина Белова"));
        assertTrue(text.contains("Собрать шкаф"));
        assertTrue(text.contains("+79161234567"));

        list.getChildAt(0).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79161234567", dial.getDataString());
    }
}
