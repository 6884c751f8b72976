/*
 * Drives the settings and notification settings screens through Robolectric against the
 * replacement server. It checks that each switch both stores its choice in SyvedorShareds and sets
 * or cancels the matching service alarm. Both screens share checkSwitches, which takes the switch
 * ids in one fixed order. Those ids are paired by index with the service classes and with
 * state(i), so the three orders must stay aligned.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.widget.Switch;

import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 12: the "show my face" switch and the notification switches (settings and notification settings). */
public class SettingsTest extends AccountTestBase {

    @Test
    public void showFaceSwitchChangesFollowOnServer() throws Exception {
        ReplacementServer.User user = server.addUser("face@example.org", "secret1", "Лена", "Котова");
        signIn(user);
        SettingsActivity settings = start(SettingsActivity.class);
        Switch face = (Switch) settings.findViewById(R.id.fragment_settings_show_face);
        // Each click is awaited with waitFor rather than asserted at once. The value polled for
        // "follow" must read "2" after the first click and "1" after the second, and the stored
        // local copy must then also read "1".
        face.performClick();
        waitFor(() -> user.s("follow").equals("2"));
        face.performClick();
        waitFor(() -> user.s("follow").equals("1"));
        assertEquals("1", SyvedorShareds.getFollow(context()));
    }

    @Test
    public void guestSeesNoDeleteAccountEntry() {
        // There is no signIn here, so the screen opens as a guest, and its whole visible text must
        // lack the delete-account entry.
        SettingsActivity settings = start(SettingsActivity.class);
        assertFalse(screenText(settings.getWindow().getDecorView()).contains("Удалить аккаунт"));
    }

    @Test
    public void settingsSwitchesStoreChoiceAndSetOrCancelAlarms() throws Exception {
        signIn(server.addUser("switches@example.org", "secret1", "Лена", "Котова"));
        SettingsActivity settings = start(SettingsActivity.class);
        checkSwitches(settings, R.id.switch_all_notifications, R.id.switch__private_dialog, R.id.switch_work_answers,
                R.id.switch_executor_approve, R.id.switch_comments);
    }

    @Test
    public void notificationSettingsSwitchesStoreChoiceAndSetOrCancelAlarms() throws Exception {
        signIn(server.addUser("notify@example.org", "secret1", "Лена", "Котова"));
        NotificationSettingsActivity screen = start(NotificationSettingsActivity.class);
        checkSwitches(screen, R.id.fragment_notification_settings_all,
                R.id.fragment_notification_settings_private_dialog, R.id.fragment_notification_settings_work_answers,
                R.id.fragment_notification_settings_executor_approve, R.id.fragment_notification_settings_comments);
    }

    /** Each child switch off then on, then the common switch off (all off) and on (all on). */
    private static void checkSwitches(Activity screen, int all, int dialogs, int answers, int approve, int comments) {
        // Index i pairs ids[i], services[i] and state(i): 0 is private dialog, 1 new answer, 2
        // executor approve and 3 comments. Reordering one of these without the others breaks every
        // assertion below.
        Class<?>[] services = {PrivateDialogService.class, NewAnswerService.class, ExecutorApproveService.class,
                CommentsService.class};
        int[] ids = {dialogs, answers, approve, comments};
        for (int i = 0; i < ids.length; i++) {
            Switch s = (Switch) screen.findViewById(ids[i]);
            // Each child switch is expected to start on. The first click must store "block" and
            // leave no alarm, giving "block|false", and the second click must give "allow|true".
            s.performClick();
            assertEquals("block|false", state(i) + "|" + (alarm(services[i]) != null));
            s.performClick();
            assertEquals("allow|true", state(i) + "|" + (alarm(services[i]) != null));
        }
        // The developer-message alarm is set beforehand, so its absence after the common switch
        // goes off shows the switch cancelled it rather than it never being set.
        DeveloperMessageService.setDMServiceAlarm(context(), true);
        screen.findViewById(all).performClick();
        // There are eleven fields: the common choice, the MainInfoService alarm, the four child
        // choices, the four child alarms and the developer-message alarm.
        assertEquals("block|false|block|block|block|block|false|false|false|false|false", SyvedorShareds.getAllowAllServices(context())
                + "|" + (alarm(MainInfoService.class) != null) + "|" + states() + "|" + alarms(services)
                + "|" + (alarm(DeveloperMessageService.class) != null));
        screen.findViewById(all).performClick();
        // After switching back on, only ten fields are compared, and the developer-message alarm
        // is left unchecked.
        assertEquals("allow|true|allow|allow|allow|allow|true|true|true|true", SyvedorShareds.getAllowAllServices(context())
                + "|" + (alarm(MainInfoService.class) != null) + "|" + states() + "|" + alarms(services));
    }

    /**
     * Reads the stored choice for index i; the default branch serves index 3 and also any other
     * index, which falls back to the comments choice.
     */
    private static String state(int i) {
        switch (i) {
            case 0: return SyvedorShareds.getAllowPDService(context());
            case 1: return SyvedorShareds.getAllowNAService(context());
            case 2: return SyvedorShareds.getAllowEAService(context());
            default: return SyvedorShareds.getAllowCService(context());
        }
    }

    private static String states() {
        return state(0) + "|" + state(1) + "|" + state(2) + "|" + state(3);
    }

    private static String alarms(Class<?>[] services) {
        StringBuilder out = new StringBuilder();
        // The separator goes before every value except the first, since the builder is empty only
        // then; four set alarms give "true|true|true|true".
        for (Class<?> s : services) out.append(out.length() == 0 ? "" : "|").append(alarm(s) != null);
        return out.toString();
    }
}
