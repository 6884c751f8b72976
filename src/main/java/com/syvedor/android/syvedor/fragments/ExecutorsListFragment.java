/*
 * Shows a scrollable, pull-to-refresh list of executors fetched from a search endpoint, either for
 * a city or region, or for a city or region filtered by one category. A factory puts the arguments
 * in a Bundle; onCreate reads them and starts the avatar downloader; onCreateView starts
 * GetExecutors or GetExecutorsByCategory, whose onPostExecute installs a fresh adapter, a
 * load-more listener and a scroll listener. Scrolling near the end adds a loading row and, after a
 * delay, runs LoadItems or LoadItemsCategory, which append the next page. The tasks share limit,
 * isLoading, isSwiping and the avatarList and mExecutorsList pair, which stay index-aligned
 * because every parsed executor adds its URL at the same position.
 */
package com.syvedor.android.syvedor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvedor.android.syvedor.Interfaces.OnLoadMoreListener;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.AvatarsDownloader;
import com.syvedor.android.syvedor.noDisplayMethods.CustomModel;
import com.syvedor.android.syvedor.noDisplayMethods.Executor;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the shared CustomModel in onCreate; its stateChanged callback only writes
 * a log line.
 */
public class ExecutorsListFragment extends Fragment implements CustomModel.OnCustomStateListener {
    private static final String ARG_OBJECT_ID = "cityId";
    private static final String ARG_IS_REGION = "ExecutorsListFragment.is_region";
    private static final String ARG_IS_REGION_CAT = "ExecutorsListFragment.is_region_cat";
    private static final String TAG = "ExecutorsListFragment";
    /**
     * Backing list of the current adapter. The ExecutorsAdapter constructor points it at the list
     * it receives, so after a full fetch it is the same object as mExecutors, and the page tasks
     * append to it. A null entry marks the temporary loading row.
     */
    private List<Executor> mExecutorsList;
    /**
     * Built anew in the background step of each full fetch and handed to a new adapter in that
     * fetch's onPostExecute.
     */
    private List<Executor> mExecutors;
    private ExecutorsAdapter mAdapter;
    /**
     * Static, so all instances share it and the static helpers can reach views; each onCreateView
     * overwrites these with the newest inflated views.
     */
    private static RecyclerView mExecutorsRecyclerView;
    private View mWorkListView, mProgressView;
    private static View mParentView;
    private TextView mNoExecutors;
    private ImageView mImageView;
    private LinearLayoutManager llm;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    private String objectId;
    /**
     * Value sent as the "limit" form field. A full fetch sets it to 0 before its request and to
     * 100 once its entries are parsed; each page task sends the current value and then adds 100,
     * so the first three requests send 0, 100 and 200.
     */
    private int limit = 100;
    private int limitCat = 100;
    /**
     * Set by the scroll listener when it asks for another page and cleared by setLoaded once that
     * page is appended, so the listener does not ask again while a page is awaited.
     */
    private boolean isLoading = false;
    /**
     * Each flag picks region_id instead of city_id as the form field carrying the id in its set of
     * requests.
     */
    private boolean isRegion, isRegionCat;
    private int totalItemCount, lastVisibleItem;
    /**
     * True from a pull-to-refresh until the refreshed list is shown; while set, row clicks are
     * ignored and the fetch's onPostExecute skips the progress fade.
     */
    private boolean isSwiping = false;
    private static View mBackground;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static ArrayList<HashMap<String, String>> executorList;
    /**
     * Distance in rows from the end at which another page is requested: with 100 rows loaded, any
     * last visible position of 20 or more qualifies, since 100 <= 20 + 80.
     */
    private int visibleThreshold = 80;
    private AvatarsDownloader<ExecutorsHolder> mAvatarDownloader;
    /**
     * Avatar URLs in step with mExecutorsList: each parsed executor adds its URL here at the same
     * index, and onBindViewHolder reads the URL by the row's position. Each full fetch replaces it
     * with a new empty list in onPreExecute.
     */
    private List<String> avatarList = new ArrayList<>();
    int avatarCount = 0;
    int urlCount = 0;
    private String argObjectIdCat, argCat1;
    private static final String ARG_OBJECT_ID_CAT = "objectIdcat";
    private static final String ARG_CAT1 = "c1";

    /**
     * Builds a fragment for an unfiltered list: the id comes back as objectId, whose presence
     * makes onCreateView start GetExecutors, and the flag chooses region_id over city_id in every
     * request.
     */
    public static ExecutorsListFragment newInstance(String cityId, boolean isRegion) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT_ID, cityId);
        args.putBoolean(ARG_IS_REGION, isRegion);
        ExecutorsListFragment executorsListFragment = new ExecutorsListFragment();
        executorsListFragment.setArguments(args);
        return executorsListFragment;
    }



    /**
     * Builds a fragment for a category-filtered list: a non-null objectIdcat makes onCreateView
     * start GetExecutorsByCategory, catId is sent as category_id, and the flag chooses region_id
     * over city_id.
     */
    public static ExecutorsListFragment newInstanceCategoryFilter(String objectIdcat, String catId, boolean isRegionCat) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT_ID_CAT, objectIdcat);
        args.putSerializable(ARG_CAT1, catId);
        args.putSerializable(ARG_IS_REGION_CAT, isRegionCat);
        ExecutorsListFragment executorsListFragment = new ExecutorsListFragment();
        executorsListFragment.setArguments(args);
        return executorsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps onCreate and onDestroy to once per fragment, so the downloader
        // started below outlives view recreation on configuration changes, while onDestroyView
        // clears its pending work.
        setRetainInstance(true);
        // Both argument sets are read; only the keys put by the factory that was used are present,
        // so the other set stays null or false.
        objectId = (String) getArguments().getSerializable(ARG_OBJECT_ID);
        isRegion = getArguments().getBoolean(ARG_IS_REGION, false);
        isRegionCat = getArguments().getBoolean(ARG_IS_REGION_CAT, false);
        argObjectIdCat = (String) getArguments().getSerializable(ARG_OBJECT_ID_CAT);
        argCat1 = (String) getArguments().getSerializable(ARG_CAT1);
        CustomModel.getInstance().setListener(this);
        // Created on the thread running onCreate, the main thread, and handed to the downloader
        // along with the listener below.
        Handler responseHandler = new Handler();
        mAvatarDownloader = new AvatarsDownloader<>(responseHandler);
        mAvatarDownloader.setAvatarDownloadListener(new AvatarsDownloader.AvatarsDownloadListener<ExecutorsHolder>() {
            @Override
            public void onAvatarsDownloaded(ExecutorsHolder target, Bitmap ava) {
                // A download can finish after the fragment has left its activity; only an attached
                // fragment binds the bitmap, which also stores it on the holder's executor.
                if (getActivity() != null && isAdded()) {
                    target.bindAvatar(ava);
                    avatarCount += 1;
                }
            }
        });
        // Started once per retained instance and stopped with quit() in onDestroy.
        mAvatarDownloader.start();
        mAvatarDownloader.getLooper();
        Log.i(TAG, "Background thread started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_executors_list, container,
                false);
        try {
            // The views found here are used by showProgress, the empty-state branch and the
            // refresh listener; a missing view id lands in the catch below.
            mWorkListView = view.findViewById(R.id.executors_list_body);
            mProgressView = view.findViewById(R.id.executors_list_progress);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout_executors_list);
            mImageView = (ImageView) view.findViewById(R.id.fragment_executors_list_no_works_img);
            mNoExecutors = (TextView) view.findViewById(R.id.fragment_executors_list_no_work_title);
            mExecutorsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_executors_list_rec_view);
            mParentView = view.findViewById(R.id.fragment_executors_list_relative);
            mBackground = view.findViewById(R.id.fragment_executors_list_background_view);
            // Starts the first full fetch behind the progress view; that fetch's onPostExecute
            // calls showProgress(false) to reveal the list again.
            if (objectId != null) {
                Log.d("objectId", objectId);
                showProgress(true);
                String[] params = new String[]{objectId};
                new GetExecutors().execute(params);
            }
            // Only the category factory sets this argument, so normally only one of the two
            // fetches starts.
            if (argObjectIdCat != null) {
                showProgress(true);
                String[] params = new String[]{argObjectIdCat, argCat1};
                new GetExecutorsByCategory().execute(params);
            }
            // A refresh hides the list and reruns the same full fetch with isSwiping set. The
            // fetch resets limit to 0 and avatarList before its request, and its onPostExecute
            // stops the spinner, shows the list again when it is not empty, and clears isSwiping.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mExecutorsRecyclerView.setVisibility(View.GONE);
                    if (objectId != null) {
                        Log.d("objectId", objectId);
                        String[] params = new String[]{objectId};
                        isSwiping = true;
                        new GetExecutors().execute(params);
                    }
                    if (argObjectIdCat != null) {
                        String[] params = new String[]{argObjectIdCat, argCat1};
                        isSwiping = true;
                        mExecutorsRecyclerView.setVisibility(View.GONE);
                        new GetExecutorsByCategory().execute(params);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while wiring the view is printed, and the inflated view is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("RESUME", "DONE");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("STOP", "DONE");
    }

    /**
     * Static helpers toggle the background view of the most recently created instance;
     * onCreateView must have run first, since mBackground is null until then.
     */
    public static void setVisibleBackground(){
        mBackground.setVisibility(View.VISIBLE);
        Log.e("setVisibleBackground", "DONE");
    }
    public static void setGoneBackground(){
        mBackground.setVisibility(View.GONE);
        Log.e("setGoneBackground", "DONE");
    }

    /**
     * Holder for the null placeholder row shown at the end of the list while a page is awaited.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public void stateChanged(String string) {
        try {
            Log.e(TAG, "stateChanged");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAllMarkersCityCategory(String cityId, String category1, String category2, String category3,
                                           String category4, String category5) {
        List<Work> list = new ArrayList<>();
        try {
            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startDownloadingAllMarkers");
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("city_id", cityId)
                    .add("category1", category1)
                    .add("category2", category2)
                    .add("category3", category3)
                    .add("category4", category4)
                    .add("category5", category5);
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://jobs-board.example/app/get_all_markers_city_cat.php"))
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            JSONArray jArray = new JSONArray(response.body().string());
            Log.d("OKHTTP3", "WorkListAllMarkers get DONE");
            response.close();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                String wrktId = json.getString("id_rabota");
                String workTitle = json.getString("title");
                String workPrice = json.getString("oplata");
                String workInfo = json.getString("info");
                String startDate = json.getString("time_start");
                String endDate = json.getString("time_end");
                json.getString("city_id");
                String imgId = json.getString("unique_id");
                String categoryId = json.getString("category_id");
                json.getString("id_users");
                String status = json.getString("status");
                String lat1 = json.getString("lat");
                String lng1 = json.getString("lng");
                String catTitle = json.getString("category");
                String quicklyWork = json.getString("quickly");
                String address = json.getString("adres");
                String currency = json.getString("currency");
                Work work = new Work();
                work.setWorkId(wrktId);
                work.setTitle(workTitle);
                work.setPrice(workPrice);
                work.setInfo(workInfo);
                work.setStartDate(startDate);
                work.setEndDate(endDate);
                work.setImgId(imgId);
                work.setCategoryId(categoryId);
                work.setCustomerId("id_users");
                work.setStatus(status);
                work.setLat1(lat1);
                work.setLng1(lng1);
                work.setCategoryTitle(catTitle);
                work.setQuicklyWork(quicklyWork);
                work.setAddress(address);
                work.setCurrency(currency);
                list.add(work);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();

        }
        MarkersLab.get(list);
    }
    /**
     * On API 13 and above, crossfades the list and progress views over the platform's short
     * animation time. Visibility is set at once so the views switch immediately, and again when
     * each fade ends so the view faded to alpha 0 is GONE. Older versions only swap visibility;
     * getResources needs an attached fragment.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
            mWorkListView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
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
            mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Keeps no list of its own: the constructor points the fragment's mExecutorsList at the given
     * list, so the page tasks append through that field and then notify this adapter.
     */
    private class ExecutorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ExecutorsAdapter(List<Executor> list) {
            mExecutorsList = list;
        }

        /**
         * Stores the listener in the fragment field that the scroll listener reads before asking
         * for a page.
         */
        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the loading placeholder; every other entry is an executor row.
            return mExecutorsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_executor, parent, false);
                return new ExecutorsHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Executor rows are bound only when avatarList has entries. The same position indexes
            // mExecutorsList and avatarList, so both must grow together in the same order. Binding
            // queues the row's avatar URL, and the downloader later calls back with the bitmap for
            // this holder.
            if (holder instanceof ExecutorsHolder) {
                if (!avatarList.isEmpty()) {
                    Executor mExecutor = mExecutorsList.get(position);
                    ExecutorsHolder executorsHolder = (ExecutorsHolder) holder;
                    executorsHolder.bindExecutor(mExecutor);
                    String url = avatarList.get(position);
                    mAvatarDownloader.queueThumbnail(executorsHolder, url);
                }

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loading = (LoadingViewHolder) holder;
                loading.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // A missing list counts as zero rows.
            return (mExecutorsList == null) ? 0 : mExecutorsList.size();
        }

        /**
         * Called after a page is appended so the scroll listener can request the next one.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    @Override
    public void onDestroyView() {
        // The holders of the destroyed view will not be shown again while the retained fragment
        // lives on, so their queued avatar requests are dropped.
        super.onDestroyView();
        mAvatarDownloader.clearQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the downloader with the fragment, matching the start() in onCreate.
        mAvatarDownloader.quit();
    }

    /**
     * One row: name, category, phone and avatar, bound from the Executor held in mExecutor.
     */
    private class ExecutorsHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView mUserName;
        private TextView mCategoryTitle;
        private TextView mPhoneNumber;
        private ImageView mAvatar;
        private Executor mExecutor;
        private String allWork = "allWork";
        private String categoryWork = "categoryWork";
        private String myWorkCustomer = "myWorkCustomer";
        private String myWorkExecutor = "myWorkExecutor";
        public ExecutorsHolder(View itemView) {
            super(itemView);
            mUserName = (TextView) itemView.findViewById(R.id.list_item_executor_first);
            mAvatar = (ImageView) itemView.findViewById(R.id.list_item_executor_img);
            mCategoryTitle = (TextView) itemView.findViewById(R.id.list_item_executor_category_title);
            mPhoneNumber = (TextView) itemView.findViewById(R.id.list_item_executor_phone_number);
            // Tapping the number opens the dialer with a tel: URI built from the bound executor's
            // phone; ACTION_DIAL only fills in the number, it does not place the call.
            mPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = "tel:" + mExecutor.getPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    startActivity(intent);
                }
            });
            // Taps elsewhere on the row go to onClick below.
            itemView.setOnClickListener(this);
            itemView.setClickable(true);

        }

        /**
         * Caching the bitmap on the executor lets bindExecutor show it directly when the row is
         * bound again.
         */
        public void bindAvatar(Bitmap ava) {
            mAvatar.setImageBitmap(ava);
            mExecutor.setSmallAvatar(ava);
        }

        /**
         * Sets the name as first and last joined by one space, the category text, and the phone
         * number; a bitmap already cached on the executor is shown at once.
         */
        public void bindExecutor(Executor executor) {
            mExecutor = executor;
            String firstLast = mExecutor.getFirst() + " " + mExecutor.getLast();
            mUserName.setText(firstLast);
            String category;
            // An empty or null category shows a fixed placeholder label instead.
            if (TextUtils.isEmpty(mExecutor.getCategory())) {
                category = "не указана";
            } else {
                category = mExecutor.getCategory();
            }
            mCategoryTitle.setText(category);
            String phone = mExecutor.getPhoneNumber();
            mPhoneNumber.setText(phone);
            if (mExecutor.getSmallAvatar() != null) {
                mAvatar.setImageBitmap(mExecutor.getSmallAvatar());
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the executor's profile only when SyvedorShareds.getRecycleClickable reports
            // true for the activity and no refresh is in progress.
            if (SyvedorShareds.getRecycleClickable(getActivity())) {
                if (!isSwiping) {
                    Log.e("getExecutorId", mExecutor.getExecutorId());
                    Intent i = ProfileActivity.newIntent(getActivity(), mExecutor.getExecutorId());
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Fetches the next page of the unfiltered list: posts the id with the current limit, parses
     * the items into a private page, then appends page and URLs to the shared lists on the main
     * thread.
     */
    private class LoadItems extends AsyncTask<Void, Void, Void> {
        // The next page, added to the shown lists on the main thread in onPostExecute.
        private List<Executor> mPage = new ArrayList<>();
        private List<String> mPageAvatars = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A 300-second read timeout gives slow responses time to arrive before an
                // IOException ends the request.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(300L, TimeUnit.SECONDS)
                        .build();
                Log.d("OKHTTP3", "startDownloadingWorkList");
                FormBody.Builder formBuilder = null;
                Request request = null;
                // isRegion picks which form field carries objectId; both branches post to the same
                // endpoint with version 3.0.
                if (!isRegion) {
                    Log.e("LoadItems", "CITY");
                    Log.e("LoadItems", objectId);
                    Log.e("LoadItems limit", String.valueOf(limit));
                    formBuilder = new FormBody.Builder()
                            .add("city_id", objectId)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");

                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder().
                            url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php")).
                            post(formBody).
                            build();
                } else {
                    Log.e("LoadItems", "REGION");
                    Log.e("LoadItems", objectId);
                    Log.e("LoadItems limit", String.valueOf(limit));
                    formBuilder = new FormBody.Builder()
                            .add("region_id", objectId)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder().
                            url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php")).
                            post(formBody).
                            build();
                }

                Response response = client.newCall(request).execute();
                String res = response.body().string();
                Log.d("data", res);
                Log.d("OKHTTP3", "WorkList get DONE");
                // The body must be a JSON object with an items array; otherwise a JSONException is
                // caught below and the page stays empty.
                JSONArray jData = new JSONObject(res).getJSONArray("items");
                response.close();
                executorList = new ArrayList<>();

                // Every key read in the loop is required: getString throws for a missing key,
                // ending the parse at that entry with the earlier entries kept. Values read
                // without being stored still make their keys required.
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject entry = jData.getJSONObject(i);
                    String firstName = entry.getString("first_name");
                    String lastName = entry.getString("last_name");
                    entry.getString("country_id");
                    entry.getString("region_id");
                    entry.getString("city_id");
                    entry.getString("dob");
                    entry.getString("info");
                    entry.getString("work_category_id");
                    entry.getString("education");
                    entry.getString("citizenship");
                    entry.getString("previous_conviction");
                    entry.getString("email");
                    String phone_number = entry.getString("phone_number");
                    entry.getString("vk_id");
                    entry.getString("driver_license");
                    entry.getString("driver_category");
                    entry.getString("personal_transport");
                    entry.getString("follow");
                    entry.getString("last_activity");
                    entry.getString("date_reg");
                    String id_users = entry.getString("id_users");
                    entry.getString("region_ru");
                    entry.getString("city_ru");
                    String avatarUrl = entry.getString("small_avatar");
                    // Builds the shown category: only category, or "category, subcategory" when
                    // both keys exist and category is not empty. Category Plumbing with
                    // subcategory Pipes gives "Plumbing, Pipes"; with no category key the result
                    // stays empty even when a subcategory is present.
                    String subCat = "";
                    if (entry.has("category")) {
                        subCat = entry.getString("category");
                    }
                    if (entry.has("subcategory") && !TextUtils.isEmpty(subCat)) {
                        subCat = subCat + ", " + entry.getString("subcategory");
                    }
                    String workCategoryId = entry.getString("work_category_id");
                    // URL and executor are added in the same pass, keeping mPageAvatars and mPage
                    // index-aligned.
                    mPageAvatars.add(avatarUrl);
                    Executor executor = new Executor();
                    executor.setFirst(firstName);
                    executor.setLast(lastName);
                    executor.setExecutorId(id_users);
                    executor.setAvatarUrl(avatarUrl);
                    executor.setCategory(subCat);
                    executor.setCategoryId(workCategoryId);
                    executor.setPhoneNumber(phone_number);
                    mPage.add(executor);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Runs whether or not the request succeeded, so after the page sent with 100 the next
            // one sends 200.
            limit = limit + 100;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                // Defers the append to a later main-thread message; the executors and their URLs
                // are added together so positions still match, then the adapter is refreshed and
                // setLoaded lets scrolling request again.
                mExecutorsRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mExecutorsList.addAll(mPage);
                        avatarList.addAll(mPageAvatars);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setLoaded();
                        Log.d("ItemsCOUNT 2", String.valueOf(mAdapter.getItemCount()));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full fetch for a category-filtered list: replaces the whole list, records the server's total
     * count, and installs the adapter and the listeners that drive LoadItemsCategory.
     */
    private class GetExecutorsByCategory extends AsyncTask<String, Void, List<Executor>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request: the first request sends limit 0, and
            // avatarList starts empty so it fills in step with the new list.
            limit = 0;
            avatarList = null;
            avatarList = new ArrayList<>();
        }
        /**
         * Total number of matches from the response's count field; it stays 0 when the request or
         * parsing fails, so the scroll listener never asks for more, since no row count is below
         * 0.
         */
        private int mUsersCount = 0;
        @Override
        protected List<Executor> doInBackground(String... params) {
            Log.e(TAG, argCat1 + " " + argObjectIdCat);
            // A missing category id is sent as an empty string, so category_id always has a text
            // value.
            if (argCat1 == null) {
                argCat1 = "";
            }
            // A new list per run; the adapter created in onPostExecute takes this object as
            // mExecutorsList.
            mExecutors = new ArrayList<Executor>();
            Log.d("params", Arrays.toString(params));
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(300L, TimeUnit.SECONDS)
                        .build();
                Log.e("OKHTTP3", "DwnlgCategoryExecutorsList");
                FormBody.Builder formBuilder = null;
                Request request = null;
                // isRegionCat picks which form field carries argObjectIdCat.
                if (!isRegionCat) {
                    Log.e(TAG, "CITY");
                    Log.e(TAG, argObjectIdCat);
                    formBuilder = new FormBody.Builder()
                            .add("city_id", argObjectIdCat)
                            .add("category_id", argCat1)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php"))
                            .post(formBody)
                            .build();
                } else {
                    Log.e(TAG, "REGION");
                    Log.e(TAG, argObjectIdCat);
                    formBuilder = new FormBody.Builder()
                            .add("region_id", argObjectIdCat)
                            .add("category_id", argCat1)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                Log.e("res", res);
                // The object is kept because count is read from it after the items are parsed.
                JSONObject resultJson = new JSONObject(res);
                JSONArray jData = resultJson.getJSONArray("items");
                Log.d("data", String.valueOf(jData));
                Log.d("OKHTTP3", "CategoryWorkList get DONE");
                response.close();
                executorList = new ArrayList<>();
                // The same required keys and category rule apply as in LoadItems.
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject entry = jData.getJSONObject(i);
                    String firstName = entry.getString("first_name");
                    String lastName = entry.getString("last_name");
                    entry.getString("country_id");
                    entry.getString("region_id");
                    entry.getString("city_id");
                    entry.getString("dob");
                    entry.getString("info");
                    entry.getString("work_category_id");
                    entry.getString("education");
                    entry.getString("citizenship");
                    entry.getString("previous_conviction");
                    entry.getString("email");
                    String phone_number = entry.getString("phone_number");
                    entry.getString("vk_id");
                    entry.getString("driver_license");
                    entry.getString("driver_category");
                    entry.getString("personal_transport");
                    entry.getString("follow");
                    entry.getString("last_activity");
                    entry.getString("date_reg");
                    String id_users = entry.getString("id_users");
                    entry.getString("region_ru");
                    entry.getString("city_ru");
                    String avatarUrl = entry.getString("small_avatar");
                    String subCat = "";
                    if (entry.has("category")) {
                        subCat = entry.getString("category");
                    }
                    if (entry.has("subcategory") && !TextUtils.isEmpty(subCat)) {
                        subCat = subCat + ", " + entry.getString("subcategory");
                    }
                    String workCategoryId = entry.getString("work_category_id");
                    // Filled from the background thread into the list created in onPreExecute, one
                    // URL per executor at the same index as mExecutors.
                    avatarList.add(avatarUrl);
                    Executor executor = new Executor();
                    executor.setFirst(firstName);
                    executor.setLast(lastName);
                    executor.setExecutorId(id_users);
                    executor.setAvatarUrl(avatarUrl);
                    executor.setCategory(subCat);
                    executor.setCategoryId(workCategoryId);
                    executor.setPhoneNumber(phone_number);

                    mExecutors.add(executor);
                }
                // Reached only after every entry parsed, so a failed parse leaves limit at 0 and
                // mUsersCount at 0.
                limit = 100;
                mUsersCount = Integer.parseInt(resultJson.getString("count"));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Returned even after a failure, empty or partial; onPostExecute treats an empty list
            // as no results.
            return mExecutors;
        }

        @Override
        protected void onPostExecute(List<Executor> executors) {
            try {
                // Each full fetch builds a new adapter and layout manager; the adapter constructor
                // points mExecutorsList at this result.
                mAdapter = new ExecutorsAdapter(executors);
                llm = new LinearLayoutManager(getActivity());
                llm.setReverseLayout(false);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mExecutorsRecyclerView.setHasFixedSize(true);
                mExecutorsRecyclerView.setLayoutManager(llm);
                mExecutorsRecyclerView.setAdapter(mAdapter);
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));
                swipeRefreshLayout.setRefreshing(false);
                totalItemCount = llm.getItemCount();
                // Zero rows hides the list and shows the empty-state image and message instead.
                if (totalItemCount == 0) {
                    mExecutorsRecyclerView.setVisibility(View.GONE);
                    Drawable workPng = getResources().getDrawable(R.drawable.ic_message_grey_600_48dp);
                    mImageView.setImageDrawable(workPng);
                    mNoExecutors.setText(getString(R.string.no_executors_search));
                    mImageView.setVisibility(View.VISIBLE);
                    mNoExecutors.setVisibility(View.VISIBLE);
                }
                // A first load ends the progress fade, and only while attached because
                // showProgress reads resources; a refresh has no progress view up, so it instead
                // reshows the list when rows exist.
                if (!isSwiping) {
                    if (getActivity() != null) {
                        showProgress(false);
                    }
                }
                if (isSwiping && totalItemCount != 0) {
                    mExecutorsRecyclerView.setVisibility(View.VISIBLE);
                }
                isSwiping = false;
                // Appends a null placeholder so a loading row appears at the end, then after 3000
                // ms removes it and starts LoadItemsCategory for the next page.
                mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        Log.e("haint", "Load More");
                        mExecutorsList.add(null);
                        mAdapter.notifyItemInserted(mExecutorsList.size() - 1);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("haint", "Load More 2");
                                //Remove loading item
                                mExecutorsList.remove(mExecutorsList.size() - 1);
                                // After removal the size equals the placeholder's old index: with
                                // 100 rows plus the placeholder, index 100 is removed and the size
                                // is 100.
                                mAdapter.notifyItemRemoved(mExecutorsList.size());
                                //Load data
                                new LoadItemsCategory().execute();
                            }
                        }, 3000);
                    }
                });
                // Each scroll rechecks the position. Reaching the top enables the refresh gesture
                // again. A page is requested when at least 80 rows are loaded, none is pending,
                // the last visible row is within 80 of the end and fewer rows than mUsersCount are
                // loaded; with 100 loaded, a count of 250 and last visible 20, 100 >= 80, 100 <=
                // 100 and 100 < 250 all hold.
                mExecutorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        totalItemCount = llm.getItemCount();
                        lastVisibleItem = llm.findLastVisibleItemPosition();
                        if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        if (totalItemCount >= visibleThreshold && !isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount < mUsersCount)) {
                            if (mOnLoadMoreListener != null) {
                                Log.e("OnLoadMore", "DONE");
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is installed, so no later check passes
                            // until setLoaded runs.
                            isLoading = true;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the next page of the category-filtered list with the same fields as
     * GetExecutorsByCategory and the current limit, then appends it in onPostExecute.
     */
    private class LoadItemsCategory extends AsyncTask<Void, Void, Void> {
        // The next page, added to the shown lists on the main thread in onPostExecute.
        private List<Executor> mPage = new ArrayList<>();
        private List<String> mPageAvatars = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(300L, TimeUnit.SECONDS)
                        .build();
                Log.e("OKHTTP3", "DwnlgCategoryExecutorsList");
                FormBody.Builder formBuilder = null;
                Request request = null;
                // isRegionCat picks the id field; argObjectIdCat and argCat1 keep the values used
                // by the first fetch.
                if (!isRegionCat) {
                    Log.e("ExecutorsListFragment", "CITY");
                    Log.e("ExecutorsListFragment", argObjectIdCat);
                    formBuilder = new FormBody.Builder()
                            .add("city_id", argObjectIdCat)
                            .add("category_id", argCat1)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php"))
                            .post(formBody)
                            .build();
                } else {
                    Log.e("ExecutorsListFragment", "REGION");
                    Log.e("ExecutorsListFragment", argObjectIdCat);
                    formBuilder = new FormBody.Builder()
                            .add("region_id", argObjectIdCat)
                            .add("category_id", argCat1)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                Log.e("res", res);
                JSONArray jData = new JSONObject(res).getJSONArray("items");
                response.close();
                executorList = new ArrayList<>();

                // The same required keys and category rule apply as in LoadItems; URLs go to
                // mPageAvatars in step with mPage.
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject entry = jData.getJSONObject(i);
                    String firstName = entry.getString("first_name");
                    String lastName = entry.getString("last_name");
                    entry.getString("country_id");
                    entry.getString("region_id");
                    entry.getString("city_id");
                    entry.getString("dob");
                    entry.getString("info");
                    entry.getString("work_category_id");
                    entry.getString("education");
                    entry.getString("citizenship");
                    entry.getString("previous_conviction");
                    entry.getString("email");
                    String phone_number = entry.getString("phone_number");
                    entry.getString("vk_id");
                    entry.getString("driver_license");
                    entry.getString("driver_category");
                    entry.getString("personal_transport");
                    entry.getString("follow");
                    entry.getString("last_activity");
                    entry.getString("date_reg");
                    String id_users = entry.getString("id_users");
                    entry.getString("region_ru");
                    entry.getString("city_ru");
                    String avatarUrl = entry.getString("small_avatar");
                    String subCat = "";
                    if (entry.has("category")) {
                        subCat = entry.getString("category");
                    }
                    if (entry.has("subcategory") && !TextUtils.isEmpty(subCat)) {
                        subCat = subCat + ", " + entry.getString("subcategory");
                    }
                    String workCategoryId = entry.getString("work_category_id");
                    mPageAvatars.add(avatarUrl);
                    Executor executor = new Executor();
                    executor.setFirst(firstName);
                    executor.setLast(lastName);
                    executor.setExecutorId(id_users);
                    executor.setAvatarUrl(avatarUrl);
                    executor.setCategory(subCat);
                    executor.setCategoryId(workCategoryId);
                    executor.setPhoneNumber(phone_number);
                    mPage.add(executor);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Runs whether or not the request succeeded, raising the next request's limit by 100.
            limit = limit + 100;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs directly on the main thread; the page and its URLs are appended together so
                // the two lists stay aligned before the adapter is refreshed.
                mExecutorsList.addAll(mPage);
                avatarList.addAll(mPageAvatars);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoaded();
                Log.d("ItemsCOUNT2", String.valueOf(mAdapter.getItemCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full fetch for the unfiltered list: replaces the whole list, records the total count or an
     * error code, and installs the adapter and the listeners that drive LoadItems.
     */
    private class GetExecutors extends AsyncTask<String, Void, List<Executor>> {
        @Override
        protected void onPreExecute() {
            limit = 0;
            avatarList = null;
            avatarList = new ArrayList<>();
        }
        private int mUsersCount = 0;
        /**
         * Taken from the response's error object; stays empty on success, and onPostExecute acts
         * on it after the list is set up.
         */
        private String errorCode = "";
        @Override
        protected List<Executor> doInBackground(String... params) {
            // Only logged; the request itself uses the objectId field.
            Log.d("cityId", params[0]);
            mExecutors = new ArrayList<Executor>();
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(300L, TimeUnit.SECONDS)
                        .build();
                Log.d("OKHTTP3", "startDownloadinWorkList");
                FormBody.Builder formBuilder = null;
                Request request = null;
                // isRegion picks which form field carries objectId.
                if (!isRegion) {
                    Log.e(TAG, "CITY");
                    Log.e(TAG, objectId);
                    formBuilder = new FormBody.Builder()
                            .add("city_id", objectId)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder().
                            url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php")).
                            post(formBody).
                            build();
                } else {
                    Log.e(TAG, "REGION");
                    Log.e(TAG, objectId);
                    formBuilder = new FormBody.Builder()
                            .add("region_id", objectId)
                            .add("limit", String.valueOf(limit))
                            .add("version", "3.0");
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_executive.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                Log.d("data", res);

                JSONObject resultJson = new JSONObject(res);
                executorList = new ArrayList<>();
                // A response with an error object yields no items, leaves limit and mUsersCount at
                // 0, and keeps only the error_code string.
                if (resultJson.has("error")) {
                    JSONObject jObject = resultJson.getJSONObject("error");
                    errorCode = jObject.getString("error_code");
                } else {
                    JSONArray jData = resultJson.getJSONArray("items");
                    Log.d("OKHTTP3", "WorkList get DONE");
                    response.close();

                    // The same required keys and category rule apply as in LoadItems; avatarList
                    // gains one URL per executor at the same index.
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject entry = jData.getJSONObject(i);
                        String firstName = entry.getString("first_name");
                        String lastName = entry.getString("last_name");
                        entry.getString("country_id");
                        entry.getString("region_id");
                        entry.getString("city_id");
                        entry.getString("dob");
                        entry.getString("info");
                        entry.getString("work_category_id");
                        entry.getString("education");
                        entry.getString("citizenship");
                        entry.getString("previous_conviction");
                        entry.getString("email");
                        String phone_number = entry.getString("phone_number");
                        entry.getString("vk_id");
                        entry.getString("driver_license");
                        entry.getString("driver_category");
                        entry.getString("personal_transport");
                        entry.getString("follow");
                        entry.getString("last_activity");
                        entry.getString("date_reg");
                        String id_users = entry.getString("id_users");
                        entry.getString("region_ru");
                        entry.getString("city_ru");
                        String avatarUrl = entry.getString("small_avatar");
                        String subCat = "";
                        if (entry.has("category")) {
                            subCat = entry.getString("category");
                        }
                        if (entry.has("subcategory") && !TextUtils.isEmpty(subCat)) {
                            subCat = subCat + ", " + entry.getString("subcategory");
                        }
                        String workCategoryId = entry.getString("work_category_id");
                        avatarList.add(avatarUrl);
                        Executor executor = new Executor();
                        executor.setFirst(firstName);
                        executor.setLast(lastName);
                        executor.setExecutorId(id_users);
                        executor.setAvatarUrl(avatarUrl);
                        executor.setCategory(subCat);
                        executor.setCategoryId(workCategoryId);
                        executor.setPhoneNumber(phone_number);

                        mExecutors.add(executor);
                    }
                    // Reached only after every entry parsed; a later page then sends 100, then
                    // 200.
                    limit = 100;
                    mUsersCount = Integer.parseInt(resultJson.getString("count"));
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            Log.e("avatarList size:", String.valueOf(avatarList.size()));
            return mExecutors;
        }

        @Override
        protected void onPostExecute(List<Executor> executors) {
            try {
                // A new adapter and layout manager per fetch; the adapter constructor points
                // mExecutorsList at this result.
                mAdapter = new ExecutorsAdapter(executors);
                llm = new LinearLayoutManager(getActivity());
                llm.setReverseLayout(false);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mExecutorsRecyclerView.setLayoutManager(llm);
                mExecutorsRecyclerView.setAdapter(mAdapter);
                // Lets the list take part in nested scrolling with its scrolling parent.
                mExecutorsRecyclerView.setNestedScrollingEnabled(true);
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));
                swipeRefreshLayout.setRefreshing(false);
                totalItemCount = llm.getItemCount();
                // Zero rows, including after an error response, hides the list and shows the
                // empty-state image and message.
                if (totalItemCount == 0) {
                    mExecutorsRecyclerView.setVisibility(View.GONE);
                    Drawable workPng = getResources().getDrawable(R.drawable.ic_message_grey_600_48dp);
                    mImageView.setImageDrawable(workPng);
                    mNoExecutors.setText(getString(R.string.no_executors_search));
                    mImageView.setVisibility(View.VISIBLE);
                    mNoExecutors.setVisibility(View.VISIBLE);
                }
                // A first load ends the progress fade while attached; after a refresh the list is
                // shown again only when it has rows.
                if (!isSwiping) {
                    if (getActivity() != null) {
                        showProgress(false);
                    }
                }
                if (isSwiping && totalItemCount != 0) {
                    mExecutorsRecyclerView.setVisibility(View.VISIBLE);
                }
                isSwiping = false;
                // Appends a null loading row and, after 3000 ms, removes it and starts LoadItems.
                // The insert notification is posted because onLoadMore is called from inside
                // onScrolled, where RecyclerView refuses adapter change notifications.
                mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        Log.e("haint", "Load More");
                        mExecutorsList.add(null);
                        mExecutorsRecyclerView.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyItemInserted(mExecutorsList.size() - 1);
                            }
                        });
                        // Created on the main thread inside the scroll callback, so the delayed
                        // removal and the LoadItems start run there too.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("haint", "Load More 2");
                                //Remove loading item
                                mExecutorsList.remove(mExecutorsList.size() - 1);
                                // After removal the size equals the placeholder's old index, the
                                // position reported as removed.
                                mAdapter.notifyItemRemoved(mExecutorsList.size());
                                //Load data
                                new LoadItems().execute();
                            }
                        }, 3000);
                    }
                });
                mExecutorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        totalItemCount = llm.getItemCount();
                        lastVisibleItem = llm.findLastVisibleItemPosition();
                        if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        // Same check as the category list without the 80-row minimum: with 20 rows
                        // loaded, a count of 30 and any visible row, 20 <= last + 80 and 20 < 30
                        // hold, so a page is requested.
                        if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount < mUsersCount)) {
                            if (mOnLoadMoreListener != null) {
                                Log.e("OnLoadMore", "DONE");
                                mOnLoadMoreListener.onLoadMore();
                            }
                            isLoading = true;
                        }
                    }
                });
                // Error codes are handled after the list is set up: code "2" calls
                // Syvedor.clearAndExit and code "10" calls Syvedor.versionError, both with the
                // activity, and any other code is ignored.
                if (!TextUtils.isEmpty(errorCode)) {
                    switch (errorCode) {
                        case "2":
                            Syvedor.clearAndExit(getActivity(), getActivity());
                            break;
                        case "10":
                            Syvedor.versionError(getActivity(), getActivity());
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
