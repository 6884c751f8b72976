package com.syvedor.android.syvedor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: subscribing to new works of a city and categories; the service then notifies a matching new work. */
public class SubscriptionTest extends AppTestBase {

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the service the way its alarm does. */
    private static void alarmFires() {
        Intent intent = shadowOf(alarms().get(0).operation).getSavedIntent();
        Robolectric.buildIntentService(WorkNotificationService.class, intent).create().handleIntent();
    }

    @Test
    public void subscribeStoresCursorSetsAlarmNotifiesMatchingWorkAndUnsubscribeClears() throws Exception {
        ReplacementServer.User customer = server.addUser("sub-customer@example.org", "secret1", "Вера", "Заказова");
        ReplacementServer.User executor = server.addUser("sub-executor@example.org", "secret1", "Глеб", "Подписчиков");
        signIn(executor);
        WorkSearchActivity search = start(WorkSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.search_work_list_notifications);
        WorkNotificationActivity activity = start(WorkNotificationActivity.class, nextStarted(search));

        click(activity, R.id.fragment_work_notification_city);
        DialogFragment city = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CityAddressFragment");
        ((TextView) city.getDialog().findViewById(R.id.fragment_city_list_work_address_search)).setText("Химк");
        RecyclerView cities = (RecyclerView) city.getDialog().findViewById(R.id.fragment_city_list_work_address_search_recycler);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0);
        cities.measure(0, 0);
        cities.layout(0, 0, 480, 2000);
        cities.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.cb3_not);
        click(activity, R.id.cb7_not);
        click(activity, R.id.category_not_button);

        assertEquals("Подписан!", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = context().getSharedPreferences("PersonalAccount", 0);
        waitFor(() -> prefs.getString("dateInsNew", "").length() > 0);
        assertEquals("10", prefs.getString("cityIdWorkNot", null));
        assertEquals("3", prefs.getString("c1", null));
        assertEquals("7", prefs.getString("c2", null));
        assertEquals(1, alarms().size());

        server.addWork(customer, "Ремонт в Москве", "1", "3");
        server.addWork(customer, "Уборка в Химках", "10", "4");
        alarmFires();
        assertTrue(notifications().isEmpty());

        server.addWork(customer, "Грузчики в Химках", "10", "3");
        alarmFires();
        assertEquals(1, notifications().size());
        assertEquals("Опубликовано новое задание по вашей подписке",
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WorkSearchActivity.class.getName(),
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        click(activity, R.id.off_notification);
        assertEquals("Отписан!", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertNull(prefs.getString("c1", null));
        assertNull(prefs.getString("dateInsNew", null));
    }
}
