/*
 * Shows the comment thread of one work item and lets the user post, edit, delete and report
 * comments. onCreate finds the Work in one of several in-memory labs, chosen by the whatList
 * argument. onCreateView wires the input, the send button and pull-to-refresh, then starts the
 * first download. Reading and posting run in AsyncTasks that fetch the full list from the server
 * and install a fresh CommentsAdapter, while delete, edit and report run on their own background
 * threads. The shared field commentList is rebound by every CommentsAdapter constructor, so local
 * changes always act on the list of the newest adapter. Avatars come from a downloader started in
 * onCreate and quit in onDestroy.
 */
package com.syvedor.android.syvedor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.AvatarsDownloader;
import com.syvedor.android.syvedor.noDisplayMethods.CategoryWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Comment;
import com.syvedor.android.syvedor.noDisplayMethods.CountingRequestBody;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a non-null argument Bundle, because onCreate reads getArguments() without a check; both
 * factory methods below supply one.
 */
public class WorkCommentsFragment extends Fragment {

    /**
     * Keys of the argument Bundle. ARG_WORK_ID carries a UUID and ARG_WHAT_LIST the name of the
     * lab to search; onCreate reads both back with getSerializable.
     */
    private static final String ARG_WORK_ID = "work_id";
    private static final String ARG_WHAT_LIST = "whatList";
    private static final String ARG_STRING_WORK_ID = "string_work_id";
    private static final String TAG = "WorkCommentsFragment";
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    private EditText commentText;
    private ImageView sendComment;
    /**
     * Points at the list owned by the current adapter and is reassigned by every CommentsAdapter
     * constructor. The send, edit and remove paths change whatever list is on screen at that
     * moment.
     */
    private List<Comment> commentList;
    private RecyclerView mCommentRecView;
    private Work mWork;
    private String whatList;
    private String workId;
    private UUID workIdUU;
    /**
     * Adapter position of the comment whose options menu was opened last. The delete handler uses
     * it, and so does the edit branch of the send button.
     */
    private int commentPostion;
    /**
     * Built with an empty list when the field is initialised, so commentList is non-null before
     * the first download finishes. Each AsyncTask's onPostExecute replaces it with a new adapter.
     */
    private CommentsAdapter commentsAdapter = new CommentsAdapter(new ArrayList<Comment>());
    /**
     * True while a pull-to-refresh is running. It suppresses both the SetComments progress bar and
     * the send-progress swap. Only UpdateWorkComments sets it back to false.
     */
    private boolean isSwipe = false;
    /**
     * Send-button mode. True posts the text as a new comment; false replaces the text of the
     * comment at commentPostion. The edit branch switches it back to true after use.
     */
    private boolean buttonOption = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    //custom view
    private View mCommentsCont;
    /**
     * Made visible by SetComments loads that were not started by a swipe, and hidden again when
     * the load ends.
     */
    private ProgressBar mProggressBar;
    /**
     * Hidden when the work status is not "1". For guests, a tap on it opens the authorization
     * dialog.
     */
    private View mMessageBlock;
    /**
     * Empty-state container, shown when the last SetComments reply had zero entries.
     */
    private View mMessageCont;
    /**
     * Progress view that showProgress swaps with mCommentsCont while a comment is being sent.
     */
    private View updateCommentProgress;
    //handler that downloads the avatars
    private AvatarsDownloader<CommentsHolder> mAvatarDownloader;

    /**
     * Builds the fragment for one work: the UUID selects the work inside the lab named by
     * whatList, for example "allWork" or "mapWork".
     */
    public static WorkCommentsFragment newInstance(UUID workId, String whatList){
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORK_ID, workId);
        args.putSerializable(ARG_WHAT_LIST, whatList);

        WorkCommentsFragment fragment = new WorkCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant without a work id, so workIdUU is null in onCreate. That fits the "SingleWork" case,
     * which looks up its work without an id.
     */
    public static WorkCommentsFragment newInstance(String whatList){
        Bundle args = new Bundle();
        args.putSerializable(ARG_WHAT_LIST, whatList);

        WorkCommentsFragment fragment = new WorkCommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so mWork, commentList and the running
        // avatar downloader survive a rotation.
        setRetainInstance(true);

        //options menu only for an authorized user
        if (SyvedorShareds.getUserId(getActivity()) != null){
            setHasOptionsMenu(true);
        }

        // A missing key gives null here rather than an exception, and the casts assume the types
        // the factory methods stored.
        workIdUU =  (UUID) getArguments().getSerializable(ARG_WORK_ID);
        whatList = (String) getArguments().getSerializable(ARG_WHAT_LIST);
        String stringWorkId = (String) getArguments().getSerializable(ARG_STRING_WORK_ID);

        Log.e(TAG, whatList);

        try {
            if (whatList != null) {
                // Each list screen keeps its works in its own lab singleton, so whatList must
                // match the lab the caller came from. With an unknown value mWork stays null. The
                // getWorkId call below then throws, the catch swallows the exception, and both
                // mWork and workId stay null.
                switch (whatList) {
                    case "allWork":
                        mWork = WorkLab.get().getWork(workIdUU);
                        Log.e(TAG, "allWork");
                        break;
                    case "categoryWork":
                        mWork = CategoryWorkLab.get().getWork(workIdUU);
                        Log.e(TAG, "categoryWork");
                        break;
                    case "myWorkCustomer":
                        mWork = MyWorkLabCustomer.get().getWork(workIdUU);
                        Log.e(TAG, "myWorkCustomer");
                        break;
                    case "myWorkExecutor":
                        mWork = MyWorkLabExecutor.get().getWork(workIdUU);
                        Log.e(TAG, "myWorkExecutor");
                        break;
                    case "SingleWork":
                        mWork = SingleWorkLab.get().getWork();
                        Log.e(TAG, "SingleWork");
                        break;
                    case "mapWork":
                        mWork = MarkersLab.get().getWork(workIdUU);
                        Log.e(TAG, "mapWork");
                        break;
                }
                // workId is the id string sent when posting comments; the download paths read
                // mWork.getWorkId() directly instead.
                workId = mWork.getWorkId();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Created on the thread that runs onCreate and handed to the downloader; the listener
        // below is the only consumer of its results.
        Handler  mResponseHandler = new Handler();
        mAvatarDownloader =
                new AvatarsDownloader<>(mResponseHandler);
        mAvatarDownloader
                .setAvatarDownloadListener(new AvatarsDownloader.AvatarsDownloadListener<CommentsHolder>() {
                    @Override
                    public void onAvatarsDownloaded(CommentsHolder target, Bitmap thumbnail) {
                        // Skips binding once the fragment is detached, since a download can finish
                        // after the screen has gone.
                        if (getActivity() != null && isAdded()){
                            target.bindAvatar(thumbnail);
                        }
                    }
                });
        // Started once per retained instance. onDestroy stops it, and onDestroyView only clears
        // its queue.
        mAvatarDownloader.start();
        mAvatarDownloader.getLooper();
        Log.i(TAG, "Background thread started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_comments, container, false);

        try {

            mCommentRecView = (RecyclerView) view.findViewById(R.id.fragment_work_recycler_view_comments);

            mProggressBar = (ProgressBar) view.findViewById(R.id.fragment_work_comments_progress_bar);
            mMessageBlock = view.findViewById(R.id.fragment_work_comments_message_block);
            updateCommentProgress = view.findViewById(R.id.progress_comments_update);
            mMessageCont = view.findViewById(R.id.fragment_work_comments_container);
            mCommentsCont = view.findViewById(R.id.fragment_work_comments_container_rec_view);

            commentText = (EditText) view.findViewById(R.id.fragment_work_edit_text_add_comment);
            // Long-press on the input is turned off, so its long-press menu never opens.
            commentText.setLongClickable(false);
            //SwipeRefresh
            swipeRefreshLayout =
                    (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout_work_comments);

            //SHARED PREFERENCES
            SharedPreferences pref_register = getActivity().getSharedPreferences("PersonalAccount", getActivity().MODE_PRIVATE);
            // Read once each time the view is created and captured by the send listener; it falls
            // back to an empty string when no nick is stored.
            final String nick = pref_register.getString("nick", "");

            sendComment = (ImageView) view.findViewById(R.id.fragment_work_add_comment_button);
            sendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String commentTextS = commentText.getText().toString();
                    FragmentActivity activity = getActivity();

                    // Posting needs send mode, non-empty text and a resolved work. The comment is
                    // appended to commentList so it appears at once, but UpdateWorkComments later
                    // installs the server list, which drops this local entry.
                    if (buttonOption && !TextUtils.isEmpty(commentTextS) && mWork != null) {
                        Comment comment = new Comment();
                        Log.d("SEND COMMENT", "DONE");

                        comment.setNick(nick);

                        comment.setComment(commentTextS);
                        //set userId
                        comment.setUserId(SyvedorShareds.getUserId(getActivity()));
                        commentList.add(comment);
                        commentsAdapter.notifyDataSetChanged();

                        //start updateCommentBase
                        String[] params = {workId, commentTextS};
                        // The input is cleared only after the text has been copied into params, so
                        // the request still carries it.
                        commentText.setText("");
                        //Если "потяни чтобы обновить" - не показываем прогресс при отправке комента
                        if (!isSwipe && activity != null) {
                            showProgress(true);
                        }
                        // params[0] is the work id and params[1] the text; UpdateWorkComments
                        // reads them in that order.
                        new UpdateWorkComments().execute(params);
                    }

                    // Edit branch. It runs only in edit mode: it changes the in-memory comment at
                    // commentPostion, restores send mode and then pushes the new text to the
                    // server. The first branch never changes buttonOption, so at most one branch
                    // runs per click.
                    if (!buttonOption && !TextUtils.isEmpty(commentTextS)){

                        Log.d("EDIT COMMENT", "DONE");
                        Comment comment = commentList.get(commentPostion);
                        comment.setComment(commentTextS);

                        commentsAdapter.notifyDataSetChanged();
                        buttonOption = true;
                        commentText.setText("");
                        //update the old comment
                        editCommentInDB(comment.getCommentId(), commentTextS);
                    }

                }
            });

            // Pull-to-refresh reloads through SetComments. Without a work there is nothing to
            // load, so the spinner is stopped at once.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isSwipe = true;
                    if (mWork != null) {
                        String[] params = {mWork.getWorkId()};
                        new SetComments().execute(params);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // Initial load. It runs on every view creation, so after a rotation the retained
            // fragment downloads the list again.
            if (mWork != null) {
                String[] params = {mWork.getWorkId()};
                new SetComments().execute(params);

                //work status isn't "1": hide the message block
                if (!mWork.getStatus().equals("1")) {
                    mMessageBlock.setVisibility(View.GONE);
                }
            }

            //не авторизованы
            if (SyvedorShareds.getUserId(getActivity()) == null){
                // The earlier setOnClickListener call made the send button clickable, so for
                // guests clickability is switched off after it. Guests reach the authorization
                // dialog through the message block instead.
                sendComment.setClickable(false);
                commentText.setClickable(false);

                mMessageBlock.setClickable(true);
                mMessageBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager manager = getFragmentManager();
                        AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment();
                        dialogFragment.show(manager, TAG_AUTHORIZ_DIALOG);
                    }
                });
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    //add comment
    private boolean sendCommentToBase(String work_id, String users_id, String comment, String customer_id) {
        try {
            OkHttpClient client = new OkHttpClient();

            Log.d("OKHTTP3", "startSendingComments");

            RequestBody body =
                    new FormBody.Builder()
                            .add("id_rabota", work_id)
                            .add("id_users", users_id)
                            .add("comment", comment)
                            .add("customer_id", customer_id)
                            .add("token", SyvedorShareds.getUserToken(getActivity()))
                            .add("version", "3.0")
                            .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_insert.php"))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            Log.d("OKHTTP3", "Comment send DONE");
            // The body is read into a string before close so the connection can be released; the
            // text is only logged.
            String res  = response.body().string();
            response.close();

            Log.e("sendCommentToBase", res);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one comment, then reloads the full list so the screen shows the server state after the
     * post. unsent is set in doInBackground and read in onPostExecute, which AsyncTask runs on the
     * main thread after the background step.
     */
    private class UpdateWorkComments extends AsyncTask<String, Void, List<Comment>> {
        private String unsent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden for the whole post; onPostExecute makes it visible again whatever the
            // outcome.
            mCommentsCont.setVisibility(View.GONE);
        }

        @Override
        protected List<Comment> doInBackground(String... arg) {

            String work_id = arg[0];
            String comment = arg[1];
            // customer_id comes from the resolved work. The send handler only starts this task
            // when mWork is non-null.
            String customer_id = mWork.getCustomerId();

            // A failed send is remembered instead of stopping the task. The list is still
            // reloaded, and the text can go back into the input.
            if (!sendCommentToBase(work_id, SyvedorShareds.getUserId(getActivity()), comment, customer_id)) {
                unsent = comment;
            }
            Boolean whoIs = SyvedorShareds.getUserId(getActivity()).equals(mWork.getCustomerId());

            List<Comment> comments = new ArrayList<>();
            try {

                Log.e("work_id", work_id);

                OkHttpClient client = new OkHttpClient();

                Log.d("OKHTTP3", "startDownloadingComments");

                RequestBody body =
                        new FormBody.Builder()
                                .add("id_rabota", work_id)
                                .add("version", "3.0")
                                .build();
                // Wraps the form body with a progress listener that does nothing, so the posted
                // content equals the plain body.
                CountingRequestBody countingBody = new CountingRequestBody(body, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                    }
                });
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_get_all.php"))
                        .post(countingBody)
                        .build();

                Response response = client.newCall(request).execute();

                String res  = response.body().string();
                // A reply that is not a JSON array throws JSONException, and the result is then
                // empty. An object missing any key read below stops the loop, and only the
                // comments parsed before it are kept.
                JSONArray array = new JSONArray(res);

                Log.d("OKHTTP3", "Comment get DONE");
                Log.d("data", String.valueOf(array));
                response.close();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String nick = object.getString("first_name");
                    String commentText = object.getString("comment");
                    String commentId = object.getString("id_comments");
                    String date = object.getString("date_ins");
                    String userId = object.getString("id_users");//userId comment's author
                    String avatar = object.getString("small_avatar");
                    String follow = object.getString("follow");
                    String status = object.getString("status");

                    Comment comments1 = new Comment();
                    comments1.setNick(nick);
                    comments1.setComment(commentText);
                    comments1.setCommentId(commentId);
                    comments1.setDate(date);
                    comments1.setUserId(userId);
                    comments1.setAvaUrl(avatar);
                    comments1.setFollow(follow);

                    comments.add(comments1);
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return comments;
        }

        @Override
        protected void onPostExecute(List<Comment> res) {
            // Installing a new adapter also rebinds commentList to res, so later removes and edits
            // act on the downloaded list.
            commentsAdapter = new CommentsAdapter(res);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mCommentRecView.setLayoutManager(layoutManager);
            mCommentRecView.setAdapter(commentsAdapter);
            FragmentActivity activity = getActivity();

            // Uses the same condition as the send handler's showProgress(true) call, so the
            // progress view is swapped back only if it was shown.
            if (!isSwipe && activity != null) {
                showProgress(false);
            }

            mCommentsCont.setVisibility(View.VISIBLE);
            isSwipe = false;

            // After a failed send the text goes back into the input and the review notice is
            // skipped.
            if (unsent != null) {
                commentText.setText(unsent);
                Toast.makeText(getActivity(), "Не удалось отправить комментарий", Toast.LENGTH_SHORT).show();
                return;
            }

            // A successful send shows a long, centred notice that the comment is published after
            // review.
            Toast messageAd = Toast.makeText(getActivity(), "Комментарий будет опубликован после проверки",
                    Toast.LENGTH_LONG);
            messageAd.setGravity(Gravity.CENTER, 0, 0);
            messageAd.show();

        }
    }

    /**
     * Downloads the full comment list for one work and installs it; used for the first load and
     * for pull-to-refresh. size counts the entries in the reply. It stays 0 when the request or
     * the array parse fails before it is set, and the empty-state logic then treats the thread as
     * having no comments.
     */
    private class SetComments extends AsyncTask<String, Integer, List<Comment>> {

        private int size;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A swipe already shows the refresh spinner, so the separate progress bar is skipped.
            if (!isSwipe) {
                mProggressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Comment> doInBackground(String... args) {

            // Starts empty, so any exception still returns a list, possibly partial, and
            // onPostExecute always has something to install.
            List<Comment> comments = new ArrayList<>();
            try {

                String work_id = args[0];
                String userId = SyvedorShareds.getUserId(getActivity());
                Boolean whoIs = false;
                if (userId != null) {
                    whoIs = userId.equals(mWork.getCustomerId());
                }

                OkHttpClient client = new OkHttpClient();

                Log.d("OKHTTP3", "startDownloadingComments");

                RequestBody body =
                        new FormBody.Builder()
                                .add("id_rabota", work_id)
                                .add("version", "3.0")
                                .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_get_all.php"))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                String res  = response.body().string();

                Log.e("SetComments, res", res);

                JSONArray array = new JSONArray(res);
                Log.d("OKHTTP3", "Comment get DONE");
                response.close();
                // Counts every entry, including ones the loop fails to parse. For example, 3
                // entries with a bad second one give size 3 but a list of 1.
                size = array.length();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String status = object.getString("status");
                    String nick = object.getString("first_name");
                    String commentText = object.getString("comment");
                    String commentId = object.getString("id_comments");
                    String date = object.getString("date_ins");
                    String commentUserId = object.getString("id_users");
                    String avatar = object.getString("small_avatar");
                    String follow = object.getString("follow");


                    Comment comments1 = new Comment();
                    comments1.setNick(nick);
                    comments1.setComment(commentText);
                    comments1.setCommentId(commentId);
                    comments1.setDate(date);
                    comments1.setUserId(commentUserId);
                    comments1.setFollow(follow);
                    comments1.setAvaUrl(avatar);

                    comments.add(comments1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return comments;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(List<Comment> comments) {
            try {

                // Hidden without checking isSwipe. Hiding a bar that was never shown has no
                // visible effect.
                mProggressBar.setVisibility(View.GONE);

                commentsAdapter = new CommentsAdapter(comments);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mCommentRecView.setLayoutManager(layoutManager);
                mCommentRecView.setAdapter(commentsAdapter);

                //размер = 0. показываем сообщение
                if (size == 0){
                    mMessageCont.setVisibility(View.VISIBLE);
                }else {
                    mMessageCont.setVisibility(View.GONE);
                }

                // Stops the pull-to-refresh spinner on every path that gets this far, including
                // the initial load.
                swipeRefreshLayout.setRefreshing(false);

                // Shows the comment-rules tip anchored on the type area. singleShot with a fixed
                // id makes the showcase library remember that the tip was shown, so later loads
                // skip it.
                ViewTarget target = new ViewTarget(R.id.type_area_tip, getActivity());
                new ShowcaseView.Builder(getActivity())
                        .setTarget(target)
                        .setContentTitle("Правила размещения комментариев")
                        .setContentText(R.string.tip_for_comments)
                        .withMaterialShowcase()
                        .singleShot(42L)
                        .setStyle(R.style.CustomShowcaseTheme2)
                        .build();

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds commentList rows to CommentsHolder items and queues an avatar request on every bind.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentsHolder>{

        /**
         * Rebinds the fragment-wide commentList instead of keeping a field of its own, so
         * getItemCount and onBindViewHolder read the shared list.
         */
        public CommentsAdapter(List<Comment> comments){
            commentList = comments;
        }

        @Override
        public CommentsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_work_comments, parent, false);
            return new CommentsHolder(view);
        }

        @Override
        public void onBindViewHolder(CommentsHolder holder, int position) {
            Comment comments1 = commentList.get(position);
            holder.bindComments(comments1);

            // Queued after bindComments, so mComment is already set when the downloader later
            // calls bindAvatar, which reads the follow flag.
            mAvatarDownloader.queueThumbnail(holder, comments1.getAvaUrl());
        }

        @Override
        public int getItemCount() {
            return commentList.size();
        }
    }

    /**
     * Row for one comment. whoIs is true when the logged-in user is the customer of the work.
     * Customers see every avatar and may open every profile. Others see an avatar only when the
     * follow flag is "1", and may open a profile when that flag is "1" or the comment is their
     * own.
     */
    private class CommentsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PopupMenu popupOwner, popupWorker;
        private TextView commentText, options, nickName, commentDate;
        /**
         * Captured once when the holder is built; recycled holders keep this value.
         */
        private String mUserId = SyvedorShareds.getUserId(getActivity());
        private Boolean whoIs = false;
        private CircleImageView mAvatar;
        private DateFormat df1, df;
        private Date mDate;
        private Comment mComment;

        public CommentsHolder(View itemView) {
            super(itemView);

            if (mUserId != null) {
                whoIs = SyvedorShareds.getUserId(getActivity()).equals(mWork.getCustomerId());
            }
            commentText = (TextView) itemView.findViewById(R.id.list_item_work_commnets_comment);
            options = (TextView) itemView.findViewById(R.id.work_comment_options);
            commentDate = (TextView) itemView.findViewById(R.id.work_comment_date);

            // Both popups are anchored to the options view and built once per holder. onClick
            // picks one by comparing the comment's author with the current user.
            this.popupOwner = new PopupMenu(getActivity(), options);
            getActivity().getMenuInflater().inflate(R.menu.comment_item, popupOwner.getMenu());

            this.popupWorker = new PopupMenu(getActivity(), options);

            getActivity().getMenuInflater().inflate(R.menu.comment_item_second,
                    popupWorker.getMenu());

            nickName = (TextView) itemView.findViewById(R.id.list_item_work_comment_nickname);
            mAvatar = (CircleImageView) itemView.findViewById(R.id.list_item_work_profile_image);

            if (mUserId != null) {

                nickName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The non-short-circuit | evaluates getFollow and getUserId even when
                        // whoIs is true, so both must return non-null for every comment.
                        if (whoIs | mComment.getFollow().equals("1") | mComment.getUserId().equals(
                                SyvedorShareds.getUserId(getActivity())
                        )) {
                            Intent intent = ProfileActivity.newIntent(getActivity(), mComment.getUserId());
                            startActivity(intent);
                        }
                    }
                });
                mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (whoIs | mComment.getFollow().equals("1") | mComment.getUserId().equals(
                                SyvedorShareds.getUserId(getActivity())
                        )) {
                            Intent intent = ProfileActivity.newIntent(getActivity(), mComment.getUserId());
                            startActivity(intent);
                        }
                    }
                });

                // Only logged-in viewers get the options menu.
                options.setOnClickListener(this);

            }else{
                // Guests may open a profile only when the comment's follow flag is "1".
                nickName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mComment.getFollow().equals("1")) {
                            Intent intent = ProfileActivity.newIntent(getActivity(), mComment.getUserId());
                            startActivity(intent);
                        }
                    }
                });
                mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mComment.getFollow().equals("1")) {
                            Intent intent = ProfileActivity.newIntent(getActivity(), mComment.getUserId());
                            startActivity(intent);
                        }
                    }
                });
            }

            // df parses the server timestamp pattern, and df1 renders day, full month name and
            // time in the default locale. mDate starts as the holder's creation time.
            df1 = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mDate = new Date();

            itemView.setClickable(true);

        }

        /**
         * Applies a downloaded avatar with the same rule as bindComments. Customer viewers and
         * followed authors get the real image; everyone else gets the grey placeholder even when a
         * bitmap arrived.
         */
        public void bindAvatar(Bitmap thumbnail) {
            if (whoIs) {
                mAvatar.setImageBitmap(thumbnail);
            }else{
                if(mComment.getFollow().equals("1")) {
                    mAvatar.setImageBitmap(thumbnail);
                }else {
                    Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_grey_900_48dp);
                    mAvatar.setImageBitmap(placeHolder);
                }
            }
        }

        public void bindComments(Comment comment1) {

            mComment = comment1;

            commentText.setText(mComment.getComment());
            nickName.setText(mComment.getNick());

            // A null date shows a fixed label instead of a time.
            if (mComment.getDate() != null) {
                try {
                    Log.e("dateBefore", mComment.getDate());
                    // If parsing fails, mDate keeps its previous value and is still formatted
                    // below. That value is the holder's creation time, or the date of an earlier
                    // comment bound to this recycled holder.
                    mDate = df.parse(mComment.getDate());
                    Log.e("dateProcess", String.valueOf(mDate));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                String dateText = df1.format(mDate);
                Log.e(TAG, dateText);

                commentDate.setText(dateText);
            }else {
                commentDate.setText("только что");
            }

            // Picasso loads the URL for customers and followed authors; others get a placeholder
            // decoded from resources on every bind.
            if(whoIs){
                Picasso
                        .get()
                        .load(mComment.getAvaUrl())
                        .into(mAvatar);
            }else{
                if(mComment.getFollow().equals("1")) {
                    Picasso
                            .get()
                            .load(mComment.getAvaUrl())
                            .into(mAvatar);
                } else {
                    Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_grey_900_48dp);
                    mAvatar.setImageBitmap(placeHolder);
                }
            }
        }

        @Override
        public void onClick(View v) {
            commentPostion = getLayoutPosition();

            if (SyvedorShareds.getUserId(getActivity()) != null) {
                if (mComment.getUserId().equals(SyvedorShareds.getUserId(getActivity()))) {   // autor
                    this.popupOwner.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.delete_commnet) {
                                // Removes the row locally first, then asks the server on its own
                                // thread, which does not report back to the UI.
                                removeComment(commentPostion);
                                removeCommentFromDB(mComment.getCommentId());  // comment's  id

                            }
                            return false;
                        }
                    });
                    this.popupOwner.show();

                } else {  // worker

                    this.popupWorker.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.report_comment) {
                                // Sends the report on a background thread; the row stays in the
                                // list.
                                reportComment(mComment.getCommentId());
                            }
                            return false;
                        }
                    });
                    this.popupWorker.show();
                }
            }
        }
    }

    /**
     * Removes the row at position and notifies the adapter. For example, with 5 comments and
     * position 2 the list shrinks to 4, and notifyItemRangeChanged(2, 4) marks the remaining rows
     * so they rebind with their new positions.
     */
    private void removeComment(int position) {
        commentList.remove(position);
        commentsAdapter.notifyItemRemoved(position);
        commentsAdapter.notifyDataSetChanged();
        commentsAdapter.notifyItemRangeChanged(position, commentList.size());
    }

    /**
     * Deletes a comment on the server from a new background thread, sending the comment id with
     * the current user id and token. An IOException is logged, and the response body is not read.
     */
    private void removeCommentFromDB(final String commentId) {
        Thread delCommentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("id_comments", commentId);
                    OkHttpClient client = new OkHttpClient();

                    Log.d("OKHTTP3", "startDeleteComment");

                    RequestBody body =
                            new FormBody.Builder()
                                    .add("id_comments", commentId)
                                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                                    .add("version", "3.0")
                                    .build();
                    CountingRequestBody countingBody = new CountingRequestBody(body, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_delete.php"))
                            .post(countingBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    Log.d("OKHTTP3", "Delete get DONE");
                    response.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        delCommentThread.start();
    }

    /**
     * Sends the edited text of an existing comment from a new background thread, with the current
     * user id and token. The reply is only logged.
     */
    private void editCommentInDB(final String commentId, final String comment) {

        Thread editCommentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("id_comments", commentId);
                    Log.e("comment", comment);
                    OkHttpClient client = new OkHttpClient();

                    Log.d("OKHTTP3", "startUpdateComment");

                    RequestBody body =
                            new FormBody.Builder()
                                    .add("id_comments", commentId)
                                    .add("comment", comment)
                                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                                    .add("version", "3.0")
                                    .build();
                    CountingRequestBody countingBody = new CountingRequestBody(body, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_update.php"))
                            .post(countingBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    Log.d("OKHTTP3", "UPDATE get DONE");

                    String res  = response.body().string();
                    Log.e("editCommentInDB", res);

                    response.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        editCommentThread.start();
    }

    /**
     * Files a report for a comment from a new background thread and also sends the work id. Any
     * exception, not only IOException, is caught and logged.
     */
    private void reportComment(final String commentId) {

        Thread reportCommentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("id_comments", commentId);
                    OkHttpClient client = new OkHttpClient();

                    Log.d("OKHTTP3", "startReportComment");

                    RequestBody body =
                            new FormBody.Builder()
                                    .add("id_comments", commentId)
                                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                                    .add("id_rabota", mWork.getWorkId())
                                    .add("version", "3.0")
                                    .build();
                    CountingRequestBody countingBody = new CountingRequestBody(body, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                        }
                    });
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.service.example/api_2/work/comments_insert_reports.php"))
                            .post(countingBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    Log.d("OKHTTP3", "Report DONE");
                    response.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reportCommentThread.start();
    }

    /**
     * Swaps the comment list and the send-progress view. With show true the list goes GONE and
     * fades to alpha 0, while the progress view becomes visible and fades to 1; false does the
     * reverse. Visibility is set immediately and again when each fade ends.
     */
    private void showProgress(final boolean show) {

        // API 13 and later animate alpha; older versions only switch visibility.
        if (Build.VERSION.SDK_INT >= 13) {

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mCommentsCont.setVisibility(show ? View.GONE : View.VISIBLE);
            mCommentsCont.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCommentsCont.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            updateCommentProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            updateCommentProgress.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            updateCommentProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            updateCommentProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mCommentsCont.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending avatar requests whose holders belong to the destroyed view hierarchy; the
        // downloader keeps running for the retained instance.
        mAvatarDownloader.clearQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the downloader. Because the instance is retained, this runs when the fragment is
        // finally destroyed, not on rotation.
        mAvatarDownloader.quit();
    }
}
