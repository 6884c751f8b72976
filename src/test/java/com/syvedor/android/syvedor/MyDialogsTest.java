/*
 * Sets up two users who are each the chosen executor on the other's work, with messages in both
 * chats. The dialogs screen must then show one row per chat, newest first, with each chat's
 * message count. The new-message mark must appear only where the last message came from the other
 * user. Tapping a row opens a private chat titled with that work's name.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: the list of the user's work chats. */
public class MyDialogsTest extends AppTestBase {

    @Test
    public void oneRowPerChatWithCountAndNewMarkAndRowOpensTheChat() throws Exception {
        // The nanoTime tag makes both emails unique, so these users cannot collide with accounts
        // already on the server.
        String tag = String.valueOf(System.nanoTime());
        ReplacementServer.User me = server.addUser("me" + tag + "@example.org", "secret1", "Ирина", "Орлова");
        ReplacementServer.User other = server.addUser("other" + tag + "@example.org", "secret1", "Евгений", "Белов");
        ReplacementServer.Work mine = server.addWork(me, "Собрать шкаф", "1", "2");
        server.chooseExecutor(mine, other);
        server.addMessage(me, mine, "Когда сможете?");
        server.addMessage(other, mine, "Завтра утром");
        ReplacementServer.Work theirs = server.addWork(other, "Выгулять собаку", "1", "4");
        server.chooseExecutor(theirs, me);
        server.addMessage(other, theirs, "Поводок у двери");
        server.addMessage(me, theirs, "Понятно");
        server.addMessage(me, theirs, "Выхожу");
        signIn(me);

        MyDialogsActivity activity = start(MyDialogsActivity.class);
        RecyclerView list = activity.findViewById(R.id.fragment_my_dialogs_rec_view);
        // Two bound rows means one per work chat.
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 2);
        String newest = screenText(list.getChildAt(0));
        String older = screenText(list.getChildAt(1));
        assertTrue(newest.contains("Выгулять собаку"));
        // The chat on the other user's work holds three messages and the chat on mine holds two.
        assertEquals("3", count(list.getChildAt(0)));
        // The last message in this chat was sent by the signed-in user, so it carries no
        // new-message mark.
        assertFalse(newest.contains("У вас новое сообщение!"));
        assertTrue(older.contains("Собрать шкаф"));
        assertEquals("2", count(list.getChildAt(1)));
        // Here the last message came from the other user, so the mark is shown.
        assertTrue(older.contains("У вас новое сообщение!"));

        list.getChildAt(1).performClick();
        Intent chat = nextStarted(activity);
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        PrivateChatActivity chatScreen = start(PrivateChatActivity.class, chat);
        assertEquals("Собрать шкаф", chatScreen.getSupportActionBar().getTitle());
    }

    private static String count(View row) {
        // Reads the count from the row's message-count view.
        return ((TextView) row.findViewById(R.id.list_item_messages_count)).getText().toString();
    }
}
