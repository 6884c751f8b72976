/*
 * Tests the chat with the developer. A developer reply shows without the options control, while
 * the user's own messages show it and can be edited or deleted from the owner popup. Sends made
 * before the chat loads, and sends that fail, are covered too. Setup signs in a fresh user, stored
 * feedback records are read under the server's monitor, and row counting and menu picks reuse the
 * CommentsTest helpers.
 */
package com.syvedor.android.syvedor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Before;
import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 28: the chat with the developer. */
public class DeveloperChatTest extends AppTestBase {

    private ReplacementServer.User user;

    @Before
    public void signedIn() {
        // nanoTime keeps the email unique on the shared static server.
        user = server.addUser("dev" + System.nanoTime() + "@example.org", "secret1", "Антон", "Зуев");
        signIn(user);
    }

    @Test
    public void developerReplyShowsAsTheirsAndSentMessageAsOwn() throws Exception {
        server.addDeveloperReply(user, "Здравствуйте! Чем помочь?");
        DeveloperChatActivity chat = start(DeveloperChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 1);
        assertTrue(screenText(list).contains("Здравствуйте! Чем помочь?"));
        // The reply's row has its options control GONE; the user's own message at position 1 must
        // have it VISIBLE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.chat_options).getVisibility());

        send(chat, list, "Не приходят уведомления", 2);
        synchronized (server) {
            ReplacementServer.Rec sent = server.feedback.get(server.feedback.size() - 1);
            assertEquals("Не приходят уведомления", sent.s("message"));
            assertEquals(user.id(), sent.s("id_users"));
            // A user's message is stored with thread equal to the user's own id.
            assertEquals(user.id(), sent.s("thread"));
        }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_options).getVisibility());
    }

    @Test
    public void ownMessageIsEditedThenDeleted() throws Exception {
        DeveloperChatActivity chat = start(DeveloperChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        send(chat, list, "Опечатка", 1);
        ReplacementServer.Rec mine;
        synchronized (server) {
            mine = server.feedback.get(server.feedback.size() - 1);
        }

        // Choosing edit from the owner popup loads the message back into the input. Sending then
        // changes the text of the same server record, so the wait polls the Rec captured earlier
        // instead of looking for a new one.
        CommentsTest.chooseFromRowMenu(list, 0, "popupOwner", R.id.edit_private_comment);
        TextView input = chat.findViewById(R.id.chat_enter_text);
        assertEquals("Опечатка", input.getText().toString());
        input.setText("Исправлено");
        click(chat, R.id.chat_enter_button);
        waitFor(() -> {
            synchronized (server) {
                return mine.s("message").equals("Исправлено");
            }
        });

        // Delete must remove that record from the server and leave the chat list with no items.
        CommentsTest.chooseFromRowMenu(list, 0, "popupOwner", R.id.delete_private_comment);
        waitFor(() -> {
            synchronized (server) {
                return !server.feedback.contains(mine);
            }
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void messageSentBeforeTheChatHasLoadedIsStoredAndShown() throws Exception {
        DeveloperChatActivity chat;
        // The screen start and the send both run while the test holds the server's monitor. The
        // wait then needs one row showing the text, and the newest feedback record must hold it.
        synchronized (server) {
            chat = start(DeveloperChatActivity.class);
            ((TextView) chat.findViewById(R.id.chat_enter_text)).setText("Не открывается карта");
            click(chat, R.id.chat_enter_button);
        }
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 1 && screenText(list).contains("Не открывается карта"));
        synchronized (server) {
            assertEquals("Не открывается карта", server.feedback.get(server.feedback.size() - 1).s("message"));
        }
    }

    @Test
    public void messageThatCouldNotBeSentIsKeptWithANote() throws Exception {
        DeveloperChatActivity chat = start(DeveloperChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The address is changed only after the chat has loaded, so only the send fails. The toast
        // must appear, and the typed text must stay in the input.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        TextView input = chat.findViewById(R.id.chat_enter_text);
        input.setText("Нет связи");
        click(chat, R.id.chat_enter_button);
        waitForToast("Не удалось отправить сообщение");
        assertEquals("Нет связи", input.getText().toString());
    }

    private static void send(DeveloperChatActivity chat, RecyclerView list, String text, int rowsAfter) throws Exception {
        // The adapter from before the send is kept so the wait can require a new one afterwards.
        // The wait also needs exactly rowsAfter laid-out rows with the text on screen; for
        // example, a reply plus one sent message gives 2.
        RecyclerView.Adapter before = list.getAdapter();
        ((TextView) chat.findViewById(R.id.chat_enter_text)).setText(text);
        click(chat, R.id.chat_enter_button);
        waitFor(() -> list.getAdapter() != before && CommentsTest.rows(list) == rowsAfter && screenText(list).contains(text));
    }
}
