/*
 * Checks the rating bar on MainActivity. Setting the stars opens a dialog, found by a tag that
 * depends on the score, and its positive button either starts a store link or sends a review.
 * server.reviews is counted before the click to show whether a review reached the server.
 */
package com.syvedor.android.syvedor;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;

/** Job 34: 4-5 stars lead to the store, 1-3 stars send a review to the server. */
public class RateAppTest extends AppTestBase {

    private static MainActivity mainScreen(String email) {
        signIn(server.addUser(email, "secret1", "Денис", "Котов"));
        // The registered first-enter flag is cleared before MainActivity starts. The guest test
        // does the same with the unregistered flag.
        SyvedorShareds.setFirstEnterReg(context(), false);
        return start(MainActivity.class);
    }

    /**
     * Setting the rating is what raises the dialog. The caller passes the tag it expects:
     * set_rating_good for 5 stars, and set_rating_bad for 1 or 2 stars in these tests.
     */
    private static AlertDialog rate(MainActivity main, int stars, String tag) throws Exception {
        ((RatingBar) main.findViewById(R.id.content_main_rating_bar)).setRating(stars);
        return (AlertDialog) dialog(main, tag);
    }

    @Test
    public void fiveStarsLeadToStoreLink() throws Exception {
        MainActivity main = mainScreen("rate-good@example.org");
        int reviews = server.reviews.size();
        rate(main, 5, "MainActivity.set_rating_good").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.syvedor.android.syvedor", store.getDataString());
        // The score of 5 is kept in SyvedorShareds and the review count is unchanged, so a good
        // score leads only to the store.
        assertEquals(5f, SyvedorShareds.getAppRating(context()), 0f);
        assertEquals(reviews, server.reviews.size());
    }

    @Test
    public void twoStarsSendReviewToServerAndThank() throws Exception {
        MainActivity main = mainScreen("rate-bad@example.org");
        AlertDialog dialog = rate(main, 2, "MainActivity.set_rating_bad");
        ((EditText) dialog.findViewById(R.id.fragment_bad_app_rating_text)).setText("Долго грузится");
        int reviews = server.reviews.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The review is sent in the background, so the test waits for the thank-you toast before
        // counting under the server lock.
        waitForToast("Ваша оценка отправлена, благодарим!");
        synchronized (server) {
            assertEquals(reviews + 1, server.reviews.size());
            ReplacementServer.Rec review = server.reviews.get(reviews);
            assertEquals(SyvedorShareds.getUserId(context()), review.s("id_users"));
            // The message joins the float score, printed as 2.0, with the typed text.
            assertEquals("Оценка 2.0 Долго грузится", review.s("message"));
        }
    }

    @Test
    public void guestLowRatingIsToldTheReviewWasNotSent() throws Exception {
        // No user is signed in here. After the low score the failure toast shows and the review
        // count stays the same.
        SyvedorShareds.setFirstEnterNoReg(context(), false);
        MainActivity main = start(MainActivity.class);
        int reviews = server.reviews.size();
        rate(main, 1, "MainActivity.set_rating_bad").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Оценка не отправлена, повторите попытку");
        assertEquals(reviews, server.reviews.size());
    }
}
