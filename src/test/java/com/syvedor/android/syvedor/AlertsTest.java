/*
 * Runs the alerts flow end to end against the replacement server. Two alerts are queued for a new
 * user, the user signs in, and the start screen's next intent is used to build MainActivity. The
 * test checks that MainActivity shows the alerts marker and launches AlertsActivity. It then
 * checks that both alert texts are listed, that the local alerts flag is false, that the server
 * holds no pending alerts for the user, and that MainActivity hides the marker after it resumes.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 29: pending alerts open the alerts screen, which lists them and clears the flag. */
public class AlertsTest extends AppTestBase {

    @Test
    public void pendingAlertsOpenAlertsScreenThatListsThemAndClearsFlag() throws Exception {
        ReplacementServer.User user = server.addUser("alerts@example.org", "secret1", "Мария", "Орлова");
        server.addAlert(user, "Ваше задание прошло проверку");
        server.addAlert(user, "Заполните профиль");
        signIn(user);
        // The first-registration flag is cleared before StartActivity runs, and the intent
        // StartActivity starts next is then used to build MainActivity.
        SyvedorShareds.setFirstEnterReg(context(), false);
        Intent toMain = nextStarted(start(StartActivity.class));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.content_main_alerts).getVisibility());
        Intent next = nextStarted(main.get());
        assertEquals(AlertsActivity.class.getName(), next.getComponent().getClassName());

        AlertsActivity alerts = start(AlertsActivity.class, next);
        RecyclerView list = alerts.findViewById(R.id.activity_alerts_rec_view);
        // The list fills after the alerts are loaded, so the test waits until both rows are bound
        // before reading their text.
        waitFor(() -> list.getChildCount() == 2);
        String text = screenText(list);
        assertTrue(text.contains("Ваше задание прошло проверку"));
        assertTrue(text.contains("Заполните профиль"));
        assertFalse(SyvedorShareds.getAlerts(context()));
        // Reads the server's alerts map while holding the server's lock, so the read does not
        // overlap with changes made from another thread.
        synchronized (server) {
            assertTrue(server.alerts.get(user.id()).isEmpty());
        }

        // Pausing and resuming MainActivity lets it show the cleared flag, so the marker is
        // expected to be hidden.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.content_main_alerts).getVisibility());
    }
}
