/*
 * Exercises location tracking for the chosen executor of a work. agreeToTracking sets up a
 * customer, an executor and a work, accepts the attention dialog and returns the
 * UserTrackerActivity intent. trackingStarted then grants location and captures the
 * TrackingService intent. The tests feed a fix into the service and expect it on the server, stop
 * tracking from the tracker, restart the service after the permission is taken back, and open the
 * tracker with GPS off.
 */
package com.syvedor.android.syvedor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.syvedor.android.syvedor.SyvedorServices.TrackingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the executor of a work in progress agrees to tracking; the device's fixes reach coordinates_insert. */
public class TrackingTest extends AppTestBase {

    /** The chosen executor opens the work (as from the "you were chosen" notice) and agrees to share the location. */
    private static Intent agreeToTracking(String title) throws Exception {
        // The title's hash goes into both addresses, so each test, using its own title, registers
        // its own pair of users on the shared server.
        ReplacementServer.User customer = server.addUser(title.hashCode() + "-track-c@example.org", "secret1", "Нина", "Заказова");
        ReplacementServer.User executor = server.addUser(title.hashCode() + "-track-e@example.org", "secret1", "Фёдор", "Курьеров");
        ReplacementServer.Work w = server.addWork(customer, title, "1", "1");
        server.chooseExecutor(w, executor);
        signIn(executor);
        // The download screen loads the work by id and hands over to WorkActivity, whose attention
        // dialog appears later, hence the wait for the fragment by tag.
        DownloadWorkActivity download = start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), w.id()));
        WorkActivity work = start(WorkActivity.class, nextStarted(download));
        waitFor(() -> work.getSupportFragmentManager().findFragmentByTag("AttentionDialog") != null);
        AlertDialog attention = (AlertDialog) ((DialogFragment) work.getSupportFragmentManager().findFragmentByTag("AttentionDialog")).getDialog();
        assertTrue(screenText(attention.getWindow().getDecorView()).contains("заказчик будет видеть ваше местоположение"));
        // Accepting must open the tracker for this same work, whose id is carried in the work_id
        // extra.
        attention.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(work);
        assertEquals(UserTrackerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(w.id(), next.getStringExtra("work_id"));
        return next;
    }

    /** The executor agrees and allows the location; the tracker starts the service with this intent. */
    private static Intent trackingStarted(String title) throws Exception {
        Intent tracker = agreeToTracking(title);
        Application app = (Application) context();
        // The permission is granted before the tracker starts, so it starts the service at once
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(UserTrackerActivity.class, tracker);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void executorOfWorkInProgressSendsDeviceFixesToServer() throws Exception {
        Intent started = trackingStarted("Доставить документы");

        // The service is driven by hand with the captured intent; startCommand(0, 1) passes no
        // flags and start id 1.
        TrackingService service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1).get();
        // The private locationCallback is read by reflection, so a fix at 55.75, 37.61 can be
        // delivered directly without a real location provider.
        Field callback = TrackingService.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.61);
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));

        String workId = started.getStringExtra("work_id");
        // The server's list is read under its monitor and polled until its last record belongs to
        // this work.
        waitFor(() -> {
            synchronized (server) {
                return !server.coordinates.isEmpty() && server.coordinates.get(server.coordinates.size() - 1).s("id_rabota").equals(workId);
            }
        });
        ReplacementServer.Rec stored = server.coordinates.get(server.coordinates.size() - 1);
        // The stored coordinates must match the fix, and id_users must be the executor chosen for
        // the work.
        assertEquals("55.75", stored.s("lat"));
        assertEquals("37.61", stored.s("lng"));
        assertEquals(server.work(workId).s("executor_id"), stored.s("id_users"));
    }

    @Test
    public void trackerAsksForLocationFirstAndStopsTheServiceOnRequest() throws Exception {
        Intent tracker = agreeToTracking("Привезти продукты");
        Application app = (Application) context();
        UserTrackerActivity activity = start(UserTrackerActivity.class, tracker);
        // Without the permission, the tracker must ask for fine location first and start nothing.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made and the result delivered by hand; only then does the tracker start the
        // service, which is built from that intent.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TrackingService service = Robolectric.buildService(TrackingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

        click(activity, R.id.user_tracker_stop);
        // The stop button must make the service stop itself and show the attention_off_track text.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(context().getString(R.string.attention_off_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceRestartedAfterLocationWasTakenBackEndsCleanly() throws Exception {
        Intent started = trackingStarted("Забрать посылку");
        // the user takes the location back in the settings; the system starts the service again
        shadowOf((Application) context()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // There is no assertion here: the test passes if creating, starting and destroying the
        // service without the permission throws nothing.
        Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1).destroy();
    }

    @Test
    public void gpsOffClosesTrackerWithoutTracking() throws Exception {
        Intent tracker = agreeToTracking("Отвезти цветы");
        // With the GPS provider off, the tracker must finish at once and never start the service.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        UserTrackerActivity activity = start(UserTrackerActivity.class, tracker);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf((Application) context()).getNextStartedService());
    }
}
