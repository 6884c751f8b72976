/*
 * Shows a chat between the signed-in user and the developers, backed by a remote feedback API
 * reached with OkHttp form posts. On creation the user id comes from shared preferences, and
 * SetPrivateChat loads the whole thread. Sending appends the message locally, then
 * UpdatePrivateChat posts it and reloads the thread. Edits and deletions change the local list
 * first and then update the server on a plain background thread. The adapter, the holders and the
 * send button share the fields mComments, buttonOption and commentPostion: a holder's popup menu
 * sets the position and switches the button to edit mode, and the next tap consumes both.
 */
package com.syvedor.android.syvedor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.MainActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.CountingRequestBody;
import com.syvedor.android.syvedor.noDisplayMethods.Dialog;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperChatFragment extends Fragment {

    private static final String TAG = "DeveloperChatFragment";

    private View mProgressView;
    private RecyclerView mRecyclerView;
    private EditText mText;
    private ImageView mSendButton;
    private String userID;
    private String userStatus;
    /**
     * Holds the rows shown by the adapter. It is never assigned directly, only by each ChatAdapter
     * constructor, so it always refers to the list of the most recently built adapter.
     */
    private List<Dialog> mComments;
    /**
     * Index of the row whose options were last opened. It is written by ChatHolder.onClick and
     * read when the send button saves an edit.
     */
    private int commentPostion;
    /**
     * Built at construction so that mComments is an empty, non-null list before the first load
     * finishes. Both loaders later replace the adapter and the list.
     */
    private ChatAdapter chatAdapter = new ChatAdapter(new ArrayList<Dialog>());
    //true: send a new comment, false: save the edited comment
    private boolean buttonOption = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its list, edit mode and position, when the activity is
        // recreated. onCreateView still runs again and rebinds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_developer_chat, container, false);

        try {
            SharedPreferences personalInfo =
                    getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);

            // Either value is null when the preference is missing. bindComments calls equals on
            // userID, so a stored id is required before any row is bound.
            userID = personalInfo.getString("userId", null);
            userStatus = personalInfo.getString("userStatus", null);

            mProgressView = v.findViewById(R.id.chat_progress);
            mRecyclerView = v.findViewById(R.id.chat_recycler_view);
            mText = v.findViewById(R.id.chat_enter_text);
            mText.setLongClickable(false);
            mSendButton = v.findViewById(R.id.chat_enter_button);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("SEND COMMENT", "DONE");
                    String message = mText.getText().toString();
                    // Empty input is ignored in both modes, so an edit can never blank a comment.
                    if (!TextUtils.isEmpty(message)) {
                        if (buttonOption == true) {
                            // Send mode shows the message at once as the user's own bubble, before
                            // the server has answered. The reload in UpdatePrivateChat then
                            // replaces the whole list with the server's rows.
                            Dialog dialog = new Dialog();
                            dialog.setMessage(message);
                            dialog.setMessageUserId(userID);
                            mComments.add(dialog);
                            chatAdapter.notifyDataSetChanged();
                            new UpdatePrivateChat().execute(message);
                            mText.setText("");
                            // The list stays hidden until UpdatePrivateChat.onPostExecute calls
                            // showProgress(false).
                            showProgress(true);
                        } else {
                            Log.d("EDIT COMMENT", "DONE");
                            // In edit mode, commentPostion was set by the popup menu that enabled
                            // this mode. The row is changed in memory and the mode is reset before
                            // the server is told, and no reload follows.
                            String newMessage = mText.getText().toString();
                            Dialog newDialog = mComments.get(commentPostion);
                            newDialog.setMessage(newMessage);
                            chatAdapter.notifyDataSetChanged();
                            buttonOption = true;
                            mText.setText("");

                            String commentID = newDialog.getMessageId();
                            // The id is the one parsed from the server's reply when the thread was
                            // loaded.
                            editCommentInDB(commentID, newMessage);
                        }
                    }
                }
            });

            // This is the initial load. SetPrivateChat shows a ProgressDialog until the thread
            // arrives.
            new SetPrivateChat().execute(userID);
        } catch (Exception e) {
            // Any exception during setup sends the user to MainActivity, but the inflated view is
            // still returned.
            startActivity(new Intent(getActivity(), MainActivity.class));
        }

        return v;
    }

    /**
     * Posts one message to the insert endpoint and blocks until the reply arrives, so it must run
     * off the main thread, as it does from UpdatePrivateChat.doInBackground. The reply is not
     * inspected: any response counts as success, and only an IOException returns false, which the
     * caller uses to restore the text.
     */
    private boolean sendDialogToBase(String userID, String message) {
        try {
            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startSendingComments");
            RequestBody formBodyUser = new FormBody.Builder()
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("id_users", userID)
                    .add("message", message)
                    .add("version", "3.0")
                    .build();
            RequestBody formBody = new CountingRequestBody(formBodyUser, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            });

            Request requestUsers = new Request.Builder()
                    .url(SyvedorConst.url("https://backend.example/api_2/feedback/insert_feedback.php"))
                    .post(formBody)
                    .build();

            Response responseUsers = client.newCall(requestUsers).execute();
            // Closing releases the connection, because the body is never read.
            responseUsers.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //remove comment from adapter and list
    private void removeComment(int itemPosition) {
        // itemPosition must be a valid index or remove throws. The list shrinks first so that the
        // adapter's count already matches when it is notified, and the range refresh renumbers the
        // rows that follow.
        mComments.remove(itemPosition);
        chatAdapter.notifyItemRemoved(itemPosition);
        chatAdapter.notifyDataSetChanged();
        chatAdapter.notifyItemRangeChanged(itemPosition, mComments.size());
    }

    //remove comment from database
    private void removeCommentFromDB(final String commentID) {
        // Runs fire-and-forget on its own thread. The row is already gone locally, and an
        // IOException is only printed, so the list is not restored if the server call fails.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Log.d("OKHTTP3", "startDeleteComment");
                    RequestBody formBodyUser = new FormBody.Builder()
                            .add("id", commentID)
                            .add("token", SyvedorShareds.getUserToken(getActivity()))
                            .add("id_users", SyvedorShareds.getUserId(getActivity()))
                            .add("version", "3.0")
                            .build();
                    RequestBody formBody = new CountingRequestBody(formBodyUser, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });

                    Request requestUsers = new Request.Builder()
                            .url(SyvedorConst.url("https://backend.example/api_2/feedback/delete_feedback.php"))
                            .post(formBody)
                            .build();

                    Response responseUsers = client.newCall(requestUsers).execute();
                    Log.d("OKHTTP3", "Delete get DONE");
                    responseUsers.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //edit comment message in database
    private void editCommentInDB(final String commentID, final String message) {
        // Follows the same pattern as removal: it sends the id with the new text, and on failure
        // the already edited local row stays as it is.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Log.d("OKHTTP3", "startUpdateComment");
                    RequestBody formBodyUser = new FormBody.Builder()
                            .add("id", commentID)
                            .add("message", message)
                            .add("token", SyvedorShareds.getUserToken(getActivity()))
                            .add("id_users", SyvedorShareds.getUserId(getActivity()))
                            .add("version", "3.0")
                            .build();
                    RequestBody formBody = new CountingRequestBody(formBodyUser, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });

                    Request requestUsers = new Request.Builder()
                            .url(SyvedorConst.url("https://backend.example/api_2/feedback/update_feedback.php"))
                            .post(formBody)
                            .build();

                    Response responseUsers = client.newCall(requestUsers).execute();
                    Log.d("OKHTTP3", "UPDATE get DONE");
                    responseUsers.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Swaps the list and the progress view. From API 13, each view gets its final visibility at
     * once plus an alpha fade of the system short duration, and the end listener applies the same
     * visibility again once the fade ends. Older versions only toggle visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            mRecyclerView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Row view for one message. Each holder builds its popup menus and date formatters once, so
     * binding a recycled row does not create them again.
     */
    private class ChatHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView commentText;
        private TextView options;
        private ImageView avatar;
        private TextView nickName;
        private TextView commentDate;
        private View mContainer;
        private Dialog mComment;
        private PopupMenu popupOwner;
        private PopupMenu popupWorker;

        private DateFormat df;
        private DateFormat df1;
        private Date mDate;

        public ChatHolder(View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.chat_comment);
            options = itemView.findViewById(R.id.chat_options);
            commentDate = itemView.findViewById(R.id.comment_date);

            popupOwner = new android.support.v7.widget.PopupMenu(getActivity(), options);
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.private_comment_item, popupOwner.getMenu());

            popupWorker = new android.support.v7.widget.PopupMenu(getActivity(), options);
            MenuInflater inflaterWorker = getActivity().getMenuInflater();
            inflaterWorker.inflate(R.menu.private_comment_item_second, popupWorker.getMenu());

            // df1 writes the shown form: day, full month name in the default locale, then hours
            // and minutes. df reads the server's timestamp pattern.
            df1 = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Serves as the fallback when a timestamp fails to parse: it holds the last date this
            // holder parsed, or the holder's creation time.
            mDate = new Date();

            options.setOnClickListener(this);
            itemView.setClickable(true);
        }

        //called from the adapter's onBindViewHolder
        public void bindComments(Dialog dialog) {
            mComment = dialog;

            // Own messages go right with the options label shown, and other messages go left with
            // it hidden. Holders are recycled, so each branch adds one alignment rule and removes
            // the opposite one; without the removal, a reused row could keep both. removeRule
            // needs API 17, which is why onBindViewHolder checks that level.
            if (userID.equals(mComment.getMessageUserId())) {
                Log.e("userId", mComment.getMessageUserId());
                Log.e("message", mComment.getMessage());
                commentText.setBackgroundResource(R.drawable.comment_background);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                commentText.setLayoutParams(params);
                options.setVisibility(View.VISIBLE);
            } else {
                commentText.setBackgroundResource(R.drawable.comment_background_second);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                commentText.setLayoutParams(params);
                options.setVisibility(View.GONE);

            }

            //comment date process
            commentText.setText(mComment.getMessage());
            if (mComment.getDate() != null) {
                try {
                    Log.e("dateBefore", mComment.getDate());
                    // On a ParseException, mDate keeps its previous value, and that value is
                    // formatted below.
                    mDate = df.parse(mComment.getDate());
                    Log.e("dateProcess", String.valueOf(mDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String date1 = df1.format(mDate);
                Log.e(TAG, date1);
                commentDate.setText(date1);
            } else {
                // Clears the date so a recycled row does not keep another message's date.
                commentDate.setText("");
            }

        }

        @Override
        public void onClick(View v) {
            // Stored in the fragment so the send button's edit path knows which row to change. It
            // stays set until the next options click.
            commentPostion = getLayoutPosition();
            // Only the author's own messages open a menu, matching the hidden label for other
            // messages. The listener is set again on each click so that it uses this holder's
            // current mComment.
            if (mComment.getMessageUserId().equals(userID)) {
                popupOwner.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_private_comment:
                                // Removes the row from the list first and then from the server.
                                // The id is read from mComment, which this holder still references
                                // after the removal.
                                removeComment(commentPostion);
                                removeCommentFromDB(mComment.getMessageId());
                                break;
                            case R.id.edit_private_comment:
                                // Copies the text into the input and switches the send button to
                                // save mode. Nothing changes until the send button is tapped.
                                String newText = mComment.getMessage();
                                mText.setText(newText);
                                mText.requestFocus();
                                buttonOption = false;
                                break;
                        }
                        return false;
                    }
                });
                popupOwner.show();
            }
        }
    }

    /**
     * The constructor rebinds the fragment's mComments instead of keeping its own list, so
     * getItemCount, onBindViewHolder and the click handlers all read the same list.
     */
    private class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {

        public ChatAdapter(List<Dialog> comments) {
            mComments = comments;
        }

        @Override
        public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ChatHolder(layoutInflater.inflate(R.layout.list_item_developer_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(ChatHolder holder, int position) {
            Dialog dialog = mComments.get(position);
            // Below API 17, binding is skipped because bindComments relies on
            // RelativeLayout.LayoutParams.removeRule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                holder.bindComments(dialog);
        }

        @Override
        public int getItemCount() {
            return mComments.size();
        }
    }

    /**
     * Runs after a send: it posts the message, then fetches the whole thread again and replaces
     * the list, so the optimistic local row is swapped for the server's rows.
     */
    private class UpdatePrivateChat extends AsyncTask<String, Void, List<Dialog>> {
        private String unsent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Dialog> doInBackground(String... params) {
            String message = params[0];

            // The fetch runs even when the post failed. The text is kept in unsent for
            // onPostExecute.
            if (!sendDialogToBase(userID, message)) {
                unsent = message;
            }

            List<Dialog> dialogs = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingComments");
                RequestBody formBodyUser = new FormBody.Builder()
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("id_users", userID)
                        .build();
                RequestBody formBody = new CountingRequestBody(formBodyUser, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                    }
                });

                Request requestUsers = new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/feedback/get_all_feedback.php"))
                        .post(formBody)
                        .build();

                Response responseUsers = client.newCall(requestUsers).execute();
                // The reply must be a JSON array. Otherwise a JSONException skips the loop and an
                // empty list is returned.
                JSONArray jsonArray = new JSONArray(responseUsers.body().string());
                Log.d("OKHTTP3", "Comment get DONE");
                Log.d("data", String.valueOf(jsonArray));
                responseUsers.close();

                // Each object needs message, id, date_ins and id_users. A missing key throws, but
                // the rows built before it are still returned: if the third of five objects lacks
                // id, the list holds the first two.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    String textComment = currentObject.getString("message");
                    String idMessage = currentObject.getString("id");
                    String date = currentObject.getString("date_ins");
                    String idUsers = currentObject.getString("id_users");
                    Log.e("date_ins", date);
                    Dialog dialog = new Dialog();
                    dialog.setMessageUserId(idUsers);
                    dialog.setMessage(textComment);
                    dialog.setDate(date);
                    dialog.setMessageId(idMessage);
                    dialogs.add(dialog);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return dialogs;
        }

        @Override
        protected void onPostExecute(List<Dialog> dialogList) {
            // Replacing the adapter also replaces mComments with dialogList, so later sends and
            // edits work on the downloaded rows.
            chatAdapter = new ChatAdapter(dialogList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(chatAdapter);
            // Scrolls toward the end of the list after each send.
            mRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount());

            showProgress(false);
            // A failed post puts the text back into the input and shows a short toast saying the
            // message was not sent.
            if (unsent != null) {
                mText.setText(unsent);
                Toast.makeText(getActivity(), "Не удалось отправить сообщение", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Initial load for the thread of the given user id. A ProgressDialog appears in onPreExecute
     * and is dismissed once the adapter is set.
     */
    private class SetPrivateChat extends AsyncTask<String, Void, List<Dialog>> {
        private String executorId;
        private String name;
        private Bitmap avatar;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected List<Dialog> doInBackground(String... params) {
            // params[0] is the userID passed from onCreateView. It is sent as id_users along with
            // the stored token.
            String ID = params[0];

            List<Dialog> dialogs = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingComments");
                RequestBody formBodyUser = new FormBody.Builder()
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("id_users", ID)
                        .add("version", "3.0")
                        .build();
                RequestBody formBody = new CountingRequestBody(formBodyUser, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                    }
                });

                Request requestUsers = new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/feedback/get_all_feedback.php"))
                        .post(formBody)
                        .build();

                Response responseUsers = client.newCall(requestUsers).execute();
                // The body is read into a string first so it can be logged before parsing. Parsing
                // follows the same rules as in UpdatePrivateChat, including keeping the rows built
                // before a failure.
                String responseString = responseUsers.body().string();
                Log.e("DeveloperChatFragment", responseString);
                JSONArray jsonArray = new JSONArray(responseString);
                Log.d("OKHTTP3", "Comment get DONE");
                Log.d("data", String.valueOf(jsonArray));
                responseUsers.close();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    String textComment = currentObject.getString("message");
                    String idMessage = currentObject.getString("id");
                    String date = currentObject.getString("date_ins");
                    String idUsers = currentObject.getString("id_users");
                    Log.e("date_ins", date);
                    Dialog dialog = new Dialog();
                    dialog.setMessageUserId(idUsers);
                    dialog.setMessage(textComment);
                    dialog.setDate(date);
                    dialog.setMessageId(idMessage);
                    dialogs.add(dialog);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return dialogs;
        }

        @Override
        protected void onPostExecute(List<Dialog> dialogList) {
            // Performs the same replacement as after a send, but without scrolling, so the list
            // starts at its first row.
            chatAdapter = new ChatAdapter(dialogList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(chatAdapter);
            // Dismissed even when the load failed, in which case an empty list is shown.
            progressDialog.dismiss();
        }
    }
}
