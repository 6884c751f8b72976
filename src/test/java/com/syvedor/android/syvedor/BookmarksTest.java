/*
 * Robolectric tests of the bookmarks screen, whose two tabs list bookmarked works and bookmarked
 * users. Each test adds users and works with emails tagged by System.nanoTime(), so its records do
 * not collide with those of earlier tests on the shared server. The tests set bookmarks either on
 * the server directly or by tapping the bookmark buttons on the work and profile screens. tab()
 * finds a tab's fragment in the activity's support fragment manager by class and returns its list.
 * Each check waits for the adapter and a row count before reading row text, avatars or the screens
 * a row opens.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedor.android.syvedor.fragments.ExecutorsBookmarksFragment;
import com.syvedor.android.syvedor.fragments.WorkBookmarksFragment;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 31: the user's bookmarked works and users. */
public class BookmarksTest extends AppTestBase {

    @Test
    public void bookmarkTabsShowTheServersBookmarksAndOpenTheirScreens() throws Exception {
        WorkLab.clearWorkLab();
        String tag = String.valueOf(System.nanoTime());
        ReplacementServer.User me = server.addUser("me" + tag + "@example.org", "secret1", "Ирина", "Орлова");
        ReplacementServer.User owner = server.addUser("owner" + tag + "@example.org", "secret1", "Олег", "Смирнов");
        ReplacementServer.User master = server.addUser("master" + tag + "@example.org", "secret1", "Мария", "Иванова");
        master.set("work_category", "Ремонт и строительство").set("work_subcategory", "Отделка");
        ReplacementServer.Work work = server.addWork(owner, "Починить кран", "1", "2");
        // This work is not bookmarked; a row count of exactly 1 shows the works tab lists only
        // bookmarks.
        server.addWork(owner, "Не в закладках", "1", "2");
        server.bookmarkWork(me, work);
        server.bookmarkUser(me, master);
        signIn(me);

        MyBookmarksActivity activity = start(MyBookmarksActivity.class);
        RecyclerView works = tab(activity, WorkBookmarksFragment.class, R.id.fragment_work_bookmarks_rec_view);
        RecyclerView users = tab(activity, ExecutorsBookmarksFragment.class, R.id.fragment_executors_bookmarks_rec_view);
        waitFor(() -> works.getAdapter() != null && users.getAdapter() != null
                && CommentsTest.rows(works) == 1 && CommentsTest.rows(users) == 1);
        String workRow = screenText(works.getChildAt(0));
        assertTrue(workRow.contains("Починить кран"));
        // The row must carry the location text for the city id "1" given to addWork.
        assertTrue(workRow.contains("Москва, Московская область"));
        assertEquals("Мария Иванова", ((TextView) users.getChildAt(0).findViewById(R.id.list_item_executor_bookmarks_first)).getText().toString());
        assertEquals("Ремонт и строительство, Отделка", ((TextView) users.getChildAt(0).findViewById(R.id.list_item_executor_bookmarks_category_title)).getText().toString());

        ImageView avatar = users.getChildAt(0).findViewById(R.id.list_item_executor_bookmarks_img);
        // The avatar load from the server is awaited before rows are clicked.
        waitFor(() -> avatar.getDrawable() != null);

        works.getChildAt(0).performClick();
        // The clicked row must open the screen of the bookmarked work, whose title carries that
        // work's id.
        WorkActivity workScreen = start(WorkActivity.class, nextStarted(activity));
        assertEquals("Задание №" + work.id(), workScreen.getSupportActionBar().getTitle());

        users.getChildAt(0).performClick();
        // The clicked user row must open that user's profile, whose name arrives from the server.
        Intent profileIntent = nextStarted(activity);
        ProfileActivity profile = start(ProfileActivity.class, profileIntent);
        TextView name = profile.findViewById(R.id.profile_name);
        waitFor(() -> name.getText().toString().equals("Мария Иванова"));
    }

    @Test
    public void bookmarksToggledOnWorkAndProfileScreensShowInTabsUntilRemoved() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        ReplacementServer.User me = server.addUser("me" + tag + "@example.org", "secret1", "Нина", "Белова");
        ReplacementServer.User owner = server.addUser("owner" + tag + "@example.org", "secret1", "Фёдор", "Громов");
        ReplacementServer.Work work = server.addWork(owner, "Собрать комод", "1", "1");
        signIn(me);
        // The same buttons are pressed twice; the toast text tells whether a press added or
        // removed the bookmark.
        WorkActivity workScreen = openWork(work);
        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.newIntent(context(), owner.id()));
        toggle(workScreen, R.id.work_details_bookmark_button, "Добавлено в закладки");
        toggle(profile, R.id.profile_bookmark_button, "Добавлено в закладки");
        // bookmarks() starts a fresh bookmarks screen, so each tab reloads what the server now
        // holds.
        assertTrue(bookmarks(WorkBookmarksFragment.class, R.id.fragment_work_bookmarks_rec_view, 1).contains("Собрать комод"));
        assertTrue(bookmarks(ExecutorsBookmarksFragment.class, R.id.fragment_executors_bookmarks_rec_view, 1).contains("Фёдор Громов"));

        toggle(workScreen, R.id.work_details_bookmark_button, "Удалено из закладок");
        toggle(profile, R.id.profile_bookmark_button, "Удалено из закладок");
        bookmarks(WorkBookmarksFragment.class, R.id.fragment_work_bookmarks_rec_view, 0);
        bookmarks(ExecutorsBookmarksFragment.class, R.id.fragment_executors_bookmarks_rec_view, 0);
    }

    @Test
    public void usersTabRebuiltAfterANewBookmarkShowsEachUsersOwnAvatar() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        ReplacementServer.User me = server.addUser("me" + tag + "@example.org", "secret1", "Алла", "Седова");
        ReplacementServer.User first = server.addUser("first" + tag + "@example.org", "secret1", "Борис", "Котов");
        ReplacementServer.User second = server.addUser("second" + tag + "@example.org", "secret1", "Вера", "Лосева");
        synchronized (server) {
            // The server serves the two users' avatars at different sizes: 40 px for the first
            // user and 80 px for the second.
            server.images.put("/img/avatar/" + first.id() + ".png", png(40));
            server.images.put("/img/avatar/" + second.id() + ".png", png(80));
        }
        server.bookmarkUser(me, first);
        signIn(me);
        ActivityController<MyBookmarksActivity> screen = Robolectric.buildActivity(MyBookmarksActivity.class).setup();
        RecyclerView users = tab(screen.get(), ExecutorsBookmarksFragment.class, R.id.fragment_executors_bookmarks_rec_view);
        waitFor(() -> users.getAdapter() != null && CommentsTest.rows(users) == 1);

        // The second bookmark is added only after the first list has loaded, and recreating the
        // screen builds new fragments, so the tab must be looked up again.
        server.bookmarkUser(me, second);
        screen.recreate();
        RecyclerView again = tab(screen.get(), ExecutorsBookmarksFragment.class, R.id.fragment_executors_bookmarks_rec_view);
        waitFor(() -> again.getAdapter() != null && CommentsTest.rows(again) == 2);
        ImageView avatar = row(again, "Вера Лосева").findViewById(R.id.list_item_executor_bookmarks_img);
        waitFor(() -> avatar.getDrawable() != null);
        // A width of 80 shows the new row got the second user's picture, not the first user's 40
        // px picture.
        assertEquals(80, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void urgentMarkStaysOnTheUrgentWorkWhileScrolling() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        ReplacementServer.User me = server.addUser("me" + tag + "@example.org", "secret1", "Гоша", "Усов");
        ReplacementServer.User owner = server.addUser("owner" + tag + "@example.org", "secret1", "Дина", "Жукова");
        ReplacementServer.Work urgent = server.addWork(owner, "Вывезти мебель", "1", "1");
        // Only this work is marked urgent with quickly set to 2, and it is bookmarked first, so it
        // is the one at the top of the list.
        urgent.set("quickly", "2");
        server.bookmarkWork(me, urgent);
        for (int i = 0; i < 20; i++) {
            server.bookmarkWork(me, server.addWork(owner, "Покрасить забор " + i, "1", "1"));
        }
        signIn(me);
        RecyclerView works = tab(start(MyBookmarksActivity.class), WorkBookmarksFragment.class, R.id.fragment_work_bookmarks_rec_view);
        // 21 bookmarks in all: the urgent work and the 20 fence works.
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 21);
        // Called for its effect on the list; the row count it returns is not used.
        CommentsTest.rows(works);
        assertTrue(screenText(works.getChildAt(0)).contains("Срочно"));
        for (int i = 0; i < 5; i++) {
            // Scrolling five row heights moves the urgent work's row out of view. The rows that
            // come into view belong to fence works, which must not show the urgent mark.
            works.scrollBy(0, works.getChildAt(0).getHeight());
        }
        assertFalse(screenText(works).contains("Вывезти мебель"));
        assertFalse(screenText(works).contains("Срочно"));
    }

    /**
     * Builds a square PNG of size×size pixels for the server to serve as an avatar.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void toggle(Activity screen, int button, String toast) throws Exception {
        // Clearing the toasts first means waitForToast cannot match a toast left by an earlier
        // press with the same text.
        ShadowToast.reset();
        click(screen, button);
        waitForToast(toast);
    }

    /** Opens the bookmarks screen, waits for the tab to hold that many rows and gives their texts. */
    private static String bookmarks(Class<? extends Fragment> type, int listId, int rows) throws Exception {
        RecyclerView list = tab(start(MyBookmarksActivity.class), type, listId);
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == rows);
        return screenText(list);
    }

    /**
     * Throws an AssertionError naming the fragment type when no tab of that class is attached to
     * the activity.
     */
    private static RecyclerView tab(MyBookmarksActivity activity, Class<? extends Fragment> type, int listId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(listId);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }
}
