package com.syvedor.android.syvedor;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the account, profile and settings job tests: dialogs, list rows, toasts, alarms. */
abstract class AccountTestBase extends AppTestBase {

    /** A device's Android id, which Robolectric leaves unset. */
    @Before
    public void setAndroidId() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The shown dialog fragment with this tag, in the activity or a child fragment manager, waiting for it. */
    static Dialog dialog(FragmentActivity activity, String tag) throws Exception {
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

    /** Clicks the list row showing this text in the given window, waiting for the row to arrive. */
    static void clickRow(View root, String text) throws Exception {
        final View[] row = new View[1];
        waitFor(() -> (row[0] = row(root, text)) != null);
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(View view, String text) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 800, 4000);
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void pressOk(android.support.v7.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether an alarm is scheduled that starts this service. */
    static boolean alarmSet(Class<?> service) {
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.operation != null && service.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return true;
        }
        return false;
    }
}
