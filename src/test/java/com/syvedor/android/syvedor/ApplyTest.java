/*
 * Robolectric tests of applying to a work from its list of applications. Each test seeds the
 * shared server with a customer's work priced 1000 in one city. It signs an executor in through
 * the start screen, walks from the work's screen to the applications list and drives the dialogs
 * the list's button opens, looking each one up by its fragment tag. Results are checked in two
 * places: the server's application records, read under the server's lock, and the text and images
 * the list shows. One test points the app at an address that cannot be reached, to see how a
 * failed load is handled.
 */
package com.syvedor.android.syvedor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: applying to a work with a price, changing it and withdrawing (WorkExecutorsListFragment). */
public class ApplyTest extends AppTestBase {

    /**
     * Runs before each test so that Picasso, which loads applicant avatars into list rows, is set
     * up in the Robolectric application.
     */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * The city is added to the shared server on the first call to work() and reused by every later
     * work and search in this class.
     */
    private static String cityId;

    /**
     * Each call adds a new customer whose email is built from the title's hash, so each distinct
     * title gets its own customer. The lock is held while records are added, as every other reader
     * and writer of the server here does, because the app's background tasks use the same server.
     */
    private static ReplacementServer.Work work(String title) {
        synchronized (server) {
            if (cityId == null) {
                cityId = server.addCity("1", "1053480", "Московская область", "Откликово").s("city_id");
            }
            ReplacementServer.User customer = server.addUser(title.hashCode() + "-customer@example.org", "secret1", "Анна", "Заказчица");
            ReplacementServer.Work w = server.addWork(customer, title, cityId, "2");
            // This 1000 is the preset price; the preset-price test expects it back on the server
            // after choosing the default button.
            w.set("oplata", "1000");
            return w;
        }
    }

    /** Signs the executor in through the start screen, which stores whether they may apply. */
    private static void signInAndStart(ReplacementServer.User executor) throws Exception {
        signIn(executor);
        // Waiting for the start screen to launch its next screen gives its server exchange time to
        // finish; the launched intent itself is not used.
        nextStarted(start(StartActivity.class));
    }

    /** From the work's screen to its list of applications. */
    private static WorkExecutorsListActivity applications(String title) throws Exception {
        WorkActivity work = WorkSearchTest.openFromSearch(cityId, title);
        work.findViewById(R.id.work_details_answers_button).performClick();
        // The answers button only records an intent on the work screen, so the list activity is
        // built from that intent by hand.
        WorkExecutorsListActivity list = start(WorkExecutorsListActivity.class, nextStarted(work));
        // Callers act on the list only once its recycler has an adapter.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.fragment_work_executors_list_recview)).getAdapter() != null);
        return list;
    }

    /** The executor, signed in, opens the price dialog on that work's applications and chooses an own price. */
    private static Dialog ownPriceDialog(ReplacementServer.User executor, String title) throws Exception {
        signInAndStart(executor);
        WorkExecutorsListActivity list = applications(title);
        click(list, R.id.fragment_work_executor_list_fab);
        Dialog price = dialog(list, "DialogWorkPrice");
        // Switches the dialog from the preset price to an own price, leaving the new-price field
        // for the caller to fill or leave empty.
        price.findViewById(R.id.dialog_work_price_change_price).performClick();
        return price;
    }

    /**
     * Scans every application record on the server for the one matching both the work id and the
     * user id and returns its price. For example, it returns "1500" after the first apply in the
     * test below. Null means no application exists, which is how a withdrawal or a refused apply
     * is detected.
     */
    private static String value(ReplacementServer.Work w, ReplacementServer.User u) {
        synchronized (server) {
            for (ReplacementServer.Rec a : server.applications) {
                if (a.s("id_rabota").equals(w.id()) && a.s("id_users").equals(u.id())) {
                    return a.s("value");
                }
            }
            return null;
        }
    }

    @Test
    public void executorAppliesWithPriceChangesItAndWithdraws() throws Exception {
        ReplacementServer.Work w = work("Собрать комод");
        ReplacementServer.User executor = server.addUser("apply-executor@example.org", "secret1", "Игорь", "Мастеров");
        signInAndStart(executor);
        WorkExecutorsListActivity list = applications("Собрать комод");

        // The executor has not applied yet, so the button opens the price dialog.
        click(list, R.id.fragment_work_executor_list_fab);
        Dialog price = dialog(list, "DialogWorkPrice");
        price.findViewById(R.id.dialog_work_price_change_price).performClick();
        ((TextView) price.findViewById(R.id.dialog_work_price_new_price)).setText("1500");
        pressOk(price);
        // The server record is awaited first, then the list's reload, which must show the
        // applicant's name and their price.
        waitFor(() -> "1500".equals(value(w, executor)));
        waitFor(() -> screenText(list.getWindow().getDecorView()).contains("Игорь"));
        assertTrue(screenText(list.getWindow().getDecorView()).contains("1500"));

        // Now that the executor has applied, the same button is followed by its second sub-button,
        // which opens the update-price dialog instead of the price dialog.
        click(list, R.id.fragment_work_executor_list_fab);
        click(list, R.id.executors_lost_fab2);
        Dialog newPrice = dialog(list, "UpdatePriceFragment");
        ((TextView) newPrice.findViewById(R.id.dialog_new_price_price)).setText("1800");
        pressOk(newPrice);
        waitFor(() -> "1800".equals(value(w, executor)));
        waitFor(() -> screenText(list.getWindow().getDecorView()).contains("1800"));

        // The first sub-button asks to withdraw; confirming it deletes the record, so value()
        // turns null.
        click(list, R.id.fragment_work_executor_list_fab);
        click(list, R.id.executors_lost_fab1);
        pressOk(dialog(list, "DialogCancel"));
        waitFor(() -> value(w, executor) == null);
    }

    @Test
    public void emptyOwnPriceKeepsThePickerOpenAndThePresetPriceWinsWhenChosenAgain() throws Exception {
        ReplacementServer.Work w = work("Заменить розетку");
        ReplacementServer.User executor = server.addUser("preset-executor@example.org", "secret1", "Олег", "Электриков");
        Dialog price = ownPriceDialog(executor, "Заменить розетку");
        // With the own-price field empty, OK only shows a toast and leaves the dialog open.
        pressOk(price);
        assertEquals("Вы не ввели сумму", ShadowToast.getTextOfLatestToast());
        assertTrue(price.isShowing());
        ((TextView) price.findViewById(R.id.dialog_work_price_new_price)).setText("1500");
        // A price is typed and then the preset button is chosen, so the typed 1500 must be ignored
        // and the work's 1000 sent.
        price.findViewById(R.id.dialog_work_price_default_button).performClick();
        pressOk(price);
        waitFor(() -> "1000".equals(value(w, executor)));
    }

    @Test
    public void inactiveExecutorIsSentToProfileInsteadOfApplying() throws Exception {
        ReplacementServer.Work w = work("Поклеить обои");
        ReplacementServer.User executor = server.addUser("inactive-executor@example.org", "secret1", "Лев", "Неактивный");
        // Setting the status to 0 marks this executor inactive before the start screen reads the
        // profile.
        executor.set("status_executive", "0");
        signInAndStart(executor);
        WorkExecutorsListActivity list = applications("Поклеить обои");

        click(list, R.id.fragment_work_executor_list_fab);
        pressOk(dialog(list, "ExecutorInactiveDialog"));
        Intent next = nextStarted(list);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // Being sent to the profile must not create an application.
        assertEquals(null, value(w, executor));
    }

    @Test
    public void guestIsAskedToSignIn() throws Exception {
        // This test signs no one in, and the button answers with the sign-in dialog.
        work("Выгулять собаку");
        WorkExecutorsListActivity list = applications("Выгулять собаку");
        click(list, R.id.fragment_work_executor_list_fab);
        assertNotNull(dialog(list, "AuthorizationDialogFragment"));
    }

    @Test
    public void anotherExecutorSeesTheAvatarOnlyOfApplicantsWhoShowTheirFace() throws Exception {
        ReplacementServer.Work w = work("Починить стул");
        ReplacementServer.User hidden = server.addUser("hidden-applicant@example.org", "secret1", "Вера", "Скрытная");
        ReplacementServer.User shown = server.addUser("shown-applicant@example.org", "secret1", "Глеб", "Открытый");
        // This applicant sets follow to 0, so their face must stay hidden from other users.
        hidden.set("follow", "0");
        server.apply(hidden, w, "900");
        server.apply(shown, w, "1100");
        // A third user views the list, so neither applicant is looking at their own row.
        signInAndStart(server.addUser("avatar-viewer@example.org", "secret1", "Ян", "Смотрящий"));
        RecyclerView list = applications("Починить стул").findViewById(R.id.fragment_work_executors_list_recview);
        ImageView shownAvatar = row(list, "Глеб").findViewById(R.id.list_item_executor_image);
        ImageView hiddenAvatar = row(list, "Вера").findViewById(R.id.list_item_executor_image);
        // Only the hidden avatar is awaited, because the placeholder is set from a resource and
        // the check needs a drawable to be present.
        waitFor(() -> hiddenAvatar.getDrawable() != null);
        assertEquals(R.drawable.ic_person_grey_900_48dp, shadowOf(((BitmapDrawable) hiddenAvatar.getDrawable()).getBitmap()).getCreatedFromResId());
        // The shown applicant's image must not be that placeholder: either it is not a bitmap
        // drawable, or it was made from another resource.
        assertFalse(shownAvatar.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) shownAvatar.getDrawable())
                .getBitmap()).getCreatedFromResId() == R.drawable.ic_person_grey_900_48dp);
    }

    @Test
    public void failedLoadOfTheApplicationsClosesItsProgressAndSaysSo() throws Exception {
        work("Сложить дрова");
        WorkActivity work = WorkSearchTest.openFromSearch(cityId, "Сложить дрова");
        work.findViewById(R.id.work_details_answers_button).performClick();
        // The intent is taken while the app still talks to the working server, so the search and
        // the work screen load normally. Only the list's own request goes to port 1 on loopback,
        // where the connection fails. The @Before step restores the real address for the next
        // test.
        Intent next = nextStarted(work);
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        WorkExecutorsListActivity list = start(WorkExecutorsListActivity.class, next);
        waitForToast("Не удалось загрузить отклики, повторите попытку");
        // The progress dialog the list opened while loading must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Laying the list out after the failed load must not throw; its text is not checked.
        listText((RecyclerView) list.findViewById(R.id.fragment_work_executors_list_recview));
    }
}
