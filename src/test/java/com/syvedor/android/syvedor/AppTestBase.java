package com.syvedor.android.syvedor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server once, points the app at it, and drives screens as a person does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ReplacementServer server;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = ReplacementServer.start();
            // Play services reads the app's meta-data once and keeps it: read it here, on the main
            // thread of a live application, not first on a Play services thread a finished test left.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context());
        }
        System.setProperty(SyvedorConst.SERVER_PROPERTY, server.address());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void signIn(ReplacementServer.User user) {
        SyvedorShareds.setUserId(context(), user.id());
        SyvedorShareds.setUserToken(context(), user.token());
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs the main looper while background tasks talk to the server, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Pulls the list down to refresh, as the user's swipe does. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out on a tall screen, so that every row is bound, and gives its texts. */
    protected static String listText(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return screenText(list);
    }

    /** The row of the laid-out list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        listText(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + text);
        return null;
    }

    /** Every visible text on the screen, joined by new lines. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the work by its id as notifications do: DownloadWorkActivity, then WorkActivity. */
    protected static WorkActivity openWork(ReplacementServer.Work work) throws Exception {
        DownloadWorkActivity download = start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), work.id()));
        return start(WorkActivity.class, nextStarted(download));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown dialog fragment with this tag, in the activity or a child fragment manager, waiting for it. */
    protected static Dialog dialog(FragmentActivity activity, String tag) throws Exception {
        final DialogFragment[] f = new DialogFragment[1];
        waitFor(() -> (f[0] = find(activity.getSupportFragmentManager(), tag)) != null && f[0].getDialog() != null);
        return f[0].getDialog();
    }

    private static DialogFragment find(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) return (DialogFragment) f;
        for (Fragment child : fm.getFragments()) {
            DialogFragment found = child.isAdded() ? find(child.getChildFragmentManager(), tag) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the row showing this text in a list under root, waiting for the row to arrive. */
    protected static void clickRow(View root, String text) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = rowUnder(root, text)) != null);
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowUnder(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            listText(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowUnder(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The PendingIntent the alarm holds for that service, or null when no alarm is set. */
    protected static PendingIntent alarm(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a.operation;
            }
        }
        return null;
    }

    /** Fires the service's alarm: the IntentService handles the intent its PendingIntent holds. */
    protected static void runAlarm(Class<? extends IntentService> service) {
        PendingIntent pi = alarm(service);
        assertNotNull(service.getSimpleName() + " alarm", pi);
        Robolectric.buildIntentService(service, shadowOf(pi).getSavedIntent()).create().handleIntent().destroy();
    }

    protected static List<Notification> posted() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Clicks the button that asks for a picture and hands the screen a width × height picture as the gallery does. */
    protected static void pick(Activity activity, int buttonId, int n, int width, int height) throws Exception {
        click(activity, buttonId);
        Intent chooser = nextStarted(activity);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(context().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }
}
