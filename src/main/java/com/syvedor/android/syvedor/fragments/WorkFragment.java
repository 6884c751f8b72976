/*
 * Shows one work's details and lets the current user act on it. onCreate picks the Work from one
 * of several in-memory labs by whatList, clears WorkImgLab and starts a background
 * AvatarsDownloader that LoadImages feeds. onCreateView wires the buttons and binds the cached
 * data at once; LoadWork then refreshes status, dates, executor and rating flag from the server
 * and binds again. bindWork works out from the stored user id whether the user is the work's
 * customer or executor, then uses the status and mRatingIns to choose buttons and to open the
 * recall or attention dialog once each. WorkDone, SendRecall and ToggleBookmark post forms built
 * by userForm and judge the reply with errorCode.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.EmployerActivity;
import com.syvedor.android.syvedor.ImgPagerActivity;
import com.syvedor.android.syvedor.MapsActivitySingleWork;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.UserTrackerActivity;
import com.syvedor.android.syvedor.WorkExecutorsListActivity;
import com.syvedor.android.syvedor.noDisplayMethods.AvatarsDownloader;
import com.syvedor.android.syvedor.noDisplayMethods.CategoryWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A work's details, page 1 of WorkActivity: the work is found per whatList as WorkCommentsFragment
 * finds it, then refreshed from the server. The customer marks a work in progress done, and both
 * parties of a done work are asked for a review (RecallFragment).
 */
public class WorkFragment extends Fragment {

    private static final String ARG_WORK_ID = "work_id";
    private static final String ARG_WHAT_LIST = "whatList";
    private static final String TAG = "WorkFragment";
    private static final String TAG_RECALL = "RecallFragment";
    /**
     * Request codes set on the dialogs' target fragment, so onActivityResult can tell a review
     * result from a tracking answer.
     */
    private static final int REQUEST_RECALL = 1;
    private static final int REQUEST_TRACK = 2;

    private Work mWork;
    private String whatList;
    private UUID workIdUU;
    /**
     * Start and end dates stay empty until LoadWork fills them, and bindWork writes no dates while
     * the start is empty.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    /**
     * "0" until LoadWork reads executor_id, so no user counts as executor before the server
     * replies.
     */
    private String mExecutorId = "0";
    /**
     * Starts at "1", which keeps the recall button hidden until the server or a successful
     * WorkDone sets "0".
     */
    private String mRatingIns = "1";
    /**
     * Guard flags so that repeated bindWork calls, one per refresh, open each dialog at most once
     * per fragment instance.
     */
    private boolean mRecallAsked = false;
    private boolean mTrackAsked = false;

    private TextView mTitle, mPrice, mStatus, mInfo, mDates, mCity, mCategory, mViews;
    private View mDoneButton, mRecallButton, mImagesButton, mEditButton;
    /**
     * Background image thread, created only when a work was found and the network is up; otherwise
     * it stays null.
     */
    private AvatarsDownloader<Integer> mImgDownloader;

    public static WorkFragment newInstance(UUID workId, String whatList) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORK_ID, workId);
        args.putSerializable(ARG_WHAT_LIST, whatList);

        WorkFragment fragment = new WorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For callers without an id: workIdUU stays null, which only the "SingleWork" case in onCreate
     * does not need.
     */
    public static WorkFragment newInstance(String whatList) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WHAT_LIST, whatList);

        WorkFragment fragment = new WorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        workIdUU = (UUID) getArguments().getSerializable(ARG_WORK_ID);
        whatList = (String) getArguments().getSerializable(ARG_WHAT_LIST);

        // An unknown or null whatList, or any lookup exception, leaves mWork null, and
        // onCreateView then returns a view with no listeners.
        try {
            if (whatList != null) {
                switch (whatList) {
                    case "allWork":
                        mWork = WorkLab.get().getWork(workIdUU);
                        break;
                    case "categoryWork":
                        mWork = CategoryWorkLab.get().getWork(workIdUU);
                        break;
                    case "myWorkCustomer":
                        mWork = MyWorkLabCustomer.get().getWork(workIdUU);
                        break;
                    case "myWorkExecutor":
                        mWork = MyWorkLabExecutor.get().getWork(workIdUU);
                        break;
                    case "SingleWork":
                        // SingleWorkLab holds one work, so the id is not used here.
                        mWork = SingleWorkLab.get().getWork();
                        break;
                    case "mapWork":
                        mWork = MarkersLab.get().getWork(workIdUU);
                        break;
                }
                Log.e(TAG, whatList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The work's images are downloaded to pager_img0.jpg, pager_img1.jpg, ... and counted anew.
        WorkImgLab.clearWorkImgLab();
        if (mWork != null && Syvedor.isNetworkAvailableAndConnected(getActivity())) {
            mImgDownloader = new AvatarsDownloader<>(new Handler());
            mImgDownloader.setAvatarDownloadListener(new AvatarsDownloader.AvatarsDownloadListener<Integer>() {
                @Override
                public void onAvatarsDownloaded(Integer target, Bitmap thumbnail) {
                    // One entry per delivered image; the images button appears with the first
                    // delivery.
                    WorkImgLab.add(null);
                    if (mImagesButton != null) {
                        mImagesButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            mImgDownloader.start();
            // getLooper waits until the thread's looper exists; the actual queuing happens later,
            // in LoadImages.onPostExecute, after the server replies.
            mImgDownloader.getLooper();
            new LoadImages().execute(mWork.getWorkId());
        }
    }

    @Override
    public void onDestroy() {
        // Quitting the thread drops any downloads still queued when the fragment goes away.
        super.onDestroy();
        if (mImgDownloader != null) {
            mImgDownloader.quit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_work_details, container, false);

        mTitle = v.findViewById(R.id.work_details_title);
        mPrice = v.findViewById(R.id.work_details_price);
        mStatus = v.findViewById(R.id.work_details_status);
        mInfo = v.findViewById(R.id.work_details_info);
        mDates = v.findViewById(R.id.work_details_dates);
        mCity = v.findViewById(R.id.work_details_city);
        mCategory = v.findViewById(R.id.work_details_category);
        mViews = v.findViewById(R.id.work_details_views);
        mDoneButton = v.findViewById(R.id.work_details_done_button);
        mRecallButton = v.findViewById(R.id.work_details_recall_button);
        mEditButton = v.findViewById(R.id.work_details_edit_button);

        // Without a work there is nothing to bind, so every button is left inert.
        if (mWork == null) {
            return v;
        }

        v.findViewById(R.id.work_details_map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mWork.getAddress())) {
                    Toast.makeText(getActivity(), "Адрес не указан", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map screen shows the work held by SingleWorkLab.
                if (!"SingleWork".equals(whatList)) {
                    // The lab is replaced, so an earlier single work held there is lost.
                    SingleWorkLab.clearSingleWorkLab();
                    SingleWorkLab.add(mWork);
                }
                startActivity(MapsActivitySingleWork.newIntent(getActivity(), whatList, mWork.getId()));
            }
        });

        mImagesButton = v.findViewById(R.id.work_details_images_button);
        mImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always opens the pager at the first image.
                startActivity(ImgPagerActivity.newIntent(getActivity(), 0));
            }
        });
        // Covers images that arrived before the view was created; later deliveries set visibility
        // in the listener.
        if (WorkImgLab.get() != null) {
            mImagesButton.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.work_details_customer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.newIntent(getActivity(), mWork.getCustomerId()));
            }
        });

        v.findViewById(R.id.work_details_answers_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(WorkExecutorsListActivity.newIntent(getActivity(), mWork.getWorkId(),
                        mWork.getId(), whatList));
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until WorkDone's reply so the request can't be sent twice;
                // onPostExecute enables it again.
                mDoneButton.setEnabled(false);
                new WorkDone().execute(mWork.getWorkId());
            }
        });

        mRecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecall();
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(EmployerActivity.newIntent(getActivity(), mWork.getWorkId()));
            }
        });

        // Bookmarks need a logged-in user because userForm sends the stored id and token.
        if (SyvedorShareds.getUserId(getActivity()) != null) {
            View bookmark = v.findViewById(R.id.work_details_bookmark_button);
            bookmark.setVisibility(View.VISIBLE);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ToggleBookmark().execute(mWork.getWorkId());
                }
            });
        }

        // Binds local data first; LoadWork binds again once the refreshed fields arrive.
        bindWork();
        if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {
            new LoadWork().execute(mWork.getWorkId());
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The score and text from RecallFragment become params[1] and params[2] of SendRecall.
        if (requestCode == REQUEST_RECALL && resultCode == Activity.RESULT_OK && data != null) {
            new SendRecall().execute(mWork.getWorkId(),
                    data.getStringExtra(RecallFragment.EXTRA_IS_GOOD),
                    data.getStringExtra(RecallFragment.EXTRA_TEXT));
        }
        if (requestCode == REQUEST_TRACK && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getActivity(), UserTrackerActivity.class)
                    .putExtra("work_id", mWork.getWorkId()).putExtra("work_title", mWork.getTitle()));
        }
    }

    /**
     * Safe to call many times: it rewrites every view from mWork and the fields LoadWork set, and
     * only the ask flags stop the dialogs from repeating.
     */
    private void bindWork() {
        String[] currencies = getResources().getStringArray(R.array.currency_short);
        String[] statuses = getResources().getStringArray(R.array.work_details_status);

        mTitle.setText(mWork.getTitle());
        // Codes are 1-based: currency "2" selects currencies[1], and an unknown code yields an
        // empty suffix.
        mPrice.setText(mWork.getPrice() + " " + item(currencies, mWork.getCurrency()));
        String status = item(statuses, mWork.getStatus());
        if ("2".equals(mWork.getQuicklyWork())) {
            status = status + ", срочно";
        }
        mStatus.setText(status);
        mInfo.setText(mWork.getInfo());
        if (!TextUtils.isEmpty(mStartDate)) {
            mDates.setText("С " + formatDate(mStartDate) + " по " + formatDate(mEndDate));
        }
        String city = mWork.getCity();
        if (!TextUtils.isEmpty(mWork.getRegionName())) {
            city = city + ", " + mWork.getRegionName();
        }
        mCity.setText(city);
        mCategory.setText(mWork.getCategoryTitle());
        mViews.setText("Просмотров: " + mWork.getViewsCount());

        String userId = SyvedorShareds.getUserId(getActivity());
        // A missing user id makes the user neither customer nor executor, so every action button
        // is hidden.
        boolean isCustomer = userId != null && userId.equals(mWork.getCustomerId());
        boolean isExecutor = userId != null && userId.equals(mExecutorId);
        // The done button shows only to the customer while the status is "2"; a successful
        // WorkDone sets "3", which hides it.
        mDoneButton.setVisibility(isCustomer && "2".equals(mWork.getStatus()) ? View.VISIBLE : View.GONE);
        mEditButton.setVisibility(isCustomer ? View.VISIBLE : View.GONE);

        // Example: customer, status "3", mRatingIns "0" shows the button and opens the dialog;
        // after SendRecall succeeds mRatingIns is "1" and the button hides.
        boolean canRecall = (isCustomer || isExecutor) && "3".equals(mWork.getStatus())
                && "0".equals(mRatingIns);
        mRecallButton.setVisibility(canRecall ? View.VISIBLE : View.GONE);
        if (canRecall && !mRecallAsked) {
            mRecallAsked = true;
            showRecall();
        }
        // Asks the executor of a work with status "2" once; a positive answer comes back as
        // REQUEST_TRACK.
        if (isExecutor && "2".equals(mWork.getStatus()) && !mTrackAsked) {
            mTrackAsked = true;
            AttentionDialog dialog = AttentionDialog.newInstance(13);
            dialog.setTargetFragment(WorkFragment.this, REQUEST_TRACK);
            dialog.show(getFragmentManager(), "AttentionDialog");
        }
    }

    private void showRecall() {
        RecallFragment dialog = new RecallFragment();
        // The dialog returns its score and text to onActivityResult with REQUEST_RECALL.
        dialog.setTargetFragment(WorkFragment.this, REQUEST_RECALL);
        dialog.show(getFragmentManager(), TAG_RECALL);
    }

    /** The item for a code "1", "2", ... or "" for an unknown code. */
    private static String item(String[] items, String code) {
        try {
            // Example: code "3" returns items[2]; "0", "abc", null or a code past the end throws
            // and falls to "".
            return items[Integer.parseInt(code) - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String formatDate(String date) {
        try {
            // Reformats a server time such as "yyyy-MM-dd HH:mm:ss" into day, month name and time
            // in the device locale; a value that fails to parse is shown as it came.
            return new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault()).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** Posts the form and returns the reply text, or null when the request fails. */
    private static String post(String url, FormBody body) {
        try {
            // The address is passed through SyvedorConst.url before use; each call builds its own
            // OkHttpClient and runs it on the calling, background thread.
            Request request = new Request.Builder().url(SyvedorConst.url(url)).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is read fully before close, so the returned string stays valid.
            String res = response.body().string();
            response.close();
            Log.e(TAG, res);
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the error code of a reply, "" for a success and "-1" for no reply. */
    private static String errorCode(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            // Example: a reply holding "response" gives ""; {"error":{"error_code":"2"}} gives
            // "2"; a null or malformed reply throws and gives "-1".
            return jObj.has("response") ? "" : jObj.getJSONObject("error").getString("error_code");
        } catch (JSONException | NullPointerException e) {
            return "-1";
        }
    }

    /**
     * Returns the builder unbuilt so callers can add their own fields before build().
     */
    private FormBody.Builder userForm(String workId) {
        return new FormBody.Builder()
                .add("id_rabota", workId)
                .add("id_users", SyvedorShareds.getUserId(getActivity()))
                .add("token", SyvedorShareds.getUserToken(getActivity()))
                .add("version", "3.0");
    }

    private class LoadWork extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String res = post("https://backend.example/api_2/work/work_get_info_test.php",
                    new FormBody.Builder()
                            .add("id_rabota", params[0])
                            .add("version", "3.0")
                            .build());
            try {
                // The details sit under work, then info; a failed post yields null here, the parse
                // throws and null is returned.
                return new JSONObject(res).getJSONObject("work").getJSONObject("info");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject info) {
            // isAdded stops an answer that arrives after the fragment is detached from touching
            // views or the activity.
            if (info == null || !isAdded()) {
                return;
            }
            // optString with the current value as fallback keeps cached data when the reply omits
            // a key.
            mWork.setStatus(info.optString("status", mWork.getStatus()));
            mWork.setViewsCount(info.optString("views", mWork.getViewsCount()));
            if (info.has("adres")) {
                mWork.setAddress(info.optString("adres"));
            }
            mStartDate = info.optString("time_start");
            mEndDate = info.optString("time_end");
            mExecutorId = info.optString("executor_id", "0");
            // The customer's rating sets executor_rating_ins, the executor's customer_rating_ins.
            boolean isCustomer = TextUtils.equals(SyvedorShareds.getUserId(getActivity()), mWork.getCustomerId());
            // Example: the customer reads executor_rating_ins; "0" there makes bindWork offer the
            // review, and a missing key falls back to "1".
            mRatingIns = info.optString(isCustomer ? "executor_rating_ins" : "customer_rating_ins", "1");
            bindWork();
        }
    }

    /** Queues the work's image URLs (img_get_all) for download in their order. */
    private class LoadImages extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... params) {
            try {
                return new JSONArray(post("https://backend.example/api_2/work/img_get_all.php",
                        new FormBody.Builder().add("id_rabota", params[0]).add("version", "3.0").build()));
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray images) {
            // Only the first 8 entries are queued, with their index as target, so the downloader
            // writes files in this order.
            for (int i = 0; images != null && i < images.length() && i < 8; i++) {
                mImgDownloader.queueThumbnail(i, images.optJSONObject(i).optString("url"));
            }
        }
    }

    private class WorkDone extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread; an empty string means success.
            return errorCode(post("https://backend.example/api_2/work/work_done.php",
                    userForm(params[0]).build()));
        }

        @Override
        protected void onPostExecute(String error) {
            if (!isAdded()) {
                return;
            }
            // Enabled again on every outcome, but bindWork hides it after success because the
            // status becomes "3".
            mDoneButton.setEnabled(true);
            if (error.equals("")) {
                Toast.makeText(getActivity(), "Задание выполнено", Toast.LENGTH_SHORT).show();
                // Sets locally what the server now holds, so bindWork offers the review without
                // waiting for a refresh.
                mWork.setStatus("3");
                mRatingIns = "0";
                bindWork();
            } else if (error.equals("2")) {
                // Error code "2" makes the fragment call Syvedor.clearAndExit instead of showing a
                // message.
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Не удалось завершить задание", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SendRecall extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Extends the shared user form with the score and review text.
            return errorCode(post("https://backend.example/api_2/work/rating_insert.php",
                    userForm(params[0])
                            .add("score", params[1])
                            .add("recall", params[2])
                            .build()));
        }

        @Override
        protected void onPostExecute(String error) {
            if (!isAdded()) {
                return;
            }
            if (error.equals("")) {
                Toast.makeText(getActivity(), "Спасибо за отзыв", Toast.LENGTH_SHORT).show();
                // Marks the review as given, so bindWork hides the recall button.
                mRatingIns = "1";
                bindWork();
            } else if (error.equals("2")) {
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Не удалось отправить отзыв", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Adds the work to the user's bookmarks or takes it out again; the reply tells which. */
    private class ToggleBookmark extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the two one after
         * the other for each task.
         */
        private String mBookmark = "";

        @Override
        protected String doInBackground(String... params) {
            String res = post("https://backend.example/api_2/bookmarks/bookmarks_work_toggle.php",
                    userForm(params[0]).build());
            try {
                // Holds "1" when the work is now bookmarked; stays "" if the reply can't be
                // parsed.
                mBookmark = new JSONObject(res).getJSONObject("response").getString("bookmark");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            // Success or failure is judged by errorCode alone, separate from reading the bookmark
            // flag.
            return errorCode(res);
        }

        @Override
        protected void onPostExecute(String error) {
            if (!isAdded()) {
                return;
            }
            if (error.equals("")) {
                // A flag of "1" shows the added message; any other value shows the removed one.
                Toast.makeText(getActivity(), mBookmark.equals("1") ? "Добавлено в закладки" : "Удалено из закладок",
                        Toast.LENGTH_SHORT).show();
            } else if (error.equals("2")) {
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Не удалось изменить закладки", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
