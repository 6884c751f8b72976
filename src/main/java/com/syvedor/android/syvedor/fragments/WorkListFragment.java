/*
 * Shows job listings from the search_work.php endpoint in a RecyclerView, with pull-to-refresh,
 * text filtering and paging. A factory method sets either a place id, which is a city or a region,
 * or a place id with up to five category ids. onCreate reads those arguments, and onCreateView
 * starts GetWorks or GetWorksByCategory; their onPostExecute builds a WorkAdapter over the fetched
 * list and attaches a load-more listener and a scroll listener. When the user scrolls within 25
 * rows of the end of a list of at least 50 rows, a null placeholder row shows for 5000 ms, and
 * then LoadItems or LoadItemsCategory appends the next page and advances limit or limitCat by 50.
 * The tasks, adapter and listeners share the list fields mWorks and static mWork, the offsets, and
 * the flags isLoading and isSwiping, while search text from CustomModel reaches the adapter's
 * filter through stateChanged.
 */
package com.syvedor.android.syvedor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkActivity;
import com.syvedor.android.syvedor.noDisplayMethods.CategoryWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.CustomModel;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.WrapContentLinearLayoutManager;
import com.vk.sdk.VKUIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

/**
 * Implements CustomModel.OnCustomStateListener so that search text pushed through CustomModel
 * reaches stateChanged and narrows the shown list. Several fields below are static, so every
 * instance of this fragment shares them, and the most recently built view or adapter overwrites
 * them.
 */
public class WorkListFragment extends Fragment implements CustomModel.OnCustomStateListener {
    private static final String TAG = "WorkListFragment";
    private static final String TAG_ATTENTION = "AttentionDialog";
    /**
     * Static and assigned in each onCreateView, so it points at the list view of the last fragment
     * whose view was built; the AsyncTasks and listeners reach the list through this field, not
     * through a view reference of their own.
     */
    private static RecyclerView mWorkRecyclerView;
    private WorkAdapter mAdapter;
    private View mProgressView;
    private View mWorkListView;
    /**
     * Static so that setVisibleBackground and setGoneBackground can reach it without an instance;
     * it is only assigned in onCreateView, so those calls need a view to have been created first.
     */
    private static View mBackground;
    private TextView mWorkTitle;
    /**
     * City or region id from newInstance; when non-null it selects the plain query in onCreateView
     * and onRefresh, and the allWork tag when a row is clicked.
     */
    private String objectId;
    /**
     * Chooses region_id over city_id as the form field that carries objectId in GetWorks and
     * LoadItems.
     */
    private boolean isRegion;
    /**
     * Chooses region_id over city_id for the place id of the category queries in
     * GetWorksByCategory and LoadItemsCategory.
     */
    private boolean isRegionCat;
    private TextView mNoWorkTitle;
    private ImageView mImageView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private WrapContentLinearLayoutManager llm;

    /**
     * The list the adapter actually displays. WorkAdapter's constructor points it at the list it
     * is given, filter replaces it with a new list, and the load-more listener appends and removes
     * a null placeholder in it.
     */
    private static List<Work> mWork;

    /**
     * The list each first-page task builds; after GetWorks or GetWorksByCategory it is the same
     * object that WorkAdapter stores in mWork, and LoadItems and LoadItemsCategory append their
     * pages to it in onPostExecute.
     */
    private List<Work> mWorks;

    public static boolean isRecViewClickable = true;

    /**
     * Keys read in onCreate for the user, executor and status values; neither factory in this
     * class puts them, so for fragments built by those factories these fields are null.
     */
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_EXECUTOR_ID = "executorId";
    private static final String ARG_EXECUTOR_WORK_STATUS = "executor_work_status";
    private static final String ARG_WORK_STATUS = "work_status";

    /**
     * Each factory fills only one of these two keys: newInstance uses ARG_OBJECT_ID and
     * newInstanceCategoryFilter uses ARG_OBJECT_ID_CAT, and whichever is non-null decides the
     * query family the fragment runs.
     */
    private static final String ARG_OBJECT_ID = "cityId";
    private static final String ARG_OBJECT_ID_CAT = "objectIdcat";

    /**
     * Keys for up to five category ids; onCreate reads them with getString and an empty default,
     * so a missing or null argument becomes an empty string.
     */
    private static final String ARG_CAT1 = "c1";
    private static final String ARG_CAT2 = "c2";
    private static final String ARG_CAT3 = "c3";
    private static final String ARG_CAT4 = "c4";
    private static final String ARG_CAT5 = "c5";

    /**
     * Keys for the place flags; when a key was never put, onCreate reads it with getBoolean as
     * false, meaning the place id is a city id.
     */
    private static final String ARG_IS_REGION = "WorkListFragment.is_region";
    private static final String ARG_IS_REGION_CAT = "WorkListFragment.is_region_cat";

    private String userId;
    private String argCat1;
    private String argCat2;
    private String argCat3;
    private String argCat4;
    private String argCat5;
    private String executorId;
    private String workStatus;
    private String exWorkStatus;
    private String argObjectIdCat;

    /**
     * Builds a fragment for the unfiltered search, where objectid is a city id, or a region id
     * when isRegion is true. The id goes in with putSerializable and onCreate reads it back with a
     * String cast.
     */
    public static WorkListFragment newInstance(String objectid, boolean isRegion) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT_ID, objectid);
        args.putBoolean(ARG_IS_REGION, isRegion);

        WorkListFragment fragment = new WorkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for the category search: cat_id is a city id, or a region id when
     * isRegionCat is true, and cat_1 to cat5 become category1 to category5 of the request.
     * isRegionCat is boxed into the bundle by putSerializable, and onCreate still reads it with
     * getBoolean, which accepts a stored Boolean.
     */
    public static WorkListFragment newInstanceCategoryFilter(String cat_id, String cat_1,
                                                             String cat2, String cat3, String cat4, String cat5,
                                                             boolean isRegionCat) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OBJECT_ID_CAT, cat_id);
        args.putSerializable(ARG_CAT1, cat_1);
        args.putSerializable(ARG_CAT2, cat2);
        args.putSerializable(ARG_CAT3, cat3);
        args.putSerializable(ARG_CAT4, cat4);
        args.putSerializable(ARG_CAT5, cat5);
        args.putSerializable(ARG_IS_REGION_CAT, isRegionCat);

        WorkListFragment fragment = new WorkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static ArrayList<HashMap<String,String>> workList;
    private List<Work> mItems = new ArrayList<Work>();
    /**
     * View type codes returned by getItemViewType: a null entry in mWork is the loading row, any
     * other entry a work row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * limit is the offset sent by the next LoadItems and limitCat the one sent by the next
     * LoadItemsCategory. The first-page tasks reset both to 50 and each fully parsed page adds 50,
     * so the plain list asks with 0 for its first page, then 50, 100, 150. lastVisibleItem and
     * totalItemCount hold the values last read from the layout manager.
     */
    private int lastVisibleItem, totalItemCount, limit = 50, limitCat = 50;
    /**
     * isLoading blocks further load-more triggers from the moment one fires until
     * WorkAdapter.setLoaded clears it after the page arrives. isSwiping is true while a
     * pull-to-refresh query runs; it keeps row clicks off and makes onPostExecute skip
     * showProgress.
     */
    private boolean isLoading = false, isSwiping = false;
    /**
     * A page load may start once the last visible position is within this many rows of the item
     * count; with 50 rows it fires when position 25 becomes the last visible one, as 50 <= 25 +
     * 25.
     */
    private int visibleThreshold = 25;
    /**
     * Set through WorkAdapter.setOnLoadMoreListener in each first-page onPostExecute, just before
     * the scroll listener that calls it is added.
     */
    private OnLoadMoreListener mOnLoadMoreListener;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes: onCreate is not called again then, so
        // the fields read below and the loaded lists stay, while onCreateView runs again for the
        // new view and starts a fresh first-page load.
        setRetainInstance(true);
        objectId = (String)getArguments().getSerializable(ARG_OBJECT_ID);
        isRegion = getArguments().getBoolean(ARG_IS_REGION, false);
        isRegionCat = getArguments().getBoolean(ARG_IS_REGION_CAT, false);
        userId = (String) getArguments().getSerializable(ARG_USER_ID);
        workStatus = (String) getArguments().getSerializable(ARG_WORK_STATUS);

        argObjectIdCat = (String)getArguments().getSerializable(ARG_OBJECT_ID_CAT);
        // getString with a default turns a missing or null category into an empty string;
        // LoadItemsCategory adds these fields to every page request as they stand.
        argCat1 = getArguments().getString(ARG_CAT1, "");
        argCat2 = getArguments().getString(ARG_CAT2, "");
        argCat3 = getArguments().getString(ARG_CAT3, "");
        argCat4 = getArguments().getString(ARG_CAT4, "");
        argCat5 = getArguments().getString(ARG_CAT5, "");

        executorId = (String) getArguments().getSerializable(ARG_EXECUTOR_ID);
        exWorkStatus = (String) getArguments().getSerializable(ARG_EXECUTOR_WORK_STATUS);

        // Registers this fragment with CustomModel; search text sent there arrives in
        // stateChanged.
        CustomModel.getInstance()
                .setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_list, container, false);
        // Everything after inflation sits in one try block, so a missing view id or a failed cast
        // is printed and the inflated view is still returned, without the load or the refresh
        // listener set up.
        try {
            mWorkListView = view.findViewById(R.id.work_list_body);
            mProgressView = view.findViewById(R.id.work_list_progress);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout_work_list);
            mImageView = (ImageView) view.findViewById(R.id.fragment_work_list_no_works_img);
            mNoWorkTitle = (TextView) view.findViewById(R.id.fragment_work_list_no_work_title);
            mWorkRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_work_list_rec_view);
            mBackground = view.findViewById(R.id.fragment_work_list_background_view);
            // Tapping the no-works title opens AttentionDialog built with 12, with this fragment
            // set as its target fragment and TAG_ATTENTION as its tag.
            mNoWorkTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("mNoWorkTitle", "onClick");
                    FragmentManager manager = getFragmentManager();
                    DialogFragment d = AttentionDialog.newInstance(12);
                    d.setTargetFragment(WorkListFragment.this, 0);
                    d.show(manager, TAG_ATTENTION);
                }
            });

            // newInstance sets objectId and newInstanceCategoryFilter sets argObjectIdCat, so a
            // fragment from a factory starts only the matching task. showProgress(true) swaps the
            // list body for the spinner until onPostExecute swaps it back.
            if (objectId != null) {
                Log.d("objectId", objectId);
                showProgress(true);
                new GetWorks().execute(objectId);
            }
            if (argObjectIdCat != null) {
                showProgress(true);
                new GetWorksByCategory().execute(argObjectIdCat, argCat1, argCat2, argCat3, argCat4, argCat5);
            }
            // A pull hides the list and reruns the same first-page query with isSwiping set, so
            // the swipe layout's own indicator stands in for showProgress, row taps are ignored,
            // and onPostExecute shows the list again only when it is not empty.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mWorkRecyclerView.setVisibility(View.GONE);

                    if (objectId != null) {
                        Log.d("objectId", objectId);
                        isSwiping = true;
                        new GetWorks().execute(objectId);
                    }
                    if (argObjectIdCat != null) {
                        isSwiping = true;
                        mWorkRecyclerView.setVisibility(View.GONE);

                        new GetWorksByCategory().execute(argObjectIdCat,
                                argCat1, argCat2, argCat3, argCat4, argCat5);
                    }
                }
            });
        }catch (Exception e){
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

    @Override
    public void stateChanged(String search_str) {
        // Before the first load finishes mAdapter is null and the filter call throws; the
        // exception is caught and printed, so search text arriving that early has no effect.
        try {
            mAdapter.filter(search_str);
            Log.e(TAG, "stateChanged");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the first page of the plain search for objectId and rebuilds the adapter.
     * doInBackground fills mWorks on a worker thread; onPostExecute on the main thread installs
     * the adapter, the load-more listener and the scroll listener, then acts on any error code the
     * server sent.
     */
    private class GetWorks extends AsyncTask<String, Void, List<Work>> {
        /**
         * Carries the server's error_code from doInBackground to onPostExecute; it stays empty
         * when the reply has no error object, and then no error handling runs.
         */
        private String errorCode = "";
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected List<Work> doInBackground(String... params) {
            Log.d("cityId", params[0]);
            // Clears the shared work and marker stores before the fetch, and resets limit to 50 so
            // that the first LoadItems after this page sends limit 50.
            WorkLab.clearWorkLab();
            MarkersLab.clearMarkersLab();
            // A fresh list on every run, so a refresh does not keep the previous works; the old
            // adapter keeps showing the old list until onPostExecute replaces the adapter.
            mWorks = new ArrayList<Work>();
            limit = 50;
            // The first page is requested with limit 0 every time, whatever limit held before.
            String limitStr = String.valueOf(0);
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadinWorkList");
                Request request;
                // The two branches differ only in the name of the place field: city_id for a city,
                // region_id for a region; both post to the same endpoint with version 3.0.
                if (!isRegion) {
                    Log.e(TAG, "CITY");
                    Log.e(TAG, objectId);

                    RequestBody formBody = new FormBody.Builder()
                            .add("city_id", objectId)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }else {
                    Log.e(TAG, "REGION");
                    Log.e(TAG, objectId);
                    RequestBody formBody = new FormBody.Builder()
                            .add("region_id", objectId)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }
                // Runs the request synchronously on the AsyncTask's worker thread; a network
                // failure throws IOException, which the catch below prints, leaving mWorks empty.
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                Log.d("data", result);
                JSONObject resObject = new JSONObject(result);
                workList = new ArrayList<HashMap<String, String>>();
                // A reply with an error object carries no works: only its error_code is kept for
                // onPostExecute, and mWorks stays empty, which leads to the no-works view.
                if(resObject.has("error")){
                    JSONObject errorObject = resObject.getJSONObject("error");
                    errorCode = errorObject.getString("error_code");
                }else{
                    // getJSONArray throws JSONException when items is missing, and each getString
                    // below throws when its key is missing, ending the loop; works added before
                    // that point stay in mWorks.
                    JSONArray data = resObject.getJSONArray("items");

                    Log.d("data", result);
                    Log.d("OKHTTP3", "WorkList get DONE");
                    response.close();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        String id_work = c.getString("id_rabota");
                        final String title = c.getString("title");
                        String oplata = c.getString("oplata");
                        String info = c.getString("info");
                        String time_start = c.getString("time_start");
                        String time_end = c.getString("time_end");
                        String city_id = c.getString("city_id");
                        String unique_id = c.getString("unique_id");
                        String category_id = c.getString("category_id");
                        final String id_users = c.getString("id_users");
                        String status = c.getString("status");
                        String lat = c.getString("lat");
                        String lng = c.getString("lng");
                        String category = c.getString("category");
                        String quickly = c.getString("quickly");
                        String city_ru = c.getString("city_ru");
                        String currency = c.getString("currency");
                        String views = c.getString("views");
                        String region_ru = c.getString("region_ru");
                        String type = c.getString("type");

                        // The saved work search type decides which rows are kept: 0 keeps every
                        // row, 1 keeps rows whose type is "1", 2 keeps rows whose type is "2", and
                        // any other value keeps none. For example, with type 1 saved, rows of
                        // types 1, 2, 1 give two works.
                        if(SyvedorShareds.getWorkSearchType(getActivity()) == 0){
                            Work work = new Work();

                            work.setWorkId(id_work);
                            work.setTitle(title);
                            work.setPrice(oplata);
                            work.setInfo(info);
                            work.setStartDate(time_start);
                            work.setEndDate(time_end);
                            work.setImgId(unique_id);
                            work.setCategoryId(category_id);
                            work.setCustomerId(id_users);
                            work.setStatus(status);
                            work.setLat1(lat);
                            work.setLng1(lng);
                            work.setCategoryTitle(category);
                            work.setQuicklyWork(quickly);
                            work.setCity(city_ru);
                            work.setCurrency(currency);
                            work.setViewsCount(views);
                            work.setRegionName(region_ru);
                            work.setType(type);

                            mWorks.add(work);
                        }else if(SyvedorShareds.getWorkSearchType(getActivity()) == 1){
                            if(type.equals("1")){
                                Work work = new Work();

                                work.setWorkId(id_work);
                                work.setTitle(title);
                                work.setPrice(oplata);
                                work.setInfo(info);
                                work.setStartDate(time_start);
                                work.setEndDate(time_end);
                                work.setImgId(unique_id);
                                work.setCategoryId(category_id);
                                work.setCustomerId(id_users);
                                work.setStatus(status);
                                work.setLat1(lat);
                                work.setLng1(lng);
                                work.setCategoryTitle(category);
                                work.setQuicklyWork(quickly);
                                work.setCity(city_ru);
                                work.setCurrency(currency);
                                work.setViewsCount(views);
                                work.setRegionName(region_ru);
                                work.setType(type);

                                mWorks.add(work);
                            }
                        }else if(SyvedorShareds.getWorkSearchType(getActivity()) == 2){
                            if(type.equals("2")){
                                Work work = new Work();

                                work.setWorkId(id_work);
                                work.setTitle(title);
                                work.setPrice(oplata);
                                work.setInfo(info);
                                work.setStartDate(time_start);
                                work.setEndDate(time_end);
                                work.setImgId(unique_id);
                                work.setCategoryId(category_id);
                                work.setCustomerId(id_users);
                                work.setStatus(status);
                                work.setLat1(lat);
                                work.setLng1(lng);
                                work.setCategoryTitle(category);
                                work.setQuicklyWork(quickly);
                                work.setCity(city_ru);
                                work.setCurrency(currency);
                                work.setViewsCount(views);
                                work.setRegionName(region_ru);
                                work.setType(type);

                                mWorks.add(work);
                            }
                        }

                    }


                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Hands the finished list to WorkLab.get; after a failure this is the empty or partly
            // filled list.
            WorkLab.get(mWorks);
            return mWorks;
        }

        @Override
        protected void onPostExecute(List<Work> mWorks){
            try {
                // The adapter takes this list as its shown list and copies it for filtering, so
                // mWork and mWorks now refer to the same list.
                mAdapter = new WorkAdapter(mWorks);

                // llm is kept in a field because the scroll listener reads the item count and
                // visible positions from it.
                llm = new WrapContentLinearLayoutManager(getActivity());
                llm.setReverseLayout(false);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mWorkRecyclerView.setLayoutManager(llm);
                mWorkRecyclerView.setAdapter(mAdapter);
                mWorkRecyclerView.setNestedScrollingEnabled(true);
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));


                // Stops the pull indicator after both first loads and refreshes.
                swipeRefreshLayout.setRefreshing(false);

                // Read right after setAdapter, so it is the adapter's count. An empty result hides
                // the list and shows the grey message icon and the no-works title, whose tap opens
                // the dialog set up in onCreateView.
                totalItemCount = llm.getItemCount();
                if(totalItemCount == 0){
                    mWorkRecyclerView.setVisibility(View.GONE);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_message_grey_600_48dp);
                    mImageView.setImageDrawable(drawable);
                    mImageView.setVisibility(View.VISIBLE);
                    mNoWorkTitle.setVisibility(View.VISIBLE);
                }

                // On a first load the spinner is swapped back for the list; getActivity() is
                // checked because showProgress reads resources, which needs an attached activity.
                // After a pull, the list hidden by onRefresh is shown again only when there are
                // works.
                if(!isSwiping && getActivity() != null){
                    showProgress(false);
                }
                if(isSwiping) {
                    if(totalItemCount != 0) {
                        mWorkRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                // Clearing isSwiping here lets row clicks through again and makes the next
                // first-page load use showProgress.
                isSwiping = false;
                // Shows the loading row by appending null to mWork, waits 5000 ms on the main
                // thread, removes it and starts LoadItems. With 50 works the null lands at index
                // 50 and the size becomes 51; after removal the size is 50 again, so
                // notifyItemRemoved(50) names the same row.
                mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        Log.e("haint", "Load More");
                        mWork.add(null);
                        mAdapter.notifyItemInserted(mWork.size() - 1);

                        //Load more data for reyclerview
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("haint", "Load More 2");

                                //Remove loading item
                                mWork.remove(mWork.size() - 1);
                                mAdapter.notifyItemRemoved(mWork.size());

                                new LoadItems().execute();
                            }
                        }, 5000);

                    }
                });
                // Load more fires only when the list holds at least 50 rows, no load is running
                // and the last visible row is within visibleThreshold of the end, so a first page
                // under 50 rows never pages. The count includes the null loading row while it is
                // shown.
                mWorkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        totalItemCount = llm.getItemCount();
                        lastVisibleItem = llm.findLastVisibleItemPosition();
                        // Re-enables pull-to-refresh whenever the first row is fully in view.
                        if(llm.findFirstCompletelyVisibleItemPosition() == 0){
                            swipeRefreshLayout.setEnabled(true);
                        }
                        if (totalItemCount >= 50 && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                Log.e("OnLoadMore", "DONE");
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // isLoading is set together with the trigger and cleared only by
                            // setLoaded after a page task's onPostExecute, so no second page
                            // starts before the first one arrives.
                            isLoading = true;
                        }
                    }
                });

                // Server error codes are acted on after the UI is built: "2" calls
                // Syvedor.clearAndExit, "10" calls Syvedor.versionError, and other codes are
                // ignored.
                if(!TextUtils.isEmpty(errorCode)){
                    switch (errorCode){
                        case "2":
                            Syvedor.clearAndExit(getActivity(),getActivity());
                            break;

                        case "10":
                            Syvedor.versionError(getActivity(), getActivity());
                            break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the category-filtered first page for a city or a region and rebuilds the adapter as
     * GetWorks does, with LoadItemsCategory behind load-more. Its request carries no limit field,
     * every row is kept whatever its type, and a reply without items ends in an empty list through
     * the JSONException catch.
     */
    private class GetWorksByCategory extends AsyncTask<String, Void, List<Work>> {
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected List<Work> doInBackground(String... params) {
            String cat_id, cat_1, cat_2, cat_3, cat_4, cat_5;
            // params come from onCreateView and onRefresh in the order place id, then categories 1
            // to 5; any null is replaced by an empty string before the form is built.
            cat_id = params[0];
            cat_1 = params[1];
            cat_2 = params[2];
            cat_3 = params[3];
            cat_4 = params[4];
            cat_5 = params[5];
            if(cat_1 == null){
                cat_1 = "";
            }
            if(cat_2 == null){
                cat_2 = "";
            }
            if(cat_3 == null){
                cat_3 = "";
            }
            if(cat_4 == null){
                cat_4 = "";
            }
            if(cat_5 == null){
                cat_5 = "";
            }
            if(cat_id == null){
                cat_id = "";
            }
            // Clears the category and marker stores and resets limitCat to 50, so the first
            // LoadItemsCategory after this page sends limit 50.
            CategoryWorkLab.clearCategoryWorkLab();
            MarkersLab.clearMarkersLab();
            limitCat = 50;
            Log.e(TAG, cat_1 +" "+ cat_2 +" "+ cat_3 +" "+ cat_4 +" "+ cat_5 +" "+ cat_id);
            mWorks = new ArrayList<Work>();
            Log.d("params", Arrays.toString(params));
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingCategoryWorkList");
                Request request;
                // As in GetWorks, only the place field name differs between the branches; all five
                // category fields are always sent, empty ones included.
                if (!isRegionCat) {
                    Log.e(TAG, "CITY");
                    Log.e(TAG, cat_id);
                    RequestBody formBody = new FormBody.Builder()
                            .add("city_id", cat_id)
                            .add("category1", cat_1)
                            .add("category2", cat_2)
                            .add("category3", cat_3)
                            .add("category4", cat_4)
                            .add("category5", cat_5)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                } else {
                    Log.e(TAG, "REGION");
                    Log.e(TAG, cat_id);
                    RequestBody formBody = new FormBody.Builder()
                            .add("region_id", cat_id)
                            .add("category1", cat_1)
                            .add("category2", cat_2)
                            .add("category3", cat_3)
                            .add("category4", cat_4)
                            .add("category5", cat_5)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                Log.e("res", result);
                JSONObject resObject = new JSONObject(result);
                // A reply without an items array throws JSONException here, which is caught below
                // and leaves mWorks empty.
                JSONArray data = resObject.getJSONArray("items");
                workList = new ArrayList<HashMap<String, String>>();
                Log.d("data", String.valueOf(data));
                Log.d("OKHTTP3", "CategoryWorkList get DONE");
                response.close();
                // Unlike GetWorks, no type filter applies here and the type field is not read.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String id_work = c.getString("id_rabota");
                    final String title = c.getString("title");
                    String oplata = c.getString("oplata");
                    String info = c.getString("info");
                    String time_start = c.getString("time_start");
                    String time_end = c.getString("time_end");
                    String city_id = c.getString("city_id");
                    String unique_id = c.getString("unique_id");
                    String category_id = c.getString("category_id");
                    final String id_users = c.getString("id_users");
                    String status = c.getString("status");
                    String lat = c.getString("lat");
                    String lng = c.getString("lng");
                    String category = c.getString("category");
                    String quickly = c.getString("quickly");
                    String city_ru = c.getString("city_ru");
                    String currency = c.getString("currency");
                    String views = c.getString("views");
                    String region_ru = c.getString("region_ru");

                    Work work = new Work();

                    work.setWorkId(id_work);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(time_start);
                    work.setEndDate(time_end);
                    work.setImgId(unique_id);
                    work.setCategoryId(category_id);
                    work.setCustomerId(id_users);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setCity(city_ru);
                    work.setCurrency(currency);
                    work.setViewsCount(views);
                    work.setRegionName(region_ru);

                    mWorks.add(work);
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            CategoryWorkLab.clearCategoryWorkLab();
            CategoryWorkLab.get(mWorks);
            return mWorks;
        }

        @Override
        protected void onPostExecute(List<Work> mWorks){
            try {
                // Same UI flow as GetWorks.onPostExecute, plus setHasFixedSize on the list; there
                // is no error-code step here.
                mAdapter = new WorkAdapter(mWorks);

                llm = new WrapContentLinearLayoutManager(getActivity());
                llm.setReverseLayout(false);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mWorkRecyclerView.setHasFixedSize(true);
                mWorkRecyclerView.setLayoutManager(llm);
                mWorkRecyclerView.setAdapter(mAdapter);
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));
                swipeRefreshLayout.setRefreshing(false);
                totalItemCount = llm.getItemCount();
                if(totalItemCount == 0){
                    mWorkRecyclerView.setVisibility(View.GONE);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_message_grey_600_48dp);
                    mImageView.setImageDrawable(drawable);
                    mImageView.setVisibility(View.VISIBLE);
                    mNoWorkTitle.setVisibility(View.VISIBLE);
                }
                if (!isSwiping && getActivity() != null) {
                    showProgress(false);
                }
                if(isSwiping) {
                    if(totalItemCount != 0) {
                        mWorkRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                isSwiping = false;
                // Same 5000 ms loading row as the plain list, with the same index arithmetic, but
                // it then starts LoadItemsCategory.
                mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        Log.e("haint", "Load More");
                        mWork.add(null);
                        mAdapter.notifyItemInserted(mWork.size() - 1);

                        //Load more data for reyclerview
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("haint", "Load More 2");

                                //Remove loading item
                                mWork.remove(mWork.size() - 1);
                                mAdapter.notifyItemRemoved(mWork.size());

                                new LoadItemsCategory().execute();
                            }
                        }, 5000);

                    }
                });
                // Same paging rule as the plain list: at least 50 rows, no load running and the
                // last visible row within 25 of the end.
                mWorkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        totalItemCount = llm.getItemCount();
                        lastVisibleItem = llm.findLastVisibleItemPosition();
                        if(llm.findFirstCompletelyVisibleItemPosition() == 0){
                            swipeRefreshLayout.setEnabled(true);
                        }
                        if (totalItemCount >= 50 && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                Log.e("OnLoadMore", "DONE");
                                mOnLoadMoreListener.onLoadMore();
                            }
                            isLoading = true;
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags passed to WorkActivity together with the work id, one per query family.
     */
    private static final String allWork = "allWork";
    private static final String categoryWork = "categoryWork";
    /**
     * A work row; bindWork fills it each time the RecyclerView binds it to a position, and its
     * click opens the work in WorkActivity.
     */
    private class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Work mWork;
        private TextView mTitleTextView;
        private TextView mDateTextView;
        private TextView mPriceTextView;
        private TextView mCategory;
        private ImageView mCurrency;
        private TextView mCityName;
        private View mCityCont;

        public WorkHolder(View itemView) {
            super(itemView);
            mTitleTextView =
                    (TextView) itemView.findViewById(R.id.list_item_work_title);
            mDateTextView =
                    (TextView) itemView.findViewById(R.id.list_item_work_time);
            mPriceTextView = (TextView) itemView.findViewById(R.id.list_item_work_price);
            mCategory = (TextView) itemView.findViewById(R.id.list_item_work_category);

            mCurrency = (ImageView) itemView.findViewById(R.id.list_item_work_currency_icon);
            mCityName = (TextView) itemView.findViewById(R.id.list_item_work_city);
            mCityCont = itemView.findViewById(R.id.list_item_city_container);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void bindWork(Work work) {
            mWork = work;
            mTitleTextView.setText(mWork.getTitle());
            String priceStr = mWork.getPrice();
            mPriceTextView.setText(priceStr);
            mCategory.setText(mWork.getCategoryTitle());
            // Only works whose quickly value is "2" show the date line and every other value hides
            // it; both branches are needed because a recycled row may still have the visibility of
            // its previous bind.
            if(mWork.getQuicklyWork().equals("2")){
                mDateTextView.setVisibility(View.VISIBLE);
            }else {
                mDateTextView.setVisibility(View.GONE);
            }
            // getCurrencyIcon returns null for a code outside 1 to 5, which leaves the currency
            // image empty.
            mCurrency.setImageDrawable(getCurrencyIcon(mWork.getCurrency()));

            // In region mode the city line reads city, comma, region, for example "Town, Region";
            // otherwise only the city.
            if(SyvedorShareds.getRegionModeWork(getActivity())){
                String cityName = mWork.getCity()+ ", " + mWork.getRegionName();
                mCityName.setText(cityName);
            }else {
                mCityName.setText(mWork.getCity());
            }

        }
        @Override
        public void onClick(View v) {
            // Clicks count only while the saved clickable flag is on and no pull refresh is
            // running. The tag follows the fragment's query family, checking objectId first and
            // then argObjectIdCat.
            if(SyvedorShareds.getRecycleClickable(getActivity()) && !isSwiping) {
                if (objectId != null) {
                    Intent intent = WorkActivity.newIntent(getActivity(), mWork.getId(), allWork);
                    startActivity(intent);
                } else if (argObjectIdCat != null) {
                    Intent intent = WorkActivity.newIntent(getActivity(), mWork.getId(), categoryWork);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The row shown for a null entry in mWork: an indeterminate progress bar at the end of the
     * list while the next page is awaited.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Shows the static mWork and chooses per position between a work row and the loading row.
     * filterList is the copy of the list taken in the constructor, and every filter call works
     * from it.
     */
    private class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Work> filterList;

        public WorkAdapter(List<Work> mWork) {
            // Points the shared mWork at the given list itself, not a copy, so later appends to
            // that list show up in the adapter once it is notified.
            WorkListFragment.mWork = mWork;
            filterList = new ArrayList<>();
            // Works added to mWork after this point, such as later pages, are not in filterList,
            // so a filter call shows only the works present when the adapter was built.
            filterList.addAll(WorkListFragment.mWork);
        }
        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
            mOnLoadMoreListener = onLoadMoreListener;
        }
        @Override
        public int getItemViewType(int position){
            // A null entry is the placeholder that onLoadMore appends while the next page is
            // awaited.
            return mWork.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_work, parent, false);
                return new WorkHolder(view);
            }
            else if(viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            // getItemViewType produces only the two types above, so this null is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof WorkHolder) {
                Work work = mWork.get(position);
                ((WorkHolder) holder).bindWork(work);
            }else if(holder instanceof LoadingViewHolder){
                ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }
        // Keeps only the works whose title or info contains the text
        public void filter(String charText) {
            // Both the search text and the works are lowercased with the default locale, so
            // "Driver" matches a title of "Truck DRIVER". An empty string restores the full copy,
            // and each call gives mWork a new list, so it is no longer the same list as mWorks.
            charText = charText.toLowerCase(Locale.getDefault());
            mWork = new ArrayList<>();
            if (charText.length() == 0) {
                mWork.addAll(filterList);
            } else {
                for (Work item : filterList) {
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)
                            | item.getInfo().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mWork.add(item);
                    }
                }
            }
            // The whole list is swapped, so the full data set is reported as changed.
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (mWork == null) {
                return 0;
            } else {
                return mWork.size();
            }
        }

        /**
         * Clears isLoading so the scroll listener can start the next page; called from the page
         * tasks' onPostExecute.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * Fetches the next page of the plain search at offset limit and appends it. Parsing runs in
     * doInBackground into page, and only the append and the adapter notification run in
     * onPostExecute on the main thread.
     */
    private class LoadItems extends AsyncTask<Void, Void, Void> {
        // The page is collected here and added to the shown list on the main thread.
        private List<Work> page = new ArrayList<Work>();
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // limit is 50 after GetWorks and grows by 50 per fully parsed page, so successive
                // pages ask for 50, 100, 150.
                String limitStr = String.valueOf(limit);
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadinWorkListADD");
                Request request;
                Log.d("limitStr", limitStr);
                if (!isRegion) {
                    Log.e(TAG, "CITY");
                    Log.e(TAG, objectId);
                    RequestBody formBody = new FormBody.Builder()
                            .add("city_id", objectId)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }else {
                    Log.e(TAG, "REGION");
                    Log.e(TAG, objectId);
                    FormBody.Builder form = new FormBody.Builder();
                    // Only the region request adds the saved token and user id, and only when a
                    // user id is stored.
                    if (SyvedorShareds.getUserId(getActivity()) != null) {
                        form.add("token", SyvedorShareds.getUserToken(getActivity()))
                                .add("id_users", SyvedorShareds.getUserId(getActivity()));
                    }
                    RequestBody formBody = form
                            .add("region_id", objectId)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                JSONObject resObject = new JSONObject(result);
                JSONArray data = resObject.getJSONArray("items");
                Log.e("res", result);
                response.close();
                workList = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String id_work = c.getString("id_rabota");
                    final String title = c.getString("title");
                    String oplata = c.getString("oplata");
                    String info = c.getString("info");
                    String time_start = c.getString("time_start");
                    String time_end = c.getString("time_end");
                    String city_id = c.getString("city_id");
                    String unique_id = c.getString("unique_id");
                    String category_id = c.getString("category_id");
                    final String id_users = c.getString("id_users");
                    String status = c.getString("status");
                    String lat = c.getString("lat");
                    String lng = c.getString("lng");
                    String category = c.getString("category");
                    String quickly = c.getString("quickly");
                    String city_ru = c.getString("city_ru");
                    String currency = c.getString("currency");
                    String views = c.getString("views");
                    String region_ru = c.getString("region_ru");
                    String type = c.getString("type");
                    // Keeps to the chosen work type, as GetWorks does for the first page
                    if (SyvedorShareds.getWorkSearchType(getActivity()) != 0
                            && !type.equals(String.valueOf(SyvedorShareds.getWorkSearchType(getActivity())))) {
                        // For example, with type 1 saved a row of type "2" is skipped; with type 0
                        // nothing is skipped.
                        continue;
                    }

                    Work work = new Work();

                    work.setWorkId(id_work);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(time_start);
                    work.setEndDate(time_end);
                    work.setImgId(unique_id);
                    work.setCategoryId(category_id);
                    work.setCustomerId(id_users);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setCity(city_ru);
                    work.setCurrency(currency);
                    work.setViewsCount(views);
                    work.setRegionName(region_ru);
                    page.add(work);
                }
                // limit grows only when the whole reply parsed; after an exception it stays, so
                // the next load asks for the same offset again. Example: at 100, a timeout keeps
                // it at 100.
                limit = limit + 50;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            WorkLab.updateWorkList(mWork);
            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            try {
                // Appends to mWorks, which is the adapter's mWork as long as filter has not given
                // mWork a new list; setLoaded then lets the next page be requested.
                mWorks.addAll(page);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoaded();
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Next page of the category search at offset limitCat, built from the category arguments kept
     * in the fields. It works like LoadItems, but with no type check, no token fields and no
     * region name on the works.
     */
    private class LoadItemsCategory extends AsyncTask<Void, Void, Void> {
        // The page is collected here and added to the shown list on the main thread.
        private List<Work> page = new ArrayList<Work>();
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Log.d("OKHTTP3", "startDownloadingCategoryWorkListADD");
                Request request;
                // limitCat is 50 after GetWorksByCategory and grows by 50 per fully parsed page,
                // so pages ask for 50, 100, 150.
                String limitStr = String.valueOf(limitCat);
                OkHttpClient client = new OkHttpClient();
                if (!isRegionCat) {
                    RequestBody formBody = new FormBody.Builder()
                            .add("city_id", argObjectIdCat)
                            .add("category1", argCat1)
                            .add("category2", argCat2)
                            .add("category3", argCat3)
                            .add("category4", argCat4)
                            .add("category5", argCat5)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }else {
                    RequestBody formBody = new FormBody.Builder()
                            .add("region_id", argObjectIdCat)
                            .add("category1", argCat1)
                            .add("category2", argCat2)
                            .add("category3", argCat3)
                            .add("category4", argCat4)
                            .add("category5", argCat5)
                            .add("limit", limitStr)
                            .add("version", "3.0")
                            .build();
                    request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/search_work.php"))
                            .post(formBody)
                            .build();
                }
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                JSONObject resObject = new JSONObject(result);
                JSONArray data = resObject.getJSONArray("items");

                Log.d("data", String.valueOf(data));
                Log.d("OKHTTP3", "WorkListADD get DONE");
                response.close();
                workList = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String id_work = c.getString("id_rabota");
                    final String title = c.getString("title");
                    String oplata = c.getString("oplata");
                    String info = c.getString("info");
                    String time_start = c.getString("time_start");
                    String time_end = c.getString("time_end");
                    String city_id = c.getString("city_id");
                    String unique_id = c.getString("unique_id");
                    String category_id = c.getString("category_id");
                    final String id_users = c.getString("id_users");
                    String status = c.getString("status");
                    String lat = c.getString("lat");
                    String lng = c.getString("lng");
                    String category = c.getString("category");
                    String quickly = c.getString("quickly");
                    String city_ru = c.getString("city_ru");
                    String currency = c.getString("currency");
                    String views = c.getString("views");

                    Work work = new Work();

                    work.setWorkId(id_work);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(time_start);
                    work.setEndDate(time_end);
                    work.setImgId(unique_id);
                    work.setCategoryId(category_id);
                    work.setCustomerId(id_users);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setCity(city_ru);
                    work.setCurrency(currency);
                    work.setViewsCount(views);
                    page.add(work);
                }
                // As in LoadItems, an exception leaves limitCat unchanged, so the next load
                // repeats the same offset.
                limitCat = limitCat + 50;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            CategoryWorkLab.updateWorkList(mWork);
            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            try {
                // Appends to mWorks, which is the adapter's mWork as long as filter has not
                // replaced it, and setLoaded then lets the next page be requested.
                mWorks.addAll(page);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoaded();
                Log.d("ItemsCOUNT", String.valueOf(mAdapter.getItemCount()));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Static toggles for the background view of the last built view; callers need no instance, but
     * mBackground is null until some onCreateView has run.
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
     * Synchronously fetches every marker for a city from get_all_markers_city.php and stores the
     * works through MarkersLab.get. The reply is a bare JSON array, not an object with items, and
     * the works carry no city, region, views or type. It does network I/O on the calling thread,
     * so it must not run on the main thread, where Android throws NetworkOnMainThreadException.
     */
    private void getAllMarkersCity(final String city){
        List<Work> works = new ArrayList<>();
        try {
            JSONArray data;
            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startDownloadingAllMarkers");
            RequestBody formBody = new FormBody.Builder()
                    .add("city_id", city)
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://jobs-board.example/app/get_all_markers_city.php"))
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            data = new JSONArray(result);
            Log.d("OKHTTP3", "WorkListAllMarkers get DONE");
            response.close();
            // A missing key throws and ends the loop; MarkersLab.get is outside the try, so it
            // still receives the works parsed before that point.
            for(int i=0; i<data.length(); i++){
                JSONObject c = data.getJSONObject(i);
                String id_work = c.getString("id_rabota");
                String title = c.getString("title");
                String oplata = c.getString("oplata");
                String info = c.getString("info");
                String time_start = c.getString("time_start");
                String time_end = c.getString("time_end");
                c.getString("city_id");
                String unique_id = c.getString("unique_id");
                String category_id = c.getString("category_id");
                String id_users = c.getString("id_users");
                String status = c.getString("status");
                String lat = c.getString("lat");
                String lng = c.getString("lng");
                String category = c.getString("category");
                String quickly = c.getString("quickly");
                String currency = c.getString("currency");

                Work work = new Work();

                work.setWorkId(id_work);
                work.setTitle(title);
                work.setPrice(oplata);
                work.setInfo(info);
                work.setStartDate(time_start);
                work.setEndDate(time_end);
                work.setImgId(unique_id);
                work.setCategoryId(category_id);
                work.setCustomerId(id_users);
                work.setStatus(status);
                work.setLat1(lat);
                work.setLng1(lng);
                work.setCategoryTitle(category);
                work.setQuicklyWork(quickly);
                work.setCurrency(currency);

                works.add(work);
            }
            limitCat = limitCat + 50;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        MarkersLab.get(works);
    }

    /**
     * Same as getAllMarkersCity but posts the city and five category ids to
     * get_all_markers_city_cat.php; it also does network I/O on the calling thread and hands the
     * parsed works to MarkersLab.get even after a failure.
     */
    private void getAllMarkersCityCategory(final String city, final String category1,
                                           final String category2, final String category3,
                                           final String category4, final String category5){
        List<Work> works = new ArrayList<>();
        try {
            JSONArray data;
            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startDownloadingAllMarkers");
            RequestBody formBody = new FormBody.Builder()
                    .add("city_id", city)
                    .add("category1", category1)
                    .add("category2", category2)
                    .add("category3", category3)
                    .add("category4", category4)
                    .add("category5", category5)
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://jobs-board.example/app/get_all_markers_city_cat.php"))
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            data = new JSONArray(result);
            Log.d("OKHTTP3", "WorkListAllMarkers: " + result);
            response.close();
            for(int i=0; i<data.length(); i++){
                JSONObject c = data.getJSONObject(i);
                String id_work = c.getString("id_rabota");
                String title = c.getString("title");
                String oplata = c.getString("oplata");
                String info = c.getString("info");
                String time_start = c.getString("time_start");
                String time_end = c.getString("time_end");
                c.getString("city_id");
                String unique_id = c.getString("unique_id");
                String category_id = c.getString("category_id");
                String id_users = c.getString("id_users");
                String status = c.getString("status");
                String lat = c.getString("lat");
                String lng = c.getString("lng");
                String category = c.getString("category");
                String quickly = c.getString("quickly");
                String currency = c.getString("currency");

                Work work = new Work();

                work.setWorkId(id_work);
                work.setTitle(title);
                work.setPrice(oplata);
                work.setInfo(info);
                work.setStartDate(time_start);
                work.setEndDate(time_end);
                work.setImgId(unique_id);
                work.setCategoryId(category_id);
                work.setCustomerId(id_users);
                work.setStatus(status);
                work.setLat1(lat);
                work.setLng1(lng);
                work.setCategoryTitle(category);
                work.setQuicklyWork(quickly);
                work.setCurrency(currency);

                works.add(work);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        MarkersLab.get(works);
    }

    /**
     * Swaps the loading spinner and the list body: true shows the spinner and hides the list,
     * false does the reverse.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when the fade ends; for show=true the list goes
            // GONE and fades to alpha 0 while the spinner becomes VISIBLE and fades to alpha 1.
            mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
            mWorkListView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mWorkListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Maps the server's currency code to an icon: "1" rouble, "2" hryvnia, "3" tenge, "4" dollar,
     * "5" euro, anything else null. All five drawables are loaded on each call before the choice,
     * and a null code throws NullPointerException from the switch.
     */
    private Drawable getCurrencyIcon(String currency) {
        Drawable rub = getResources().getDrawable(R.drawable.ic_currency_rub_black_48dp);
        Drawable usd = getResources().getDrawable(R.drawable.ic_currency_usd_black_48dp);
        Drawable euro = getResources().getDrawable(R.drawable.ic_euro_symbol_black_24dp);
        Drawable grn = getResources().getDrawable(R.drawable.grivna_icon);
        Drawable tnge = getResources().getDrawable(R.drawable.tenge_rus);

        switch (currency) {
            case "1":
                return rub;
            case "2":
                return grn;
            case "3":
                return tnge;
            case "4":
                return usd;
            case "5":
                return euro;
        }
        return null;
    }

    /**
     * Posts an error text with the stored user id and the stage name WorkListFragment to
     * error_insert.php on a new thread, so it may be called from the main thread; any failure is
     * printed and dropped. The context comes from VKUIHelper.getApplicationContext, so the call
     * does not depend on this fragment being attached.
     */
    @SuppressWarnings("ConstantConditions")
    private void sendErrorReport(final String err){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient client = new OkHttpClient();
                    Log.e("REPORT", "SEND ERROR");
                    Log.e("REPORT", err);

                    RequestBody formBody = new FormBody.Builder()
                            .add("id_users", SyvedorShareds.getUserId(VKUIHelper.getApplicationContext()))
                            .add("error", err)
                            .add("stage", "WorkListFragment")
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://jobs-board.example/api_2/system/error_insert.php"))
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    response.close();
                    Log.e("sendErrorReport", result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
