/*
 * Tests the comments tab of a work screen: showing comments with names and avatars, posting,
 * reporting and deleting, plus the guest, executor-chosen, hidden-author, early-send and
 * failed-send cases. Every test opens the tab the same way: it starts the download screen,
 * launches its next intent as the work screen and picks the WorkCommentsFragment from that
 * screen's fragments. The rows and chooseFromRowMenu helpers lay out the screen and reach row
 * popup menus through view-holder fields, and DeveloperChatTest reuses both. Server lists are read
 * under the server's monitor.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedor.android.syvedor.fragments.AuthorizationDialogFragment;
import com.syvedor.android.syvedor.fragments.WorkCommentsFragment;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the comments tab of a work. */
public class CommentsTest extends AppTestBase {

    /**
     * The owner of the work, the author of seeded comments, and the viewer who signs in and posts.
     */
    private ReplacementServer.User owner, author, viewer;
    private ReplacementServer.Work work;

    /**
     * Setup clears SingleWorkLab, registers Picasso and adds three users and one work. The
     * nanoTime tag gives fresh emails each time it runs, because the static server is shared
     * across tests.
     */
    @Before
    public void openWork() {
        SingleWorkLab.clearSingleWorkLab();
        Robolectric.setupContentProvider(PicassoProvider.class);
        String tag = String.valueOf(System.nanoTime());
        owner = server.addUser("owner" + tag + "@example.org", "secret1", "Олег", "Заказчиков");
        author = server.addUser("author" + tag + "@example.org", "secret1", "Мария", "Иванова");
        viewer = server.addUser("viewer" + tag + "@example.org", "secret1", "Пётр", "Сидоров");
        work = server.addWork(owner, "Покрасить забор", "1", "2");
    }

    @Test
    public void commentsShowWithNamesAndAvatarsAndPostingStoresItWithOwnersNotice() throws Exception {
        server.addComment(author, work, "Какой цвет краски?");
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        RecyclerView list = list(comments);
        // Both the adapter count and the laid-out row count must reach 1, so the comment is
        // actually bound as a visible row and not only held by the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && rows(list) == 1);
        String text = screenText(comments.getView());
        assertTrue(text.contains("Мария"));
        assertTrue(text.contains("Какой цвет краски?"));
        // The avatar is taken from the first row's view holder, and the wait requires it to
        // receive a drawable.
        ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_work_profile_image);
        waitFor(() -> avatar.getDrawable() != null);

        ((TextView) comments.getView().findViewById(R.id.fragment_work_edit_text_add_comment)).setText("Могу завтра");
        // Posting must show the moderation toast. On the server, the newest comment must carry the
        // text, the viewer's id and the work id, and a "customer_comments" event with that text
        // must go to the work's owner.
        comments.getView().findViewById(R.id.fragment_work_add_comment_button).performClick();
        waitForToast("Комментарий будет опубликован после проверки");
        synchronized (server) {
            ReplacementServer.Rec stored = server.comments.get(server.comments.size() - 1);
            assertEquals("Могу завтра", stored.s("comment"));
            assertEquals(viewer.id(), stored.s("id_users"));
            assertEquals(work.id(), stored.s("id_rabota"));
            assertTrue(server.events.stream().anyMatch(e -> e.s("stream").equals("customer_comments")
                    && e.s("user").equals(owner.id()) && e.s("comment").equals("Могу завтра")));
        }
        // The list then reloads to two items and two rows, with the new comment among them.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && rows(list) == 2);
        assertTrue(screenText(comments.getView()).contains("Могу завтра"));
    }

    @Test
    public void ownCommentIsDeletedAndAnothersReported() throws Exception {
        // Added in this order, the author's comment becomes row 0 and the viewer's row 1; the two
        // menu picks below rely on that order.
        ReplacementServer.Rec others = server.addComment(author, work, "Чужой комментарий");
        ReplacementServer.Rec mine = server.addComment(viewer, work, "Мой комментарий");
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        RecyclerView list = list(comments);
        waitFor(() -> list.getAdapter() != null && rows(list) == 2);

        // Another user's row offers the popupWorker menu, whose report item must store a report on
        // that comment. The wait matches the newest report on its comment id before its kind,
        // reporter and work are checked.
        chooseFromRowMenu(list, 0, "popupWorker", R.id.report_comment);
        waitFor(() -> {
            synchronized (server) {
                return !server.reports.isEmpty() && server.reports.get(server.reports.size() - 1).s("id_comments").equals(others.s("id_comments"));
            }
        });
        synchronized (server) {
            ReplacementServer.Rec report = server.reports.get(server.reports.size() - 1);
            assertEquals("comment", report.s("kind"));
            assertEquals(viewer.id(), report.s("id_users"));
            assertEquals(work.id(), report.s("id_rabota"));
        }

        // The viewer's own row offers popupOwner, whose delete item must remove exactly that
        // record from the server. The list then holds one item and the other comment survives.
        chooseFromRowMenu(list, 1, "popupOwner", R.id.delete_commnet);
        waitFor(() -> {
            synchronized (server) {
                return !server.comments.contains(mine);
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        synchronized (server) {
            assertTrue(server.comments.contains(others));
        }
    }

    @Test
    public void guestGetsSignInPromptAndEmptyCommentIsNotSent() throws Exception {
        WorkCommentsFragment guestView = openComments();
        // Opened without signing in, a tap on the message block must bring up the
        // AuthorizationDialogFragment.
        guestView.getView().findViewById(R.id.fragment_work_comments_message_block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guestView.getActivity().getSupportFragmentManager()
                .findFragmentByTag("AuthorizationDialogFragment") instanceof AuthorizationDialogFragment);

        // SingleWorkLab is cleared between the guest opening and the signed-in opening of the same
        // work.
        SingleWorkLab.clearSingleWorkLab();
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        RecyclerView list = list(comments);
        waitFor(() -> list.getAdapter() != null);
        // Pressing send with the input left empty must add no item and leave the update progress
        // GONE.
        comments.getView().findViewById(R.id.fragment_work_add_comment_button).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, comments.getView().findViewById(R.id.progress_comments_update).getVisibility());
    }

    @Test
    public void workInProgressHidesTheCommentInput() throws Exception {
        // Once an executor is chosen on the server, the comment input block is GONE even for a
        // signed-in viewer.
        server.chooseExecutor(work, author);
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        assertEquals(View.GONE, comments.getView().findViewById(R.id.fragment_work_comments_message_block).getVisibility());
    }

    @Test
    public void hiddenAuthorsProfileOpensOnlyForTheWorksOwner() throws Exception {
        // With the author's "follow" field set to "0", a tap on the author's nickname by the
        // viewer starts nothing, while the work's owner is taken to ProfileActivity.
        author.set("follow", "0");
        server.addComment(author, work, "Без лица");
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        RecyclerView list = list(comments);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        list.getChildAt(0).findViewById(R.id.list_item_work_comment_nickname).performClick();
        assertNull(shadowOf(comments.getActivity()).getNextStartedActivity());

        SingleWorkLab.clearSingleWorkLab();
        signIn(owner);
        WorkCommentsFragment ownersView = openComments();
        RecyclerView ownersList = list(ownersView);
        waitFor(() -> ownersList.getAdapter() != null && rows(ownersList) == 1);
        ownersList.getChildAt(0).findViewById(R.id.list_item_work_comment_nickname).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(ownersView.getActivity()).getComponent().getClassName());
    }

    @Test
    public void commentSentBeforeTheListHasLoadedIsStoredAndShown() throws Exception {
        signIn(viewer);
        Intent workScreen = nextStarted(start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), work.id())));
        WorkCommentsFragment comments;
        // The screen start and the send both run while the test holds the server's monitor. The
        // wait then needs exactly one row showing this text, and the server's newest comment must
        // be it, so a comment sent before the list arrived is both stored and shown.
        synchronized (server) {
            comments = commentsTab(workScreen);
            ((TextView) comments.getView().findViewById(R.id.fragment_work_edit_text_add_comment)).setText("Успею до обеда");
            comments.getView().findViewById(R.id.fragment_work_add_comment_button).performClick();
        }
        RecyclerView list = list(comments);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1 && screenText(list).contains("Успею до обеда"));
        synchronized (server) {
            assertEquals("Успею до обеда", server.comments.get(server.comments.size() - 1).s("comment"));
        }
    }

    @Test
    public void commentThatCouldNotBeSentIsKeptWithANote() throws Exception {
        signIn(viewer);
        WorkCommentsFragment comments = openComments();
        RecyclerView list = list(comments);
        waitFor(() -> list.getAdapter() != null);
        // The address is changed only after the list has loaded, so only the send fails. The
        // failure toast must appear, and the typed text must stay in the input.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        TextView input = comments.getView().findViewById(R.id.fragment_work_edit_text_add_comment);
        input.setText("Нет связи");
        comments.getView().findViewById(R.id.fragment_work_add_comment_button).performClick();
        waitForToast("Не удалось отправить комментарий");
        assertEquals("Нет связи", input.getText().toString());
    }

    /** Opens the work as a notification or rating row does (DownloadWorkActivity), then its comments tab. */
    private WorkCommentsFragment openComments() throws Exception {
        Activity download = start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), work.id()));
        return commentsTab(nextStarted(download));
    }

    /** Starts the work screen and gives its comments tab. */
    private static WorkCommentsFragment commentsTab(Intent workScreenIntent) {
        AppCompatActivity workScreen = (AppCompatActivity) start(WorkActivity.class, workScreenIntent);
        // Searches every fragment of the started work screen and fails with an AssertionError if
        // none is a WorkCommentsFragment.
        for (Fragment f : workScreen.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkCommentsFragment) {
                return (WorkCommentsFragment) f;
            }
        }
        throw new AssertionError("no comments tab");
    }

    private static RecyclerView list(WorkCommentsFragment f) {
        return f.getView().findViewById(R.id.fragment_work_recycler_view_comments);
    }

    /** Lays the screen out and counts the rows the list shows. */
    static int rows(RecyclerView list) {
        // Measuring the root at exactly 720 by 1280 and laying it out makes the RecyclerView
        // create its visible children. getChildCount then counts rows actually on screen, which
        // can be fewer than the adapter holds when the items do not fit.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return list.getChildCount();
    }

    /** Taps the row's options mark, then the item of the menu that pops up. */
    static void chooseFromRowMenu(RecyclerView list, int row, String popupField, int itemId) throws Exception {
        // The layout runs first so that a holder exists for the row; without it,
        // findViewHolderForAdapterPosition returns null.
        rows(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // The holder's private options view and the named popup field are reached by reflection,
        // and a holder class without such a field throws NoSuchFieldException. Options is clicked
        // before the popup field is read, because the popup is read only after that click.
        Field options = holder.getClass().getDeclaredField("options");
        options.setAccessible(true);
        ((View) options.get(holder)).performClick();
        Field popupF = holder.getClass().getDeclaredField(popupField);
        popupF.setAccessible(true);
        PopupMenu popup = (PopupMenu) popupF.get(holder);
        // performIdentifierAction runs the item's handler as a tap would, and the looper drain
        // then runs whatever that handler posts.
        popup.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
