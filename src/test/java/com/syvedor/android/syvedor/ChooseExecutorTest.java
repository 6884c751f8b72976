/*
 * Covers the customer opening the applications on a work and choosing an executor from them,
 * driven through Robolectric screens against the shared server. Each test first adds users, a work
 * and applications to the server. The first test reaches the list through the download and work
 * screens; the others start the list screen directly from the work id. The later tests cover a
 * confirmation the server cannot receive, a recreated screen, a signed-out user, a work deleted on
 * the server and a missing network. Assertions check both the screen and the server's records,
 * reading the server's lists under its monitor.
 */
package com.syvedor.android.syvedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the customer reviews the applications of a work and chooses an executor. */
public class ChooseExecutorTest extends AppTestBase {

    /**
     * Runs before every test. It registers Picasso's content provider with Robolectric so Picasso
     * can be initialised for the avatars, and it clears SingleWorkLab so each test starts with it
     * emptied.
     */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        SingleWorkLab.clearSingleWorkLab();
    }

    @Test
    public void workPageOpensItsApplications() throws Exception {
        // Each test uses its own emails because server is a static field, shared by every test
        // built on the base class.
        ReplacementServer.User customer = server.addUser("choose-w@example.org", "secret1", "Тимур", "Яковлев");
        ReplacementServer.User applicant = server.addUser("choose-wa@example.org", "secret1", "Злата", "Ершова");
        ReplacementServer.Work work = server.addWork(customer, "Установить кран", "1", "1");
        // One application at 1200; the same figure must reappear in the row text as "Выполнит за
        // 1200".
        server.apply(applicant, work, "1200");
        signIn(customer);

        // The download screen's next started intent is launched as WorkActivity. From there, the
        // answers button must start WorkExecutorsListActivity.
        DownloadWorkActivity download = start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), work.id()));
        WorkActivity page = start(WorkActivity.class, nextStarted(download));
        click(page, R.id.work_details_answers_button);
        Intent next = nextStarted(page);
        assertEquals(WorkExecutorsListActivity.class.getName(), next.getComponent().getClassName());
        WorkExecutorsListActivity activity = start(WorkExecutorsListActivity.class, next);
        RecyclerView list = activity.findViewById(R.id.fragment_work_executors_list_recview);
        // The wait matches the name and the price line joined by a newline, so it ends only once
        // the applicant's row is bound with its offer. The choose control in that row must then be
        // visible to the work's owner.
        waitFor(() -> listText(list).contains("Злата\nВыполнит за 1200"));
        assertEquals(View.VISIBLE, row(list, "Злата").findViewById(R.id.list_item_executor_executor).getVisibility());
    }

    @Test
    public void choosingAnApplicantSetsExecutorAndOpensMyWorks() throws Exception {
        ReplacementServer.User customer = server.addUser("choose@example.org", "secret1", "Роман", "Фёдоров");
        ReplacementServer.User first = server.addUser("choose-a@example.org", "secret1", "Пётр", "Ильин");
        ReplacementServer.User second = server.addUser("choose-b@example.org", "secret1", "Анна", "Лебедева");
        ReplacementServer.Work work = server.addWork(customer, "Собрать мебель", "1", "1");
        server.apply(first, work, "700");
        server.apply(second, work, "900");
        signIn(customer);

        // Starting the list screen straight from the work id skips the work screen, yet both
        // applications must still load.
        WorkExecutorsListActivity activity = start(WorkExecutorsListActivity.class,
                WorkExecutorsListActivity.newIntent(context(), work.id()));
        RecyclerView list = activity.findViewById(R.id.fragment_work_executors_list_recview);
        // The wait is for the applicant added later. Both rows are then checked, each carrying its
        // own price.
        waitFor(() -> listText(list).contains("Анна"));
        assertTrue(listText(list).contains("Пётр\nВыполнит за 700"));
        assertTrue(listText(list).contains("Анна\nВыполнит за 900"));

        // Tapping the first applicant's control does not choose at once. It opens a confirmation
        // AlertDialog, which exists only after the main looper is drained, and the dialog's
        // positive button sends the choice.
        row(list, "Пётр").findViewById(R.id.list_item_executor_executor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the choice is accepted, the screen moves on to MyWorkListActivity.
        Intent next = nextStarted(activity);
        assertEquals(MyWorkListActivity.class.getName(), next.getComponent().getClassName());

        // The server then removes every application on this work, and the wait polls under the
        // server's monitor until none is left. Only then are the status and executor checked: both
        // applications, at 700 and 900, are gone, and executor_id holds the first applicant's id.
        waitFor(() -> {
            synchronized (server) {
                return server.applications.stream().noneMatch(a -> a.s("id_rabota").equals(work.id()));
            }
        });
        assertEquals("2", work.s("status"));
        assertEquals(first.id(), work.s("executor_id"));
        // An event on the "executor_app" stream must also be stored for this work, addressed to
        // the chosen applicant.
        synchronized (server) {
            assertTrue(server.events.stream().anyMatch(e -> e.s("stream").equals("executor_app")
                    && e.s("user").equals(first.id()) && e.s("id_rabota").equals(work.id())));
        }
    }

    @Test
    public void choiceThatCouldNotBeSentIsReportedAndKeepsTheApplications() throws Exception {
        ReplacementServer.User customer = server.addUser("choose-f@example.org", "secret1", "Инна", "Сбоева");
        ReplacementServer.User applicant = server.addUser("choose-fa@example.org", "secret1", "Лев", "Орлов");
        ReplacementServer.Work work = server.addWork(customer, "Поменять розетку", "1", "1");
        server.apply(applicant, work, "400");
        signIn(customer);

        WorkExecutorsListActivity activity = start(WorkExecutorsListActivity.class,
                WorkExecutorsListActivity.newIntent(context(), work.id()));
        RecyclerView list = activity.findViewById(R.id.fragment_work_executors_list_recview);
        waitFor(() -> listText(list).contains("Лев"));
        row(list, "Лев").findViewById(R.id.list_item_executor_executor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server address is switched to local port 1, where the request is expected to fail.
        // This happens only after the list has loaded and the dialog is open, so only the
        // confirmation request fails.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure gives a toast and changes nothing else: no activity is started, status keeps
        // "1" and the application is still on the server.
        waitForToast("Не удалось выбрать исполнителя, повторите попытку");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1", work.s("status"));
        synchronized (server) {
            assertTrue(server.applications.stream().anyMatch(a -> a.s("id_rabota").equals(work.id())));
        }
    }

    @Test
    public void applicationsOpenedByIdStayListedWhenTheScreenTurns() throws Exception {
        ReplacementServer.User customer = server.addUser("choose-r@example.org", "secret1", "Алла", "Поворотова");
        ReplacementServer.User applicant = server.addUser("choose-ra@example.org", "secret1", "Семён", "Лукин");
        ReplacementServer.Work work = server.addWork(customer, "Перевезти пианино", "1", "2");
        server.apply(applicant, work, "3000");
        signIn(customer);

        // An ActivityController is used instead of start so that the same screen can be recreated,
        // as on rotation. After recreate the list must be filled again from the work id in the
        // intent, price line included.
        ActivityController<WorkExecutorsListActivity> screen = Robolectric.buildActivity(WorkExecutorsListActivity.class,
                WorkExecutorsListActivity.newIntent(context(), work.id())).setup();
        waitFor(() -> listText(screen.get().findViewById(R.id.fragment_work_executors_list_recview)).contains("Семён"));
        screen.recreate();
        waitFor(() -> listText(screen.get().findViewById(R.id.fragment_work_executors_list_recview)).contains("Семён\nВыполнит за 3000"));
    }

    @Test
    public void signedOutOpeningByIdIsAskedToSignIn() throws Exception {
        ReplacementServer.User customer = server.addUser("choose-g@example.org", "secret1", "Олег", "Гостев");
        ReplacementServer.User applicant = server.addUser("choose-ga@example.org", "secret1", "Нина", "Юрьева");
        ReplacementServer.Work work = server.addWork(customer, "Помыть окна", "1", "4");
        server.apply(applicant, work, "500");

        WorkExecutorsListActivity activity = start(WorkExecutorsListActivity.class,
                WorkExecutorsListActivity.newIntent(context(), work.id()));
        // With nobody signed in, opening the list by id must show the AuthorizationDialogFragment.
        assertNotNull(dialog(activity, "AuthorizationDialogFragment"));
        // The one-second sleep and the looper drain give any background load time to finish. A
        // null adapter afterwards therefore means the list was never filled, not that it is still
        // loading.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.fragment_work_executors_list_recview);
        listText(list);
        assertNull(list.getAdapter());
    }

    @Test
    public void workGoneFromTheServerIsReportedAndItsApplicationsAreNotListed() throws Exception {
        ReplacementServer.User customer = server.addUser("choose-d@example.org", "secret1", "Ева", "Удалова");
        ReplacementServer.User applicant = server.addUser("choose-da@example.org", "secret1", "Марк", "Белов");
        ReplacementServer.Work work = server.addWork(customer, "Спилить дерево", "1", "12");
        server.apply(applicant, work, "2500");
        // The work is removed from the server's map under its monitor, while its application
        // stays. The screen must report the failed work load with a toast and leave the list
        // without an adapter.
        synchronized (server) {
            server.works.remove(work.id());
        }
        signIn(customer);

        WorkExecutorsListActivity activity = start(WorkExecutorsListActivity.class,
                WorkExecutorsListActivity.newIntent(context(), work.id()));
        waitForToast("Не удалось загрузить задание, повторите попытку");
        RecyclerView list = activity.findViewById(R.id.fragment_work_executors_list_recview);
        listText(list);
        assertNull(list.getAdapter());
    }

    @Test
    public void withoutConnectionTheLoadingDialogStillCloses() throws Exception {
        ReplacementServer.User customer = server.addUser("choose-n@example.org", "secret1", "Инна", "Сетевая");
        ReplacementServer.Work work = server.addWork(customer, "Настроить роутер", "1", "6");
        signIn(customer);
        // Robolectric's connectivity shadow is set to report no active network, so the screen must
        // show the no-connection toast.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        start(WorkExecutorsListActivity.class, WorkExecutorsListActivity.newIntent(context(), work.id()));
        waitForToast("Интернет соединение отсутствует");
        // The test passes only when the latest dialog is a ProgressDialog that is no longer
        // showing, so the loading dialog must be dismissed on this path too.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }
}
