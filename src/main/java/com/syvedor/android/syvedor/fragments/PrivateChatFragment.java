/*
 * Shows the message thread of one work item between the current user and the other party. It lets
 * the user send, edit, delete and report messages, and marks the last incoming message as viewed.
 * onCreateView reads the user id from preferences and the work id from the arguments, wires the
 * send button, avatar and pull-to-refresh, then starts SetPrivateChat. That task loads the thread
 * plus the customer and executor ids that sending needs. Each send or refresh runs
 * UpdatePrivateChat, which may post a new message, then reloads the whole thread and replaces the
 * adapter. The shared mComments list always belongs to the newest DialogAdapter because the
 * adapter constructor assigns it, while buttonOption and commentPostion carry edit state from a
 * row's popup to the send button.
 */
package com.syvedor.android.syvedor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.BaseFetchr;
import com.syvedor.android.syvedor.noDisplayMethods.CountingRequestBody;
import com.syvedor.android.syvedor.noDisplayMethods.Dialog;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.hdodenhof.circleimageview.CircleImageView;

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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatFragment extends Fragment {
    private static final String TAG = "PrivateChatFragment";
    /**
     * Argument key under which newIntance stores the work id and onCreateView reads it back with a
     * String cast.
     */
    private static final String ARG_WORK_ID_PRIVATE_CHAT = "work_id_private_chat";

    private SwipyRefreshLayout mSwipeRefresh;
    private EditText mText;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager llm;
    /**
     * Built when the fragment is constructed, so its constructor already points mComments at an
     * empty list. This placeholder is not attached to mRecyclerView until a load task finishes and
     * replaces it.
     */
    private DialogAdapter dialogAdapter = new DialogAdapter(new ArrayList<Dialog>());
    /**
     * Owned by whichever DialogAdapter was constructed last. Send, edit and remove change it in
     * place and then notify dialogAdapter.
     */
    private List<Dialog> mComments;
    /**
     * When true, the send button posts a new message. When false (set by the Edit popup item), the
     * next press saves the input as the new text of the row at commentPostion.
     */
    private boolean buttonOption = true;
    /**
     * Position of the row whose options view was tapped last. Both the Delete item and the edit
     * branch of the send button read it.
     */
    private int commentPostion;
    private CircleImageView mChatImage;
    private TextView mChatName;
    private ImageView mSendButton;
    private String userID;
    private String workId;
    /**
     * Id of the first sender in the loaded thread who is not the current user, opened as a profile
     * when the avatar is tapped. It stays null if every message is the user's own.
     */
    private String mChatImageId;
    /**
     * Both this and mExecutorId are set by the work-info request in SetPrivateChat;
     * sendDialogToBase refuses to send while either is null.
     */
    private String mCustomerId;
    private String mExecutorId;
    private TextView mWorkTitle;
    private View mProgressView;
    /**
     * True while a pull-to-refresh load runs, so UpdatePrivateChat stops the swipe indicator
     * instead of hiding the full-screen progress view.
     */
    private boolean isSwipe = false;

    /**
     * The work id travels in the arguments bundle, so a recreated fragment still finds it.
     */
    public static PrivateChatFragment newIntance(String workId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORK_ID_PRIVATE_CHAT, workId);
        PrivateChatFragment fragment = new PrivateChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes. The view is still
        // rebuilt, and each onCreateView starts a fresh load.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inFlater, ViewGroup container, Bundle savedInstanceState) {
        View view = inFlater.inflate(R.layout.fragment_private_chat, container, false);
        // Any failure during setup is printed, and the partly wired view is returned anyway.
        try {

            // This user id decides message alignment, which popup menu opens and whose avatar is
            // shown; it is null if the key is absent.
            SharedPreferences settings = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            userID = settings.getString("userId", null);
            workId = (String) getArguments().getSerializable(ARG_WORK_ID_PRIVATE_CHAT);
            Log.e(TAG, "get dialog id" + workId);
            mProgressView = view.findViewById(R.id.private_chat_progress);
            mSwipeRefresh = (SwipyRefreshLayout)view.findViewById(R.id.swipe_layout_private_chat);
            mRecyclerView = (RecyclerView)view.findViewById(R.id.fragment_private_chat_recycler_view);
            mWorkTitle = (TextView) view.findViewById(R.id.fragment_private_chat_work_title);
            mText = (EditText)view.findViewById(R.id.fragment_private_chat_enter_text);
            mText.setLongClickable(false);
            mSendButton = (ImageView) view.findViewById(R.id.fragment_private_chat_enter_button);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In send mode an empty input is ignored. The new row has no date and no id,
                    // so DialogHolder shows the just-now label for it until the reload replaces
                    // it.
                    String textComment = mText.getText().toString();
                    if (buttonOption && !TextUtils.isEmpty(textComment)) {
                        Dialog dialog = new Dialog();
                        dialog.setMessage(textComment);
                        dialog.setMessageUserId(userID);
                        // The message is added locally first, so it appears at once, before the
                        // server has it.
                        mComments.add(dialog);
                        dialogAdapter.notifyDataSetChanged();
                        // Parameters for UpdatePrivateChat: the work id, then the message to post
                        // before reloading.
                        String[] comments = {workId, textComment};
                        mText.setText("");
                        // A pull-to-refresh already shows its own indicator, so the full-screen
                        // progress view is shown only for a send outside a swipe.
                        if(!isSwipe){
                            showProgress(true);
                        }
                        new UpdatePrivateChat().execute(comments);
                    } else if (!buttonOption) {
//                        Update comment
                        Log.d("EDIT COMMENT", "DONE");
                        // In edit mode the input replaces the text of the row at commentPostion
                        // locally, the button returns to send mode, and the server update runs on
                        // its own thread.
                        String message = mText.getText().toString();
                        Dialog dialog = mComments.get(commentPostion);
                        dialog.setMessage(message);
                        dialogAdapter.notifyDataSetChanged();
                        buttonOption = true;
                        mText.setText("");
                        // The server edit uses the id this row received when the thread was
                        // loaded.
                        editMessageInDB(dialog.getMessageId(), message);
                    }
                }
            });

            mChatImage = (CircleImageView) view.findViewById(R.id.private_chat_image_view);
            mChatName = (TextView) view.findViewById(R.id.private_chat_user_name);


            mChatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mChatImageId stays null until SetPrivateChat finds a message from another
                    // user.
                    Intent intent = ProfileActivity.newIntent(getActivity(), mChatImageId);
                    startActivity(intent);
                }
            });

            mSwipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // A null message tells UpdatePrivateChat to skip posting and only reload the
                    // thread.
                    String[] comments = {workId, null};
                    isSwipe = true;
                    new UpdatePrivateChat().execute(comments);
                }
            });

            // The refresh gesture starts only from the bottom edge of the list.
            mSwipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

            // Initial load of the messages plus the customer and executor ids that sending depends
            // on.
            String[] comments = {workId};
            new SetPrivateChat().execute(comments);



        } catch (Exception  e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Initial load task: on a worker thread it fetches the thread and then the work info, and it
     * picks the other participant's name and avatar. On the main thread it attaches a new adapter,
     * with a modal progress dialog shown in the meantime.
     */
    private class SetPrivateChat extends AsyncTask<String, Void, List<Dialog>> {
        private String name;
        private Bitmap avatar;
        private ProgressDialog progressDialog;
        private final String TAG2 = "SetPrivateChat";
        /**
         * count starts at 0 because each AsyncTask instance runs only once. When count reaches
         * len, the loop is on the last array element.
         */
        private int len = 0;
        private int count = 0;
        /**
         * Reassigned from each element, so after the loop it holds the last element's executor id.
         * onPostExecute compares that value with userID to choose the role title.
         */
        private String executorId;




        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Загрузка данных");
            // Cancelable, so the user can dismiss the dialog while loading continues.
            progressDialog.setCancelable(true);
            progressDialog.show();

        }


        @Override
        protected List<Dialog> doInBackground(String... params) {
            String workId = params[0];
            List<Dialog> comments = new ArrayList<>();


            try {
                Log.e(TAG2, "workId" + workId);
                // The two requests run one after the other on this worker thread. A failure in the
                // first one stops its loop but still lets the work-info request run.
                OkHttpClient client = new OkHttpClient();


                FormBody formBody = new FormBody.Builder()
                        .add("id_rabota", workId)
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request requestGetComments = new Request.Builder()
                        .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/get_dialogs_work.php"))
                        .post(formBody)
                        .build();
                // execute() blocks until the response arrives, which is allowed because
                // doInBackground runs off the main thread.
                Response commentResponse = client.newCall(requestGetComments).execute();
                // The body is read once into a string and must be a JSON array with one object per
                // message.
                JSONArray data = new JSONArray(commentResponse.body().string());
                Log.d("data", String.valueOf(data));

                // Closing releases the connection; the body was already consumed above.
                commentResponse.close();

                len = data.length();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    count++;
                    String json_fname = jsonObject.getString("first_name");
                    String json_sname = jsonObject.getString( "last_name");
                    String json_msg = jsonObject.getString("message");
                    String json_mid = jsonObject.getString("id_dialogs");
                    String json_date = jsonObject.getString("date_ins");
                    String json_id_user = jsonObject.getString("id_users");
                    String json_small_avatar = jsonObject.getString("small_avatar");
                    this.executorId = jsonObject.getString("executor_id");
                    // The first element sent by someone other than the current user supplies the
                    // avatar and the profile id. The avatar is downloaded synchronously here, and
                    // later elements skip the download because avatar is then set.
                    if(this.avatar == null && !userID.equals(json_id_user)) {
                        byte[] byte_avatar = BaseFetchr.getUrlBytes(json_small_avatar);
                        this.avatar = BitmapFactory.decodeByteArray(byte_avatar, 0, byte_avatar.length);
                        mChatImageId = json_id_user;
                    }
                    // Same first-other-sender rule for the displayed name, which uses the first
                    // name only.
                    if(this.name == null && !userID.equals(json_id_user)){
                        this.name = json_fname;
                    }

                    // Only the last array element can trigger a viewed mark. Example with userId
                    // "7" and a last element from "9": if executor_id is "7" the executor flag is
                    // set, otherwise the customer flag. If the last element is from "7", neither
                    // request runs.
                    if(len == count){

                        String userId = SyvedorShareds.getUserId(getActivity());
                        if(this.executorId.equals(userId) && !userId.equals(json_id_user)) {
                            // Runs synchronously on this worker thread, before the row is built.
                            setViewedExecutor(json_mid);
                        }
                        if(!this.executorId.equals(userId) && !userId.equals(json_id_user)){
                            setViewedCustomer(json_mid);
                        }

                    }

                    // The row is built after the viewed check, so every element, the last
                    // included, is added to the list.
                    Dialog comment = new Dialog();
                    comment.setUserFname(json_fname);
                    comment.setUserSname(json_sname);
                    comment.setMessageUserId(json_id_user);
                    comment.setMessage(json_msg);
                    comment.setDate(json_date);
                    comment.setMessageId(json_mid);

                    comments.add(comment);
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            Log.e(TAG2, "workId" + workId);
            // The work-info request takes the customer id from the work's id_users and the
            // executor id from its executor_id; sendDialogToBase needs both.
            try {

                OkHttpClient client2 = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingWorkInfo");
                FormBody formBodyWorkInfo = new FormBody.Builder()
                        .add("id_rabota", workId)
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request requestWorkInfo = new Request.Builder()
                        .url(SyvedorConst.url("https://chat-api.example/api_2/work/work_get_info_test.php"))
                        .post(formBodyWorkInfo)
                        .build();
                Response responses = client2.newCall(requestWorkInfo).execute();
                String jsonData = responses.body().string();
                Log.e("res", jsonData);
                // Expects an "info" object nested in a "work" object. If a key is missing,
                // JSONException is thrown and both ids keep their previous values.
                JSONObject data = new JSONObject(jsonData).getJSONObject("work").getJSONObject("info");
                Log.d("data", String.valueOf(data));
                responses.close();
                mCustomerId = data.getString("id_users");
                mExecutorId = data.getString("executor_id");

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return comments;
        }

        @Override
        protected void onPostExecute(List<Dialog> comments) {
            try {
                // An avatar means another participant wrote at least once. Its name is shown with
                // a role title: the customer title when the current user is the executor,
                // otherwise the executor title. Without an avatar the generic private-chat title
                // is used.
                if (this.avatar != null) {
                    mChatImage.setVisibility(View.VISIBLE);
                    mChatImage.setImageBitmap(this.avatar);
                    if(userID.equals(this.executorId)){
                        mWorkTitle.setText("Заказчик");
                    }else{
                        mWorkTitle.setText("Исполнитель");
                    }
                    mChatName.setVisibility(View.VISIBLE);
                    mChatName.setText(this.name);

                } else {
                    mWorkTitle.setText("Личный чат");
                }

                // The new adapter's constructor makes comments the shared mComments list.
                dialogAdapter = new DialogAdapter(comments);
                // A fresh vertical layout manager is set along with each new adapter.
                llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(llm);
                mRecyclerView.setAdapter(dialogAdapter);
                // Dismissed inside the try, after the list has been set up.
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }



    /**
     * Send-and-reload task: it optionally posts params[1], then reloads the full thread like
     * SetPrivateChat, without the avatar, name and work-info steps.
     */
    private class UpdatePrivateChat extends AsyncTask<String, Void, List<Dialog>> {

        private int len = 0;
        private int count = 0;
        /**
         * Holds the message when posting fails, so onPostExecute can put it back into the input.
         */
        private String unsent;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Dialog> doInBackground(String... params) {
            String workId = params[0];
            String message = params[1];
            // Posting is tried only for a non-null message. A false result (ids not loaded yet, or
            // an IOException) stores the message as unsent. The thread is reloaded either way, so
            // after a failed send the locally added row disappears.
            if(message != null && !sendDialogToBase(workId, userID, message)){
                unsent = message;
            }

            List<Dialog> comments = new ArrayList<>();

            try {
                Log.e("work_id", workId);
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingComments");
                FormBody formBody = new FormBody.Builder()
                        .add("id_rabota",workId)
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request requestGetComments = new Request.Builder()
                        .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/get_dialogs_work.php"))
                        .post(formBody)
                        .build();
                Response commentResponse = client.newCall(requestGetComments).execute();
                JSONArray data = new JSONArray(commentResponse.body().string());
                Log.d("OKHTTP3", "Comment get DONE");
                Log.d("data", String.valueOf(data));
                commentResponse.close();

                len = data.length();
                for (int i = 0; i < data.length(); i++){
                    JSONObject jsonObject = data.getJSONObject(i);
                    String json_fname = jsonObject.getString("first_name");
                    String json_sname = jsonObject.getString( "last_name");
                    String json_msg = jsonObject.getString("message");
                    String json_mid = jsonObject.getString("id_dialogs");
                    String json_date = jsonObject.getString("date_ins");
                    String json_id_user = jsonObject.getString("id_users");
                    // Here the executor id is read from each element, but it is compared with the
                    // current user only for the last one.
                    String json_id_executor = jsonObject.getString("executor_id");

                    count++;

                    // Same last-element viewed rule as in SetPrivateChat.
                    if(len == count){
                        String userId = SyvedorShareds.getUserId(getActivity());
                        if(json_id_executor.equals(userId) && !userId.equals(json_id_user)) {
                            setViewedExecutor(json_mid);
                        }
                        if(!json_id_executor.equals(userId) && !userId.equals(json_id_user)){
                            setViewedCustomer(json_mid);
                        }
                    }

                    Dialog comment = new Dialog();
                    comment.setUserFname(json_fname);
                    comment.setUserSname(json_sname);
                    comment.setMessageUserId(json_id_user);
                    comment.setMessage(json_msg);
                    comment.setDate(json_date);
                    comment.setMessageId(json_mid);
                    comments.add(comment);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            return comments;
        }

        @Override
        protected void onPostExecute(List<Dialog> comments) {
            try {
                // The whole list is replaced with the server's copy, including any row the send
                // button added locally.
                dialogAdapter = new DialogAdapter(comments);
                llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(llm);
                mRecyclerView.setAdapter(dialogAdapter);
                // Hides whichever indicator was shown at the start, then clears isSwipe for the
                // next run.
                if(!isSwipe){
                    showProgress(false);
                }else {
                    mSwipeRefresh.setRefreshing(false);
                }
                isSwipe = false;
                // After a failed send the text returns to the input and a short toast reports the
                // failure.
                if (unsent != null) {
                    mText.setText(unsent);
                    Toast.makeText(getActivity(), "Не удалось отправить сообщение", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Adapter over the shared mComments list. Constructing one rebinds that field, so later
     * changes reach only the newest adapter.
     */
    private class DialogAdapter extends RecyclerView.Adapter<DialogHolder> {

        public DialogAdapter(List<Dialog> commentsList) {
            mComments = commentsList;
        }

        @Override
        public DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_item_private_dialog, parent, false);

            return new DialogHolder(view);
        }

        @Override
        public void onBindViewHolder(DialogHolder holder, int position) {
            // Reads the fragment field rather than a list held by the adapter, so changes to
            // mComments appear after a notify call.
            Dialog dialog = mComments.get(position);
            holder.bindComments(dialog);
        }


        @Override
        public int getItemCount() {
            return mComments.size();
        }
    }


    /**
     * Row holder: it aligns and styles one message by sender and formats its date. Its options
     * view opens an owner popup or an other-user popup.
     */
    private class DialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView commentText;
        private ImageView avatar;
        private TextView nickName;
        private TextView options;
        private TextView commentDate;
        private Dialog mComment;
        private View mContaier;
        private Date mDate;
        /**
         * df parses the server timestamp pattern; df1 formats the result as day, month name and
         * hour:minute, dropping the year and seconds.
         */
        private DateFormat df;
        private DateFormat df1;
        /**
         * Both menus are built once per holder: the owner menu offers edit and delete, the other
         * menu offers report.
         */
        private PopupMenu popupOwner;
        private PopupMenu popupWorker;

        public DialogHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(R.id.list_item_private_chat_comment);
            options = (TextView)itemView.findViewById(R.id.private_chat_options);
            commentDate = (TextView) itemView.findViewById(R.id.private_chat_comment_date);

            popupOwner = new PopupMenu(getActivity(), options);
            getActivity().getMenuInflater().inflate(R.menu.private_comment_item, popupOwner.getMenu());

            popupWorker = new PopupMenu(getActivity(), options);
            getActivity().getMenuInflater().inflate(R.menu.private_comment_item_second, popupWorker.getMenu());

            df1 = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Fallback date used when a row's timestamp fails to parse.
            mDate = new Date();

            options.setOnClickListener(this);

            itemView.setClickable(true);

        }

        public  void bindComments(Dialog comment){
            mComment = comment;


            // Own messages sit on the right with the first background, others on the left with the
            // second. Holders are recycled, so each bind removes the opposite rule. removeRule
            // exists only from API 17, so older devices only add the rule.
            if(userID.equals(comment.getMessageUserId())) {
                commentText.setBackgroundResource(R.drawable.comment_background);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                commentText.setLayoutParams(params);
            }else {
                commentText.setBackgroundResource(R.drawable.comment_background_second);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                commentText.setLayoutParams(params);
            }
            
            commentText.setText(comment.getMessage());


            // Locally added rows have no date and get the just-now label. A parse failure leaves
            // mDate at its previous value: the holder's creation time or the date of a row it
            // showed earlier.
            if(comment.getDate() != null){
                try {
                    mDate = df.parse(comment.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String dateString = df1.format(mDate);
                commentDate.setText(dateString);
            }else{
                commentDate.setText("только что");
            }
        }




        @Override
        public void onClick(View v) {
            // Saves this row's position for the delete item or for the send button in edit mode.
            commentPostion = getLayoutPosition();
            // The owner check compares the row's sender id with userID; rows added by the send
            // button carry userID, so they count as owned.
            if(mComment.getMessageUserId().equals(userID)) {
                popupOwner.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_private_comment:
                                // Edit copies the text into the input, focuses it and switches the
                                // send button to edit mode; saving happens on the next press.
                                String temp = mComment.getMessage();
                                mText.setText(temp);
                                mText.requestFocus();
                                buttonOption = false;
                                break;
                            case R.id.delete_private_comment:
                                // The row is removed locally first, then deleted on the server
                                // using the id from the loaded row. A server failure is only
                                // logged, so the row stays hidden until a reload brings it back.
                                removeMessage(commentPostion);
                                removeMessageFromDB(mComment.getMessageId());
                                break;
                        }
                        return false;
                    }
                });
                popupOwner.show();
            }else{
                popupWorker.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.report_private_commnet:
                                // Sends the reported message's id together with its author's id.
                                reportMessage(mComment.getMessageId(), mComment.getMessageUserId());
                                break;

                        }
                        return false;
                    }
                });
                popupWorker.show();
            }

        }
    }

    /**
     * Same conversion as DialogHolder: it parses the server pattern and reformats it as day, month
     * name and hour:minute. On a parse failure it formats the current time instead.
     */
    private String converDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date();
        try {
            d = sdf2.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(d);
    }


    /**
     * Posts one message synchronously; UpdatePrivateChat calls it from its worker thread. It
     * returns false without sending while the customer or executor id is missing, or on
     * IOException. Any response, whatever its status, counts as success.
     */
    private boolean sendDialogToBase(String workId, String userId, String message){

        try {
            if (mCustomerId == null || mExecutorId == null) {
                return false;
            }

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startSendingComments");
            Log.e("mCustomerId", mCustomerId);
            Log.e("mExecutorId", mExecutorId);
            FormBody formBody = new FormBody.Builder()
                    .add("id_rabota", workId)
                    .add("id_users", userId)
                    .add("customer_id", mCustomerId)
                    .add("executor_id", mExecutorId)
                    .add("message", message)
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("version", "3.0")
                    .build();

            // Wraps the form body with an empty progress listener, so upload progress is ignored.
            CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            });

            Request requestSet = new Request.Builder()
                    .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/insert_dialogs.php"))
                    .post(countingRequestBody)
                    .build();
            Response response = client.newCall(requestSet).execute();
            // The response body is logged, then the response is closed.
            Log.d("OKHTTP3", response.body().string());
            response.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the row locally and notifies the adapter; position must be a valid index into
     * mComments.
     */
    private void removeMessage(int position) {
        mComments.remove(position);
        dialogAdapter.notifyItemRemoved(position);
        dialogAdapter.notifyDataSetChanged();
        dialogAdapter.notifyItemRangeChanged(position, mComments.size());

    }

    /**
     * Deletes on the server from a new thread that is not tied to the fragment's lifecycle; errors
     * are only logged.
     */
    private void removeMessageFromDB(String mesId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.e("id_dialogs", mesId);
                    OkHttpClient client = new OkHttpClient();
                    Log.d("OKHTTP3", "startDeleteComment");
                    FormBody formBody = new FormBody.Builder()
                            .add("id_dialogs", mesId)
                            .add("id_users", SyvedorShareds.getUserId(getActivity()))
                            .add("token", SyvedorShareds.getUserToken(getActivity()))
                            .add("version", "3.0")
                            .build();

                    CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });


                    Request requestDelete = new Request.Builder()
                            .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/delete_dialogs.php"))
                            .post(countingRequestBody)
                            .build();
                    Response deleteResponse = client.newCall(requestDelete).execute();
                    Log.d("OKHTTP3", "Delete get DONE");
                    deleteResponse.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }
    /**
     * Reports on a new thread. Here id_users carries the reported message's author, not the
     * current user as in the other requests.
     */
    private void reportMessage(String message_id, String user_id){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("id_dialogs", message_id);
                    OkHttpClient client = new OkHttpClient();
                    Log.d("OKHTTP3", "startReportComment");
                    FormBody formBody = new FormBody.Builder()
                            .add("id_dialogs", message_id)
                            .add("id_users", user_id)
                            .add("token", SyvedorShareds.getUserToken(getActivity()))
                            .add("version", "3.0")
                            .build();
                    CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });


                    Request requestReport = new Request.Builder()
                            .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/insert_reports_dialogs.php"))
                            .post(countingRequestBody)
                            .build();
                    Response reportResponse = client.newCall(requestReport).execute();
                    Log.d("OKHTTP3", "Report DONE");
                    reportResponse.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();



    }
    /**
     * Saves an edit from a new thread. It uses the same update endpoint as the viewed marks, but
     * sends the message field.
     */
    private void editMessageInDB(String mesId, String message) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
        try {

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startUpdateComment");
            FormBody formBody = new FormBody.Builder()
                    .add("id_dialogs", mesId)
                    .add("message", message)
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("version", "3.0")
                    .build();
            CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            });
            Request requestUpdate = new Request.Builder()
                    .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/update_dialogs.php"))
                    .post(countingRequestBody)
                    .build();
            Response updateResponses = client.newCall(requestUpdate).execute();
            Log.d("OKHTTP3", "UPDATE get DONE");
            updateResponses.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
            }
        });

        thread.start();
    }


    /**
     * Sets the executor's viewed flag to 2 on one message. It runs synchronously on the caller's
     * thread, which is a load task's worker thread.
     */
    private void setViewedExecutor(String dialog_id) {
        try {

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startUpdateComment");
            FormBody formBody = new FormBody.Builder()
                    .add("viewed_executor", "2")
                    .add("id_dialogs", dialog_id)
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("version", "3.0")
                    .build();
            CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            });
            Request requestUpdate = new Request.Builder()
                    .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/update_dialogs.php"))
                    .post(countingRequestBody)
                    .build();
            Response updateResponses = client.newCall(requestUpdate).execute();
            Log.d("OKHTTP3", "UPDATE get DONE");
            updateResponses.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setViewedExecutor, for the customer's viewed flag.
     */
    private void setViewedCustomer(String dialog_id) {
        try {

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startUpdateComment");
            FormBody formBody = new FormBody.Builder()
                    .add("viewed_customer", "2")
                    .add("id_dialogs", dialog_id)
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("version", "3.0")
                    .build();
            CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                }
            });
            Request requestUpdate = new Request.Builder()
                    .url(SyvedorConst.url("https://chat-api.example/api_2/dialogs/update_dialogs.php"))
                    .post(countingRequestBody)
                    .build();
            Response updateResponses = client.newCall(requestUpdate).execute();
            Log.d("OKHTTP3", "UPDATE get DONE");
            updateResponses.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Swaps the list and the progress view. On API 13 and later they cross-fade over the system's
     * short animation time.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


            // Visibility is set before the fade starts and again in onAnimationEnd, so the view
            // ends in the requested state.
            mSwipeRefresh.setVisibility(show ? View.GONE : View.VISIBLE);
            mSwipeRefresh.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSwipeRefresh.setVisibility(show ? View.GONE : View.VISIBLE);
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
            // Older devices swap the two views without animation.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSwipeRefresh.setVisibility(show ? View.GONE : View.VISIBLE);
        }

    }


}
