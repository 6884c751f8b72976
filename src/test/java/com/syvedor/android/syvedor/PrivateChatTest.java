/*
 * Tests the private chat between a work's customer and its chosen executor. chosenExecutor creates
 * fresh users, a work and the executor choice before every test. Each test signs in as one side,
 * opens the chat through open(), and polls with waitFor until the list's adapter holds the
 * expected rows, because loading and sending finish asynchronously. Reads of ReplacementServer
 * records and lists happen inside synchronized (server). Two tests point SERVER_PROPERTY at an
 * unreachable port to see how the chat behaves when it cannot load or send.
 */
package com.syvedor.android.syvedor;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Before;
import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: the chat of a work's customer and chosen executor. */
public class PrivateChatTest extends AppTestBase {

    private ReplacementServer.User customer, executor;
    private ReplacementServer.Work work;

    @Before
    public void chosenExecutor() {
        // The nanoTime tag gives each test run its own pair of emails.
        String tag = String.valueOf(System.nanoTime());
        customer = server.addUser("customer" + tag + "@example.org", "secret1", "Ольга", "Ким");
        executor = server.addUser("executor" + tag + "@example.org", "secret1", "Евгений", "Белов");
        work = server.addWork(customer, "Переклеить обои", "1", "2");
        server.chooseExecutor(work, executor);
    }

    @Test
    public void customerSeesTheExecutorReadsAndSendsAMessage() throws Exception {
        // This message is written by the executor, so opening the chat as the customer should mark
        // it viewed on the customer's side.
        ReplacementServer.Rec first = server.addMessage(executor, work, "Когда начинать?");
        signIn(customer);
        PrivateChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.fragment_private_chat_recycler_view);
        // rows comes from CommentsTest; exactly one row means the single stored message has
        // loaded.
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 1);
        assertEquals("Евгений", ((TextView) chat.findViewById(R.id.private_chat_user_name)).getText().toString());
        assertEquals("Исполнитель", ((TextView) chat.findViewById(R.id.fragment_private_chat_work_title)).getText().toString());
        assertTrue(((ImageView) chat.findViewById(R.id.private_chat_image_view)).getDrawable() instanceof BitmapDrawable);
        assertTrue(screenText(list).contains("Когда начинать?"));
        synchronized (server) {
            // Opening the chat as customer must have set viewed_customer on the executor's message
            // to "2".
            assertEquals("2", first.s("viewed_customer"));
        }
        // The partner's avatar opens that user's profile, which must load the executor's full
        // name.
        click(chat, R.id.private_chat_image_view);
        ProfileActivity profile = start(ProfileActivity.class, nextStarted(chat));
        TextView name = profile.findViewById(R.id.profile_name);
        waitFor(() -> name.getText().toString().equals("Евгений Белов"));

        // The current adapter is kept: a finished send is detected when the list gets a different
        // adapter that holds two items.
        RecyclerView.Adapter before = list.getAdapter();
        ((TextView) chat.findViewById(R.id.fragment_private_chat_enter_text)).setText("Завтра в девять");
        click(chat, R.id.fragment_private_chat_enter_button);
        waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 2);
        synchronized (server) {
            ReplacementServer.Rec sent = server.messages.get(server.messages.size() - 1);
            assertEquals("Завтра в девять", sent.s("message"));
            assertEquals(customer.id(), sent.s("id_users"));
            // The customer's fresh message keeps viewed_executor at "1". The send must also create
            // a dialogs event addressed to the executor with the same text.
            assertEquals("1", sent.s("viewed_executor"));
            assertTrue(server.events.stream().anyMatch(e -> e.s("stream").equals("dialogs")
                    && e.s("user").equals(executor.id()) && e.s("message").equals("Завтра в девять")));
        }
    }

    @Test
    public void executorReadsEditsAndDeletesOwnAndReportsTheCustomers() throws Exception {
        // Two messages come from the executor and one from the customer. The menu steps below
        // expect list rows 0, 1 and 2 to follow this insertion order.
        ReplacementServer.Rec mine = server.addMessage(executor, work, "Моё");
        ReplacementServer.Rec doomed = server.addMessage(executor, work, "Лишнее");
        ReplacementServer.Rec rude = server.addMessage(customer, work, "Грубость");
        signIn(executor);
        PrivateChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.fragment_private_chat_recycler_view);
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 3);
        assertEquals("Заказчик", ((TextView) chat.findViewById(R.id.fragment_private_chat_work_title)).getText().toString());
        synchronized (server) {
            assertEquals("2", rude.s("viewed_executor"));
        }

        // Row 0 is the executor's own message, so its menu is the owner popup. Choosing edit puts
        // its text into the input, and sending rewrites the same server record.
        CommentsTest.chooseFromRowMenu(list, 0, "popupOwner", R.id.edit_private_comment);
        TextView input = chat.findViewById(R.id.fragment_private_chat_enter_text);
        assertEquals("Моё", input.getText().toString());
        input.setText("Моё, исправленное");
        click(chat, R.id.fragment_private_chat_enter_button);
        waitFor(() -> {
            synchronized (server) {
                return mine.s("message").equals("Моё, исправленное");
            }
        });

        // Row 2 is the customer's message, opened with the worker popup. Reporting it must store a
        // report carrying that message's id_dialogs, and the next check expects that report's
        // id_users to be the customer's id.
        CommentsTest.chooseFromRowMenu(list, 2, "popupWorker", R.id.report_private_commnet);
        waitFor(() -> {
            synchronized (server) {
                return !server.reports.isEmpty() && server.reports.get(server.reports.size() - 1).s("id_dialogs").equals(rude.s("id_dialogs"));
            }
        });
        synchronized (server) {
            assertEquals(customer.id(), server.reports.get(server.reports.size() - 1).s("id_users"));
        }

        // Row 1 is the executor's second message; deleting it removes that exact record from
        // server.messages and leaves two rows in the list.
        CommentsTest.chooseFromRowMenu(list, 1, "popupOwner", R.id.delete_private_comment);
        waitFor(() -> {
            synchronized (server) {
                return !server.messages.contains(doomed);
            }
        });
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void messageSentBeforeTheChatHasLoadedIsStoredAndShown() throws Exception {
        signIn(customer);
        PrivateChatActivity chat;
        // The chat is opened and the message sent while this thread holds the server's monitor.
        // The test then expects the message to be stored and shown once loading completes.
        synchronized (server) {
            chat = open();
            ((TextView) chat.findViewById(R.id.fragment_private_chat_enter_text)).setText("Вы на месте?");
            click(chat, R.id.fragment_private_chat_enter_button);
        }
        RecyclerView list = chat.findViewById(R.id.fragment_private_chat_recycler_view);
        waitFor(() -> list.getAdapter() != null && CommentsTest.rows(list) == 1 && screenText(list).contains("Вы на месте?"));
        synchronized (server) {
            assertEquals("Вы на месте?", server.messages.get(server.messages.size() - 1).s("message"));
        }
    }

    @Test
    public void messageAfterTheChatFailedToLoadIsKeptWithANote() throws Exception {
        signIn(customer);
        // Port 1 on localhost refuses connections, so the chat's first load fails. The adapter is
        // still set, which the next wait relies on.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        PrivateChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.fragment_private_chat_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The real address is restored before sending, yet the send must still report failure with
        // a toast and leave the typed text in the input.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, server.address());
        TextView input = chat.findViewById(R.id.fragment_private_chat_enter_text);
        input.setText("Я снова в сети");
        click(chat, R.id.fragment_private_chat_enter_button);
        waitForToast("Не удалось отправить сообщение");
        assertEquals("Я снова в сети", input.getText().toString());
    }

    /**
     * Every test opens the chat of the shared work, passing its id and title through the
     * activity's own intent factory.
     */
    private PrivateChatActivity open() {
        return start(PrivateChatActivity.class, PrivateChatActivity.newIntent(context(), work.id(), work.s("title")));
    }
}
