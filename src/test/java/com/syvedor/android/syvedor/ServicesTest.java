/*
 * Exercises the background IntentService pollers the way their alarms run them, with data placed
 * directly on ReplacementServer. MainInfoService decides which of the other pollers have alarms.
 * Each other poller keeps a cursor string in the PersonalAccount preferences and notifies of
 * events newer than it. pollAround checks one poller's cycle of first run, event and repeat run;
 * assertOpens checks where a notification's tap leads; eachWorkNotified checks two works notified
 * in one run. Notifications are looked up by Integer.parseInt of a work id.
 */
package com.syvedor.android.syvedor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the background pollers, run as their alarms run them, against the notice paths. */
public class ServicesTest extends AppTestBase {

    /**
     * Static counter that gives every user made through user() its own address, services1,
     * services2 and so on, across all tests of the class.
     */
    private static int seq;

    private static ReplacementServer.User user(String name) {
        return server.addUser("services" + (++seq) + "@example.org", "secret1", name, "Тестов");
    }

    private static String pref(String key) {
        // Reads a poller's cursor from the PersonalAccount preferences, or null when the key was
        // never written.
        return context().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).getString(key, null);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** First run stores the cursor and posts nothing; after the event the next run moves the cursor and posts one notification, which a third run does not repeat. */
    private static Notification pollAround(Class<? extends IntentService> service, String cursorKey, Runnable event) {
        // The first run sees nothing new, so the cursor must appear and nothing is posted.
        runAlarm(service);
        String first = pref(cursorKey);
        assertNotNull(cursorKey, first);
        assertEquals(0, posted().size());
        event.run();
        runAlarm(service);
        // After the event the cursor must have moved forward in string order.
        assertTrue(pref(cursorKey).compareTo(first) > 0);
        assertEquals(1, posted().size());
        // The notification is kept before cancelAll clears the manager, so the third run can show
        // it posts nothing again.
        Notification n = posted().get(0);
        notifications().cancelAll();
        runAlarm(service);
        assertEquals(0, posted().size());
        return n;
    }

    /** A tap on the notification starts that activity with those extra values. */
    private static void assertOpens(Notification n, Class<?> activity, String... extras) {
        // The intent saved in the content PendingIntent is what a tap would start.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(activity.getName(), i.getComponent().getClassName());
        List<String> values = new ArrayList<>();
        Bundle b = i.getExtras();
        // Every extra value is turned into text, so a numeric id and a string id both match the
        // expected string. Keys are ignored and only values count.
        if (b != null) for (String k : b.keySet()) values.add(String.valueOf(b.get(k)));
        for (String e : extras) assertTrue(values + " lacks " + e, values.contains(e));
    }

    /** After a first run, events on two works and one more run: each work has its notification, and the first one opens its own work. */
    private static void eachWorkNotified(Class<? extends IntentService> service, Runnable events, ReplacementServer.Work first, Class<?> activity, String... extras) {
        runAlarm(service);
        events.run();
        runAlarm(service);
        assertEquals(2, posted().size());
        // Two posted notifications, plus the first one found under its own work id, show that each
        // work got a separate slot.
        assertOpens(shadowOf(notifications()).getNotification(Integer.parseInt(first.id())), activity, extras);
    }

    @Test
    public void mainInfoSwitchesPollersByCountsAndStopsItselfAtZero() {
        ReplacementServer.User me = user("Мария"), other = user("Олег");
        ReplacementServer.Work open = server.addWork(me, "Покрасить забор", "1", "1");
        ReplacementServer.Work theirs = server.addWork(other, "Собрать шкаф", "1", "1");
        server.apply(me, theirs, "500");
        signIn(me);
        MainInfoService.setMainServiceAlarm(context(), true);

        // The user owns an open work and has applied to another. The first run arms the answer,
        // comment and approve pollers but not the chat one, and MainInfo stays armed.
        runAlarm(MainInfoService.class);
        assertNotNull(alarm(NewAnswerService.class));
        assertNotNull(alarm(CommentsService.class));
        assertNotNull(alarm(ExecutorApproveService.class));
        assertNull(alarm(PrivateDialogService.class));
        assertNotNull(alarm(MainInfoService.class));

        // Once the user's own work has an executor and the applied-to work has status 3, those
        // three are disarmed and the chat poller is armed.
        server.chooseExecutor(open, other);
        theirs.set("status", "3");
        runAlarm(MainInfoService.class);
        assertNull(alarm(NewAnswerService.class));
        assertNull(alarm(CommentsService.class));
        assertNull(alarm(ExecutorApproveService.class));
        assertNotNull(alarm(PrivateDialogService.class));

        // With the user's own work also at status 3, both the chat poller and MainInfo itself are
        // disarmed, and no run has posted anything.
        open.set("status", "3");
        runAlarm(MainInfoService.class);
        assertNull(alarm(PrivateDialogService.class));
        assertNull(alarm(MainInfoService.class));
        assertEquals(0, posted().size());
    }

    @Test
    public void privateDialogNotifiesNewMessageAndOpensChat() {
        ReplacementServer.User customer = user("Ирина"), executor = user("Пётр");
        ReplacementServer.Work w = server.addWork(customer, "Перевезти диван", "1", "1");
        server.chooseExecutor(w, executor);
        signIn(customer);
        PrivateDialogService.setPDServiceAlarm(context(), true);
        Notification n = pollAround(PrivateDialogService.class, "PDSdate",
                () -> server.addMessage(executor, w, "Буду в девять"));
        // The message text is the notification body, and the tap opens the chat with the work id
        // and title among its extras.
        assertEquals("Буду в девять", shadowOf(n).getContentText());
        assertOpens(n, PrivateChatActivity.class, w.id(), "Перевезти диван");
    }

    @Test
    public void chosenExecutorGetsChatNotificationsWhileMainInfoRuns() {
        ReplacementServer.User customer = user("Нина"), executor = user("Фёдор");
        ReplacementServer.Work w = server.addWork(customer, "Собрать велосипед", "1", "1");
        server.apply(executor, w, "600");
        server.chooseExecutor(w, executor);
        signIn(executor);
        MainInfoService.setMainServiceAlarm(context(), true);
        // Here the signed-in user is the chosen executor. MainInfo stays armed, and the chat
        // poller still reports the customer's message.
        runAlarm(MainInfoService.class);
        assertNotNull(alarm(MainInfoService.class));
        Notification n = pollAround(PrivateDialogService.class, "PDSdate",
                () -> server.addMessage(customer, w, "Жду в шесть"));
        assertEquals("Жду в шесть", shadowOf(n).getContentText());
    }

    @Test
    public void executorApproveNotifiesChoiceAndOpensWork() {
        ReplacementServer.User customer = user("Ольга"), executor = user("Денис");
        ReplacementServer.Work w = server.addWork(customer, "Починить кран", "1", "1");
        server.apply(executor, w, "700");
        signIn(executor);
        ExecutorApproveService.setEAServiceAlarm(context(), true);
        Notification n = pollAround(ExecutorApproveService.class, "EASdate",
                () -> server.chooseExecutor(w, executor));
        // For a choice, the notification title is the work's title, and the tap opens
        // DownloadWorkActivity for that work.
        assertEquals("Починить кран", shadowOf(n).getContentTitle());
        assertOpens(n, DownloadWorkActivity.class, w.id());
    }

    @Test
    public void commentsNotifiesNewCommentAndOpensWork() {
        ReplacementServer.User customer = user("Анна"), guest = user("Игорь");
        ReplacementServer.Work w = server.addWork(customer, "Выгулять собаку", "1", "1");
        signIn(customer);
        CommentsService.setCServiceAlarm(context(), true);
        Notification n = pollAround(CommentsService.class, "CSdate",
                () -> server.addComment(guest, w, "Какая порода?"));
        assertEquals("Какая порода?", shadowOf(n).getContentText());
        assertOpens(n, DownloadWorkActivity.class, w.id());
    }

    @Test
    public void olderNotificationOfOneKindStillOpensItsOwnWork() {
        ReplacementServer.User customer = user("Зоя"), guest = user("Лев");
        ReplacementServer.Work first = server.addWork(customer, "Сшить платье", "1", "1");
        ReplacementServer.Work second = server.addWork(customer, "Испечь торт", "1", "1");
        signIn(customer);
        CommentsService.setCServiceAlarm(context(), true);
        // The first run sets the cursor. Each comment is then followed by its own run, so the two
        // notifications come from separate runs.
        runAlarm(CommentsService.class);
        server.addComment(guest, first, "Какой размер?");
        runAlarm(CommentsService.class);
        server.addComment(guest, second, "Какой вкус?");
        runAlarm(CommentsService.class);
        assertEquals(2, posted().size());
        // The older notification, found by the first work's id, must still open the first work
        // after the second one was posted.
        assertOpens(shadowOf(notifications()).getNotification(Integer.parseInt(first.id())), DownloadWorkActivity.class, first.id());
    }

    @Test
    public void developerMessageNotifiesReplyAndOpensDeveloperChat() {
        ReplacementServer.User me = user("Света");
        signIn(me);
        DeveloperMessageService.setDMServiceAlarm(context(), true);
        Notification n = pollAround(DeveloperMessageService.class, "DMSdate",
                () -> server.addDeveloperReply(me, "Исправили, спасибо"));
        assertEquals("Исправили, спасибо", shadowOf(n).getContentText());
        // Only the target activity is checked here; no extras are expected.
        assertOpens(n, DeveloperChatActivity.class);
    }
    @Test
    public void ratingStartsForAnExecutedWorkAndEachCustomerAppPollerPostsOnlyItsKind() {
        ReplacementServer.User customer = user("Лена"), me = user("Артём"), applicant = user("Глеб");
        ReplacementServer.Work executed = server.addWork(customer, "Вскопать грядки", "1", "1");
        server.apply(me, executed, "900");
        server.chooseExecutor(executed, me);
        ReplacementServer.Work mine = server.addWork(me, "Помыть окна", "1", "1");
        signIn(me);
        MainInfoService.setMainServiceAlarm(context(), true);
        // These first runs store the rating and answer cursors and post nothing.
        runAlarm(MainInfoService.class);
        runAlarm(ExecutorRatingService.class);
        runAlarm(NewAnswerService.class);
        String ratingCursor = pref("ERSdate");
        assertNotNull(ratingCursor);
        assertNotNull(pref("NASdate"));
        assertEquals(0, posted().size());

        // Two events happen at once: the executed work is done, and someone applies to the user's
        // own work. Each poller must post only its own kind.
        server.markDone(executed);
        server.apply(applicant, mine, "300");
        runAlarm(ExecutorRatingService.class);
        assertTrue(pref("ERSdate").compareTo(ratingCursor) > 0);
        // The rating run posts exactly one notification, under the executed work's id.
        assertEquals(1, posted().size());
        Notification rate = shadowOf(notifications()).getNotification(Integer.parseInt(executed.id()));
        assertEquals("Оцените, пожалуйста, заказчика!", shadowOf(rate).getContentTitle());
        assertOpens(rate, DownloadWorkActivity.class, executed.id());
        runAlarm(NewAnswerService.class);
        // The answer run adds the second notification, under the user's own work's id, and its tap
        // opens the executors list.
        assertEquals(2, posted().size());
        Notification answer = shadowOf(notifications()).getNotification(Integer.parseInt(mine.id()));
        assertEquals("Помыть окна", shadowOf(answer).getContentTitle());
        assertOpens(answer, WorkExecutorsListActivity.class, mine.id());
    }

    @Test
    public void answerChatChoiceAndCommentPollersNotifyEachWorkOfOneReply() {
        ReplacementServer.User me = user("Кира"), other = user("Марк");
        ReplacementServer.Work first = server.addWork(me, "Вымыть машину", "1", "1");
        ReplacementServer.Work second = server.addWork(me, "Подстричь газон", "1", "1");
        ReplacementServer.Work theirs = server.addWork(other, "Собрать стол", "1", "1");
        ReplacementServer.Work more = server.addWork(other, "Повесить люстру", "1", "1");
        signIn(me);
        NewAnswerService.setNAServiceAlarm(context(), true);
        // Four pollers are checked in turn, with notifications cleared between them so each
        // eachWorkNotified counts only its own two.
        eachWorkNotified(NewAnswerService.class, () -> {
            server.apply(other, first, "200");
            server.apply(other, second, "250");
        }, first, WorkExecutorsListActivity.class, first.id());
        notifications().cancelAll();
        // Executors are chosen before the chat poller is armed, so both works have a chat on which
        // messages can be reported.
        server.chooseExecutor(first, other);
        server.chooseExecutor(second, other);
        PrivateDialogService.setPDServiceAlarm(context(), true);
        eachWorkNotified(PrivateDialogService.class, () -> {
            server.addMessage(other, first, "Начну завтра");
            server.addMessage(other, second, "Какой шланг взять?");
        }, first, PrivateChatActivity.class, first.id(), "Вымыть машину");
        notifications().cancelAll();
        ExecutorApproveService.setEAServiceAlarm(context(), true);
        eachWorkNotified(ExecutorApproveService.class, () -> {
            // Here the other user's works choose the signed-in user, so the approve poller has two
            // works to report.
            server.chooseExecutor(theirs, me);
            server.chooseExecutor(more, me);
        }, theirs, DownloadWorkActivity.class, theirs.id());
        notifications().cancelAll();
        CommentsService.setCServiceAlarm(context(), true);
        eachWorkNotified(CommentsService.class, () -> {
            server.addComment(other, first, "Мыло своё?");
            server.addComment(other, second, "Трава высокая?");
        }, first, DownloadWorkActivity.class, first.id());
    }

    @Test
    public void pollersBlockedInSettingsStayOffWhenMainInfoRuns() {
        ReplacementServer.User me = user("Вера"), other = user("Юрий");
        server.addWork(me, "Поклеить обои", "1", "1");
        server.chooseExecutor(server.addWork(me, "Сменить замок", "1", "1"), other);
        server.apply(me, server.addWork(other, "Настроить роутер", "1", "1"), "400");
        server.chooseExecutor(server.addWork(other, "Повесить полку", "1", "1"), me);
        signIn(me);
        SettingsActivity settings = start(SettingsActivity.class);
        // Turning off the chat switch stores "block" as the chat-poller setting.
        click(settings, R.id.switch__private_dialog);
        assertEquals("block", SyvedorShareds.getAllowPDService(context()));
        MainInfoService.setMainServiceAlarm(context(), true);
        // The user has works in every state that arms a poller in these tests, yet the blocked
        // chat poller stays off while the others are armed.
        runAlarm(MainInfoService.class);
        assertNull(alarm(PrivateDialogService.class));
        assertNotNull(alarm(NewAnswerService.class));
        assertNotNull(alarm(ExecutorApproveService.class));
        assertNotNull(alarm(ExecutorRatingService.class));

        // The all-notifications switch disarms both MainInfo and the rating poller.
        click(settings, R.id.switch_all_notifications);
        assertNull(alarm(MainInfoService.class));
        assertNull(alarm(ExecutorRatingService.class));
        // choosing an executor turns the main poller on whatever the settings say
        MainInfoService.setMainServiceAlarm(context(), true);
        runAlarm(MainInfoService.class);
        // Even with MainInfo armed and run again, none of the five pollers gets an alarm while all
        // notifications are off.
        for (Class<?> c : new Class<?>[]{NewAnswerService.class, CommentsService.class, PrivateDialogService.class, ExecutorApproveService.class, ExecutorRatingService.class}) {
            assertNull(c.getSimpleName(), alarm(c));
        }
    }
}
