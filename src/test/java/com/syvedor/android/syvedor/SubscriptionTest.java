/*
 * Walks an executor through subscribing to new works from the work search menu: pick a city, tick
 * two categories, then subscribe. It checks the stored subscription and the
 * WorkNotificationService alarm. Running the alarm must then notify only a work matching both city
 * and category, and unsubscribing must clear the alarm and the stored keys.
 */
package com.syvedor.android.syvedor;

import android.app.Notification;
import android.content.SharedPreferences;
import android.view.View;

import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: subscribing to new works of a city and categories; the service then notifies a matching new work. */
public class SubscriptionTest extends AppTestBase {

    @Test
    public void subscribeStoresCursorSetsAlarmNotifiesMatchingWorkAndUnsubscribeClears() throws Exception {
        ReplacementServer.User customer = server.addUser("sub-customer@example.org", "secret1", "Вера", "Заказова");
        ReplacementServer.User executor = server.addUser("sub-executor@example.org", "secret1", "Глеб", "Подписчиков");
        signIn(executor);
        WorkSearchActivity search = start(WorkSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.search_work_list_notifications);
        WorkNotificationActivity activity = start(WorkNotificationActivity.class, nextStarted(search));

        click(activity, R.id.fragment_work_notification_city);
        View city = dialog(activity, "CityAddressFragment").getWindow().getDecorView();
        type(city, R.id.fragment_city_list_work_address_search, "Химк");
        clickRow(city, "Химки");
        assertEquals("Химки", text(activity, R.id.fragment_work_notification_city));
        click(activity, R.id.cb3_not);
        click(activity, R.id.cb7_not);
        click(activity, R.id.category_not_button);

        assertEquals("Подписан!", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = context().getSharedPreferences("PersonalAccount", 0);
        // The subscription is stored later, so the test waits for dateInsNew before checking the
        // other keys. c1 and c2 must hold "3" and "7", from cb3_not and cb7_not.
        waitFor(() -> prefs.getString("dateInsNew", "").length() > 0);
        assertEquals("10", prefs.getString("cityIdWorkNot", null));
        assertEquals("3", prefs.getString("c1", null));
        assertEquals("7", prefs.getString("c2", null));
        assertNotNull(alarm(WorkNotificationService.class));

        // Neither of these works may notify. The first differs from the subscription only in its
        // third argument ("1" instead of "10"), the second only in its fourth ("4" instead of
        // "3").
        server.addWork(customer, "Ремонт в Москве", "1", "3");
        server.addWork(customer, "Уборка в Химках", "10", "4");
        runAlarm(WorkNotificationService.class);
        assertTrue(posted().isEmpty());

        // This work matches both values, so one run of the alarm must post exactly one
        // notification, and tapping it opens WorkSearchActivity.
        server.addWork(customer, "Грузчики в Химках", "10", "3");
        runAlarm(WorkNotificationService.class);
        assertEquals(1, posted().size());
        assertEquals("Опубликовано новое задание по вашей подписке",
                posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WorkSearchActivity.class.getName(),
                shadowOf(posted().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Unsubscribing must remove the alarm and delete the subscription keys, so getString falls
        // back to null.
        click(activity, R.id.off_notification);
        assertEquals("Отписан!", ShadowToast.getTextOfLatestToast());
        assertNull(alarm(WorkNotificationService.class));
        assertNull(prefs.getString("c1", null));
        assertNull(prefs.getString("cityIdWorkNot", null));
        assertNull(prefs.getString("dateInsNew", null));
    }
}
