/*
 * Checks the my-works screen, where each tab is a MyWorkListFragment with its own list. Tab 1
 * groups the customer's works under status headers that show counts, and tab 0 holds the
 * executor's applied, in-progress and done works. The tests tap a header before its work row, and
 * the work row then opens WorkActivity. Other tests check that the urgent label stays on the
 * urgent work after sections collapse and reopen, and that each tab reports a failed load with its
 * own toast.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.syvedor.android.syvedor.fragments.MyWorkListFragment;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: my works, customer and executor tabs grouped by status; a row opens the work. */
public class MyWorksTest extends AppTestBase {

    @Test
    public void customerTabGroupsWorksByStatusAndRowOpensWork() throws Exception {
        ReplacementServer.User customer = server.addUser("mine@example.org", "secret1", "Нина", "Соколова");
        ReplacementServer.User executor = server.addUser("mine-exec@example.org", "secret1", "Глеб", "Зайцев");
        server.addWork(customer, "Открытое задание", "1", "1");
        ReplacementServer.Work doing = server.addWork(customer, "Задание в работе", "1", "2");
        // Choosing an executor moves a work to in progress, and markDone then moves it to done,
        // leaving exactly one work in each section.
        server.chooseExecutor(doing, executor);
        ReplacementServer.Work done = server.addWork(customer, "Готовое задание", "1", "3");
        server.chooseExecutor(done, executor);
        server.markDone(done);
        signIn(customer);

        MyWorkListActivity activity = start(MyWorkListActivity.class);
        RecyclerView list = tab(activity, 1);
        // Each header shows its section name followed by the number of works in it.
        waitFor(() -> listText(list).contains("Актуальные 1"));
        assertTrue(listText(list).contains("В процессе 1"));
        assertTrue(listText(list).contains("Выполненные 1"));

        clickRow(list, "В процессе 1");
        clickRow(list, "Задание в работе");
        Intent next = nextStarted(activity);
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        WorkActivity work = start(WorkActivity.class, next);
        assertTrue(screenText(work.getWindow().getDecorView()).contains("Задание в работе"));
    }

    @Test
    public void executorTabShowsAppliedInProgressAndDoneWorks() throws Exception {
        ReplacementServer.User customer = server.addUser("mine-cust@example.org", "secret1", "Лев", "Романов");
        ReplacementServer.User executor = server.addUser("mine-ex2@example.org", "secret1", "Ольга", "Павлова");
        // An application with an offer of "500" and no executor chosen places the work in the
        // executor's first section.
        server.apply(executor, server.addWork(customer, "Жду ответа", "1", "1"), "500");
        ReplacementServer.Work doing = server.addWork(customer, "Делаю сейчас", "1", "1");
        server.chooseExecutor(doing, executor);
        ReplacementServer.Work done = server.addWork(customer, "Уже сделал", "1", "1");
        server.chooseExecutor(done, executor);
        server.markDone(done);
        signIn(executor);

        MyWorkListActivity activity = start(MyWorkListActivity.class);
        RecyclerView list = tab(activity, 0);
        waitFor(() -> listText(list).contains("Оставленные отзывы 1"));
        assertTrue(listText(list).contains("В процессе 1"));
        assertTrue(listText(list).contains("Выполненные 1"));
        clickRow(list, "Выполненные 1");
        clickRow(list, "Уже сделал");
        assertEquals(WorkActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void urgentLabelStaysOnTheUrgentWorkAfterTheSectionsAreToggled() throws Exception {
        ReplacementServer.User customer = server.addUser("mine-quick@example.org", "secret1", "Вера", "Ершова");
        // Setting "quickly" to "2" gives this work the urgent label in its row.
        server.addWork(customer, "Срочная уборка", "1", "1").set("quickly", "2");
        server.chooseExecutor(server.addWork(customer, "Обычный ремонт", "1", "2"), server.addUser("mine-quick-ex@example.org", "secret1", "Яков", "Лисин"));
        signIn(customer);

        RecyclerView list = tab(start(MyWorkListActivity.class), 1);
        waitFor(() -> listText(list).contains("Актуальные 1"));
        clickRow(list, "Актуальные 1");
        assertTrue(screenText(row(list, "Срочная уборка")).contains("Срочно"));
        clickRow(list, "Актуальные 1");
        // The open section is collapsed and the looper runs for a second before the other section
        // is opened, so its row may be bound to a recycled view; the urgent label must not carry
        // over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickRow(list, "В процессе 1");
        assertFalse(screenText(row(list, "Обычный ремонт")).contains("Срочно"));
    }

    @Test
    public void eachTabSaysWhenItsWorksCouldNotBeLoaded() throws Exception {
        signIn(server.addUser("mine-off@example.org", "secret1", "Инна", "Котова"));
        // Pointing the server address at port 1 on the loopback interface makes every request fail
        // to connect.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        // The toast record is cleared so only toasts from this screen are counted.
        ShadowToast.reset();
        start(MyWorkListActivity.class);
        // Two toasts, one per tab, must both report the broken connection.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Соединение прервано, повторите попытку", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls the fragment manager until the MyWorkListFragment whose "tab_position" argument equals
     * position has a view, then returns its recycler view; the one-slot array carries the match
     * out of the lambda.
     */
    private static RecyclerView tab(MyWorkListActivity activity, int position) throws Exception {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyWorkListFragment && f.getView() != null
                        && f.getArguments().getInt("tab_position") == position) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (RecyclerView) found[0].getView().findViewById(R.id.fragment_my_work_list_recycler_view);
    }
}
