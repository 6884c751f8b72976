/*
 * Covers the review dialog shown after a work is done, from both the customer's side and the
 * executor's side, against ReplacementServer. Each test prepares users, a work and its state
 * directly on the server, opens the work screen and waits for the latest dialog to show. It
 * answers through review, which picks the good or bad image, types the text and presses OK.
 * Results are read from the work's rating_ins fields and from server.ratings.
 */
package com.syvedor.android.syvedor;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: after a done work each party rates the other through RecallFragment. */
public class RateTest extends AppTestBase {

    @Before
    public void clearOpenedWork() {
        // SingleWorkLab is cleared before each test, so a work opened in an earlier test does not
        // carry over into this one.
        SingleWorkLab.clearSingleWorkLab();
    }

    @Test
    public void customerMarksWorkDoneAndReviewShowsInExecutorsRatings() throws Exception {
        ReplacementServer.User customer = server.addUser("rate-c@example.org", "secret1", "Юлия", "Морозова");
        ReplacementServer.User executor = server.addUser("rate-e@example.org", "secret1", "Денис", "Волков");
        ReplacementServer.Work work = server.addWork(customer, "Повесить полки", "1", "1");
        server.chooseExecutor(work, executor);
        signIn(customer);

        WorkActivity activity = openWork(work);
        View done = activity.findViewById(R.id.work_details_done_button);
        // The done button is not visible at first, so the test waits for it.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // After the done click the server holds status 3, and a review dialog is showing.
        assertEquals("3", work.s("status"));
        review(true, "Всё сделано аккуратно");
        waitForToast("Спасибо за отзыв");
        // A good review from the customer sets executor_rating_ins to 1.
        assertEquals("1", work.s("executor_rating_ins"));

        RatingListActivity ratings = start(RatingListActivity.class, RatingListActivity.newIntent(context(), executor.id()));
        // The ratings screen loads in the background, so the test waits for the review text in its
        // views. It then checks the newest server rating: written by the customer, with score 1
        // for the good image.
        waitFor(() -> screenText(ratings.getWindow().getDecorView()).contains("Всё сделано аккуратно"));
        synchronized (server) {
            ReplacementServer.Rec rating = server.ratings.get(server.ratings.size() - 1);
            assertEquals(customer.id(), rating.s("id_users"));
            assertEquals("1", rating.s("score"));
        }
    }

    @Test
    public void emptyReviewIsRefusedAndStaysOpenToBeFinished() throws Exception {
        ReplacementServer.User customer = server.addUser("rate-c2@example.org", "secret1", "Кира", "Титова");
        ReplacementServer.User executor = server.addUser("rate-e2@example.org", "secret1", "Марк", "Гусев");
        ReplacementServer.Work work = server.addWork(customer, "Вынести мусор", "1", "1");
        server.chooseExecutor(work, executor);
        server.markDone(work);
        // The rating count is taken before the work is opened, so the test can show that the empty
        // attempt adds nothing.
        int ratings = server.ratings.size();
        signIn(executor);

        openWork(work);
        // Opening a done work as the executor is expected to raise the review dialog without any
        // click.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The bad image with empty text is refused with a toast, and the dialog stays showing so
        // it can still be finished.
        review(false, "");
        assertEquals("Заполните отзыв", ShadowToast.getTextOfLatestToast());
        assertEquals(ratings, server.ratings.size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.recall_text)).setText("Заказчик на связи");
        pressOk(dialog);
        waitForToast("Спасибо за отзыв");
        assertEquals("1", work.s("customer_rating_ins"));
    }

    @Test
    public void executorIsAskedAfterTheCustomerRatedAndNotAgainOnceRated() throws Exception {
        ReplacementServer.User customer = server.addUser("rate-c3@example.org", "secret1", "Ада", "Лебедева");
        ReplacementServer.User executor = server.addUser("rate-e3@example.org", "secret1", "Глеб", "Соколов");
        ReplacementServer.Work work = server.addWork(customer, "Собрать кровать", "1", "1");
        server.chooseExecutor(work, executor);
        server.markDone(work);
        server.addRating(customer, work, "1", "Быстро и чисто");
        signIn(executor);

        openWork(work);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        review(true, "Заказчик всё объяснил");
        waitForToast("Спасибо за отзыв");
        assertEquals("1", work.s("customer_rating_ins"));

        // The work is reopened after the executor rated. Once the dates text starting with "С "
        // shows the screen has loaded, the recall button must be gone, so no second review is
        // offered.
        WorkActivity again = openWork(work);
        waitFor(() -> screenText(again.findViewById(R.id.work_details_dates)).startsWith("С "));
        assertEquals(View.GONE, again.findViewById(R.id.work_details_recall_button).getVisibility());
    }

    private static void review(boolean good, String text) {
        // Works on the latest dialog, so it must be called while the review dialog is the newest
        // one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(good ? R.id.image_good : R.id.image_bad).performClick();
        ((EditText) dialog.findViewById(R.id.recall_text)).setText(text);
        pressOk(dialog);
    }
}
