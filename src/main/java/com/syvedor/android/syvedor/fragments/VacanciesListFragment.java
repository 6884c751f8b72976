/*
 * Searches for vacancies on a server and shows them in a pull-to-refresh list that can be narrowed
 * by search text. onCreate reads the region, city and query from the arguments and registers with
 * CustomModel, so search text arrives through stateChanged. onCreateView finds the views and
 * starts GetVacancies, which posts the three values on a worker thread, turns the returned "items"
 * into Work objects in mWorks and copies them into WorkLab. On the main thread it then builds a
 * new VacanciesAdapter. The static mVacancies list is shared by the adapter and its filter: the
 * adapter sets it from the loaded list, and filter replaces it with the matching subset.
 */
package com.syvedor.android.syvedor.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.syvedor.android.syvedor.noDisplayMethods.CustomModel;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CustomModel's listener so search text typed elsewhere reaches stateChanged and
 * filters the current adapter.
 */
public class VacanciesListFragment extends Fragment implements CustomModel.OnCustomStateListener {
    private static final String TAG = "VacanciesListFragment";
    private static final String TAG_ATTENTION = "AttentionDialog";

    /**
     * Static, so it is shared by every instance of this fragment and is overwritten by whichever
     * view was created last.
     */
    private static RecyclerView mRecyclerView;
    /**
     * The list the adapter actually displays and indexes into; the adapter constructor points it
     * at the loaded list and filter swaps in a new list.
     */
    private static List<Work> mVacancies;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView mImageView;
    private TextView mNoTitle;
    private TextView mWorkTitle;
    private WrapContentLinearLayoutManager llm;
    private VacanciesAdapter mAdapter;
    /**
     * Filled by GetVacancies on the worker thread; it stays null until the first response has been
     * parsed, which onPostExecute checks before building the adapter.
     */
    private List<Work> mWorks;
    public static boolean isRecViewClickable = true;
    //Анимация Прогресс_бара
    private View mVacanciesListView;
    private View mProgressView;
    private static View mBackground;
    //АПИ
    private String mRegionId;
    private String mVacName;
    private String mCityId;
    /**
     * newInstance writes the arguments under these three keys and onCreate reads them back, so the
     * keys must stay in step.
     */
    private static final String ARG_REGION_ID = "cityId";
    private static final String ARG_CITY_ID = "VacanciesListFragment_city_name";
    private static final String ARG_VAC_NAME = "VacanciesListFragment_vac_name";

    private static final String ARG_CAT1 = "c1";
    private static final String ARG_CAT2 = "c2";
    private static final String ARG_CAT3 = "c3";
    private static final String ARG_CAT4 = "c4";
    private static final String ARG_CAT5 = "c5";

    private String argCat1;
    private String argCat2;
    private String argCat3;
    private String argCat4;
    private String argCat5;
    //РЕГИОН/КАТ
    private boolean isRegion;
    private boolean isRegionCat;
    private static final String ARG_IS_REGION = "VacanciesListFragment.is_region";
    private static final String ARG_IS_REGION_CAT = "VacanciesListFragment.is_region_cat";
    private static final String ARG_OBJECT_ID_CAT = "objectIdcat";
    private static final String ARG_WORK_STATUS = "vacancies_status";
    private static final String ARG_EXECUTOR_WORK_STATUS = "executor_work_status";
    private static final String ARG_EXECUTOR_ID = "executorId";
    private static final String ARG_USER_ID = "userId";
    //ЭКЗЕКЬЮТЕР
    private String exWorkStatus;
    private String argObjectIdCat;
    private String executorId;
    private static ArrayList<HashMap<String, String>> vacanciesList;

    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener mOnLoadMoreListener;



    //SCROLLING
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int limit = 50;
    private int limitCat = 50;
    private boolean isLoading = false;
    private boolean isSwiping = false;
    private int visibleThreshold = 25;

    private List<Work> mItems = new ArrayList<>();


    /**
     * Stores the search values in the arguments Bundle rather than in fields, so they are still
     * there when the framework re-creates the fragment.
     */
    public static VacanciesListFragment newInstance(String regionId, String cityId, String vacName) {
        Bundle args = new Bundle();
        args.putString(ARG_REGION_ID, regionId);
        args.putString(ARG_CITY_ID, cityId);
        args.putString(ARG_VAC_NAME, vacName);
        VacanciesListFragment fragment = new VacanciesListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mWorks and mAdapter
        // survive while the view is inflated again.
        setRetainInstance(true);
        // getArguments() is only non-null when the fragment was built through newInstance;
        // otherwise this line throws.
        mRegionId = getArguments().getString(ARG_REGION_ID);
        mCityId = getArguments().getString(ARG_CITY_ID);
        mVacName = getArguments().getString(ARG_VAC_NAME);
        // Registers this fragment as CustomModel's listener, so later search strings are delivered
        // to stateChanged.
        CustomModel.getInstance().setListener(this);
    }

    @Override
    public void stateChanged(String search_str) {
        // Before the first load finishes there is no adapter, so search text that arrives then is
        // ignored rather than applied later.
        if (mAdapter != null) {
            mAdapter.filter(search_str);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.vacancies_work_list, container, false);
        // Any failure while looking up views is only printed, and the inflated view is still
        // returned.
        try {
            mVacanciesListView = v.findViewById(R.id.vacancies_list_body);
            mProgressView = v.findViewById(R.id.vacancies_list_progress);
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout_vacancies_list);
            mImageView = (ImageView) v.findViewById(R.id.fragment_vacancies_list_no_works_img);
            mNoTitle = (TextView) v.findViewById(R.id.fragment_vacancies_list_no_work_title);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_vacancies_list_rec_view);
            mBackground = v.findViewById(R.id.fragment_vacancies_list_background_view);

            // Tapping the no-works title opens an AttentionDialog with this fragment as its
            // target, request code 0, so the dialog can report back to it.
            mNoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("mNoTitle", "onClick");
                    FragmentManager fm = getFragmentManager();
                    AttentionDialog dialog = AttentionDialog.newInstance(12);
                    dialog.setTargetFragment(VacanciesListFragment.this, 0);
                    dialog.show(fm, TAG_ATTENTION);
                }
            });

            // Each pull-to-refresh starts a new GetVacancies; onPostExecute ends the spinner and
            // replaces the adapter.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                        @Override
                                                        public void onRefresh() {
                                                            new GetVacancies().execute();
                                                        }
                                                    }
            );

            // Runs on every view creation, so with the retained instance a rotation triggers a
            // fresh request as well.
            new GetVacancies().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }


    public static void setVisibleBackground() {
        Log.e("setVisibleBackground", "DONE");
    }

    public static void setGoneBackground() {
        Log.e("setGoneBackground", "DONE");
    }


    //ГЕТ НОВЫЕ ЗАКАЗЫ
    private class GetVacancies extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // A new client is created for every request.
                OkHttpClient clientVacancies = new OkHttpClient();
                Log.d("OKHTTP3", "GetVacancies");
                Log.e(TAG, "CITY");
                // Sends region, city and query as form fields together with a fixed "version"
                // value of "3.0".
                FormBody body = new FormBody.Builder()
                        .add("region_id", mRegionId)
                        .add("city_id", mCityId)
                        .add("q", mVacName)
                        .add("version", "3.0")
                        .build();
                String url = SyvedorConst.url("https://server.example/api_2/search_work.php");
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                // A blocking call, which is acceptable here because doInBackground runs off the
                // main thread.
                Response responseVacancies = clientVacancies.newCall(request).execute();
                String dataVacancies = responseVacancies.body().string();

                Log.d("dataVacancies", dataVacancies);
                // The body must be a JSON object with an "items" array; a network or parse error
                // drops into the catch and leaves mWorks at its previous value, null on a first
                // run.
                JSONArray data = new JSONObject(dataVacancies).getJSONArray("items");
                // mWorks is replaced before the loop, so if an item throws part-way the list keeps
                // only the items read so far and WorkLab is not updated.
                mWorks = new ArrayList<>();
                // Every key is read with getString, which throws when a key is missing, so each
                // item needs all twelve fields.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    Work work = new Work();
                    work.setWorkId(c.getString("id_rabota"));
                    work.setTitle(c.getString("title"));
                    work.setPrice(c.getString("oplata"));
                    work.setInfo(c.getString("info"));
                    work.setCustomerId(c.getString("id_users"));
                    work.setStatus(c.getString("status"));
                    work.setCategoryTitle(c.getString("category"));
                    work.setQuicklyWork(c.getString("quickly"));
                    work.setCity(c.getString("city_ru"));
                    work.setRegionName(c.getString("region_ru"));
                    work.setCurrency(c.getString("currency"));
                    work.setViewsCount(c.getString("views"));
                    mWorks.add(work);
                }
                // Clearing before loading leaves WorkLab holding only this response's works.
                WorkLab.clearWorkLab();
                WorkLab.get(mWorks);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops the refresh spinner whatever the outcome, including when the fetch failed.
            swipeRefreshLayout.setRefreshing(false);
            // getActivity() is null once the fragment is detached, and the adapter and layout
            // manager need it, so the update is skipped then.
            if (mWorks == null || getActivity() == null) {
                return;
            }
            // A new adapter per load also resets any filter in force, because its constructor
            // shows the whole list again.
            mAdapter = new VacanciesAdapter(mWorks);
            mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
        }

    }

    private class VacanciesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Snapshot of the full loaded list taken in the constructor; filter always searches this
         * copy, not the currently shown subset.
         */
        private List<Work> filterList;

        public VacanciesAdapter(List<Work> vacancies) {
            // mVacancies now refers to the very list that was passed in (mWorks), while filterList
            // gets a separate copy of its elements.
            mVacancies = vacancies;
            filterList = new ArrayList<Work>();
            filterList.addAll(mVacancies);
        }



        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is shown as a loading row; every other entry is shown as a vacancy row.
            return mVacancies.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View v1;
            if (viewType == VIEW_TYPE_ITEM) {
                v1 = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_work, parent, false);
                return new VacanciesHolder(v1);
            } else if (viewType == VIEW_TYPE_LOADING) {
                v1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(v1);
            }
            // Reached only for a view type other than the two that getItemViewType returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type chosen in onCreateViewHolder decides how the row is bound.
            if (holder instanceof VacanciesHolder) {
                Work work = mVacancies.get(position);
                VacanciesHolder vacanciesHolder = (VacanciesHolder) holder;
                vacanciesHolder.bindWork(work);
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        //ФИЛЬТР ДЛЯ ПОИСКА
    public void filter(final String text) {
                // If there is no search value, then add all original list items to filter list
                String text2 = text.toLowerCase(Locale.getDefault());
                // A new list is assigned instead of clearing the old one, because after
                // construction mVacancies is the same object as mWorks, and clearing it would
                // empty mWorks too.
                mVacancies = new ArrayList<>();
                // An empty search restores every item from the snapshot.
                if (text2.length() == 0) {
                    mVacancies.addAll(filterList);

                } else {

                    // Iterate in the original List and add it to filter list...
                    for (Work item : filterList) {
                        // An item is kept when its title or its info contains the text; the single
                        // bar evaluates both sides every time.
                        if (item.getTitle().toLowerCase(Locale.getDefault()).contains(text2)
                                | item.getInfo().toLowerCase(Locale.getDefault()).contains(text2)) {
                            mVacancies.add(item);
                        }
                    }
                }
                        // Redraws the whole list, because the set of positions has changed
                        // completely.
                        notifyDataSetChanged();
    }



        @Override
        public int getItemCount() {
            // Reports zero rows while mVacancies is null.
            return mVacancies == null ? 0 : mVacancies.size();
        }

        public void setLoaded() {
            isLoading = false;
        }

    }

    /**
     * One row per work; tapping the row opens that work in WorkActivity.
     */
    private class VacanciesHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public VacanciesHolder(View itemView) {
            super(itemView);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);

        }

        /**
         * Set by bindWork, which onBindViewHolder calls before the row is shown, so onClick acts
         * on the work currently displayed.
         */
        private Work mWork;

        @Override
        public void onClick(View v) {
            // Passes the bound work's getId() and the fixed string "allWork" to
            // WorkActivity.newIntent.
            startActivity(WorkActivity.newIntent(getActivity(), mWork.getId(), "allWork"));
        }

        /**
         * Recycled holders are bound again, so this overwrites both mWork and the four text views
         * each time; the views are looked up on every bind.
         */
        public void bindWork(Work work) {
            mWork = work;
            ((TextView) itemView.findViewById(R.id.list_item_work_title)).setText(work.getTitle());
            ((TextView) itemView.findViewById(R.id.list_item_work_price)).setText(work.getPrice());
            ((TextView) itemView.findViewById(R.id.list_item_work_category)).setText(work.getCategoryTitle());
            ((TextView) itemView.findViewById(R.id.list_item_work_city)).setText(work.getCity());
        }
    }








    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            // Looks up the spinner from layout_loading_item; onBindViewHolder makes it
            // indeterminate.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

}
