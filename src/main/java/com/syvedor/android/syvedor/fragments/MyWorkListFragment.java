/*
 * Shows the signed-in user's works as collapsible sections in a pull-to-refresh list, for one of
 * two tabs chosen by the position stored in the fragment's arguments. onCreateView first sets an
 * adapter of section headers with no rows, then starts the background task for its tab: position 0
 * loads the user's works as executor through two POST requests, and position 1 loads them as
 * customer through one. Each task sorts the parsed works into sections by status, adds the count
 * to each section title, puts a placeholder row in empty sections, hands every loaded work to the
 * matching work lab, and on the main thread swaps in a new adapter. Swiping reruns the same task,
 * and tapping a row opens WorkActivity unless a refresh is running or the row is a placeholder.
 */
package com.syvedor.android.syvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkActivity;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MainItemsRV;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;
import com.syvedor.android.syvedor.noDisplayMethods.Work;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is retained across configuration changes, so fields such as position and isSwiping
 * keep their values while the view, and with it the first download, is created again in
 * onCreateView.
 */
public class MyWorkListFragment extends Fragment{

    private final static String TAG = "MyWorkListFragment";

    private static final String ARG_IS_DOING_WORK = "is_doing_work";
    /**
     * Key shared by newInstance, which writes the tab index, and onCreateView, which reads it with
     * a default of 0.
     */
    private static final String TAB_POSITION = "tab_position";
    private String firstTab = "firstTab";
    private String secondTab = "secondTab";

    /**
     * Tab index read from the arguments: 0 selects the executor task and the "myWorkExecutor" mode
     * on tap, and 1 selects the customer task and "myWorkCustomer".
     */
    private int position;

    private RecyclerView mRecyclerView;

    /**
     * Static, so every instance of the fragment shares it; only the executor task's onPostExecute
     * assigns it.
     */
    static MyWorkListAdapter myWorkListAdapter;
    /**
     * Static and shared like the adapter field; only the customer task's onPostExecute replaces
     * it, with the sections that task returned.
     */
    static List<MainItemsRV> mainItems = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True from the start of a swipe refresh until the task's onPostExecute runs; row taps are
     * ignored while it is set.
     */
    private boolean isSwiping=false;

    /**
     * Stores the string only under ARG_IS_DOING_WORK, so onCreateView finds no TAB_POSITION and
     * takes position 0, the executor lists.
     */
    public static MyWorkListFragment newIntence(String isDoingWork){
        Bundle args = new Bundle();
        args.putSerializable(ARG_IS_DOING_WORK, isDoingWork);
        MyWorkListFragment fragment = new MyWorkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained instance, onCreate runs once per instance while onCreateView runs again
        // each time the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_work_list, container, false);
        // Any exception during setup is printed and the inflated view is still returned, possibly
        // without an adapter or a refresh listener.
        try {


        mRecyclerView = view.findViewById(R.id.fragment_my_work_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout_my_work);

        // These lists stay empty, so the first adapter shows section headers with no rows until a
        // download task replaces it.
        List<Work> actualItem = new ArrayList<>();
        List<Work> doingItems = new ArrayList<>();
        List<Work> doneItems = new ArrayList<>();

        MainItemsRV itemsDoing = new MainItemsRV("В процессе", doingItems);
        MainItemsRV itemsDone = new MainItemsRV("Выполненные", doneItems);

        MainItemsRV items = new MainItemsRV("Актуальные", actualItem);
        // Built on the same empty list as items; case 0 shows it first and case 1 shows items
        // first, matching the first section each task later returns.
        MainItemsRV itemsWaitingApprove = new MainItemsRV("Оставленные отзывы", actualItem);

        // Read once and captured by the refresh listener; when it is null no download starts and
        // the empty headers stay on screen.
        final String userId = SyvedorShareds.getUserId(getActivity());

        List<MainItemsRV> items2 = new ArrayList<>();

        MyWorkListAdapter myWorkListAdapter2;
        // A fragment whose arguments lack this key gets position 0; getArguments() must not be
        // null here.
        position = getArguments().getInt(TAB_POSITION,0);

        // A position other than 0 or 1 matches no case, so no adapter is set and no download
        // starts.
        switch (position) {

            case 0:

                items2.add(itemsWaitingApprove);
                items2.add(itemsDoing);
                items2.add(itemsDone);
                // Placeholder adapter; the task's onPostExecute replaces it with one built from
                // the downloaded sections.
                myWorkListAdapter2 = new MyWorkListAdapter(getActivity(), items2);
                mRecyclerView.setAdapter(myWorkListAdapter2);

                if (userId != null){
                    DownloadExecutorWork downloadExecutorWork = new DownloadExecutorWork();
                    downloadExecutorWork.execute();
                }

                break;
            case 1:

                items2.add(items);
                items2.add(itemsDoing);
                items2.add(itemsDone);
                myWorkListAdapter2 = new MyWorkListFragment.MyWorkListAdapter(getActivity(), items2);
                mRecyclerView.setAdapter(myWorkListAdapter2);

                if (userId != null){
                    DownloadCustomerWork downloadCustomerWork = new DownloadCustomerWork();
                    downloadCustomerWork.execute();
                }
                break;
        }

        //при свайпе обновляем информацию
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The same position switch as on creation, so a refresh always reloads the
                        // lists this tab started with.
                        switch (position){
                            case 0:
                                // Set before the task starts, so a tap made during the reload is
                                // ignored until onPostExecute clears the flag.
                                isSwiping = true;
                                if (userId != null){
                                    DownloadExecutorWork downloadExecutorWork = new DownloadExecutorWork();
                                    downloadExecutorWork.execute();
                                }else{
                                    // No task will run to stop the spinner when the user id is
                                    // null, so it is stopped here at once.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                break;
                            case 1:
                                isSwiping = true;
                                if (userId != null){
                                    DownloadCustomerWork downloadCustomerWork = new DownloadCustomerWork();
                                    downloadCustomerWork.execute();
                                }else{
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                break;
                        }
                    }
                }
        );

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Downloads the user's works as executor and groups them into three sections. Its lists are
     * fields and an AsyncTask can execute only once, so each load or refresh uses a new instance
     * with empty lists.
     */
    private class DownloadExecutorWork extends AsyncTask<Void, Void, List<MainItemsRV>> {

        List<Work> subItemsActual = new ArrayList<>();
        List<Work> subItemsDoing = new ArrayList<>();
        List<Work> subItemsDone = new ArrayList<>();
        List<Work> allWork = new ArrayList<>();
        // Set when either request or its parsing fails, so the user is told the list is not whole.
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download; the lab is handed the new works only at
            // the end of doInBackground.
            MyWorkLabExecutor.clearMyWorkLabExecutor();

        }
        @Override
        protected List<MainItemsRV> doInBackground(Void... arg0) {
            // First request: every row it returns goes into the reviews section, whatever its
            // status.
            try {

                final OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingMyWork");

                // Each request sends the stored user id and token together with the version "3.0".
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/get_all_app_executor.php"))
                        .post(formBody)
                        .build();

                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread.
                Response response = client.newCall(request).execute();

                String res = response.body().string();
                Log.d("DownloadExecWork, res", res);
                // A body that is not a JSON array throws JSONException, which the catch below
                // handles by setting loadFailed.
                JSONArray data_array = new JSONArray(res);


                response.close();


                // getString throws for any missing key, so one row without a field ends the loop;
                // rows parsed before it stay in the lists.
                for (int i = 0; i < data_array.length(); i++) {

                    JSONObject result = data_array.getJSONObject(i);
                    String Id = result.getString("id_rabota");
                    String title = result.getString("title");
                    String oplata = result.getString("oplata");
                    String info = result.getString("info");
                    String timeStart = result.getString("time_start");
                    String timeEnd = result.getString("time_end");
                    String city = result.getString("city_id");
                    String photo = result.getString("unique_id");
                    String catId = result.getString("category_id");
                    String idUser = result.getString("id_users");
                    String status = result.getString("status");
                    String lat = result.getString("lat");
                    String lng = result.getString("lng");
                    String category = result.getString("category");
                    String quickly = result.getString("quickly");
                    String currency = result.getString("currency");
                    String views = result.getString("views");


                    Work work = new Work();
                    work.setWorkId(Id);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(timeStart);
                    work.setEndDate(timeEnd);
                    work.setImgId(photo);
                    work.setCategoryId(catId);
                    work.setCustomerId(idUser);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setCurrency(currency);
                    work.setViewsCount(views);

                    allWork.add(work);
                    subItemsActual.add(work);

                }


            } catch (JSONException | IOException e) {
                e.printStackTrace();
                loadFailed = true;
            }

            // A separate try, so a failure in the first request does not stop this second one.
            try {

                final OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingMyWork");

                FormBody formBody = new FormBody.Builder()
                        .add("version", "3.0")
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/get_all_work_executor.php"))
                        .post(formBody)
                        .build();

                // Second request: its rows are sorted into the in-progress and done sections by
                // status.
                Response response = client.newCall(request).execute();

                String res = response.body().string();
                JSONArray data_array = new JSONArray(res);
                Log.d("data", String.valueOf(data_array));

                Log.d("OKHTTP3", "MyWork get DONE");

                response.close();

                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject result = data_array.getJSONObject(i);

                    String Id = result.getString("id_rabota");
                    String title = result.getString("title");
                    String oplata = result.getString("oplata");
                    String info = result.getString("info");
                    String timeStart = result.getString("time_start");
                    String timeEnd = result.getString("time_end");
                    String city = result.getString("city_id");
                    String photo = result.getString("unique_id");
                    String catId = result.getString("category_id");
                    String idUser = result.getString("id_users");
                    String status = result.getString("status");
                    String lat = result.getString("lat");
                    String lng = result.getString("lng");
                    String category = result.getString("category");
                    String quickly = result.getString("quickly");
                    String executorId = result.getString("executor_id");
                    String currency = result.getString("currency");
                    String rating = result.getString("executor_rating_ins");
                    String views = result.getString("views");



                    Work work = new Work();
                    work.setWorkId(Id);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(timeStart);
                    work.setEndDate(timeEnd);
                    work.setImgId(photo);
                    work.setCategoryId(catId);
                    work.setCustomerId(idUser);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setExecutor(executorId);
                    work.setCurrency(currency);
                    work.setExecutorRatingIns(rating);
                    work.setViewsCount(views);
                    allWork.add(work);

                    // Status "2" goes to the in-progress section and "3" to done; any other status
                    // is kept only in allWork, so it reaches the lab but no section.
                    switch (status){

                        case "2":

                            subItemsDoing.add(work);
                            break;

                        case "3":

                            subItemsDone.add(work);
                            break;
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                loadFailed = true;
            }

            // Called after both requests whether or not they failed, so the lab gets whatever was
            // parsed, in the order the rows arrived.
            MyWorkLabExecutor.get(allWork);


            String itemsCustomerTitleActual;
            String itemsCustomerTitleDoing;
            String itemsCustomerTitleDone;


            // Counts are taken before placeholders are added: with no reviews the title is the
            // bare "Оставленные отзывы", and with two done works it is "Выполненные 2".
            if (subItemsActual.size() != 0) {
                itemsCustomerTitleActual = "Оставленные отзывы " + subItemsActual.size();

            } else {

                itemsCustomerTitleActual = "Оставленные отзывы" ;
            }
            if (subItemsDoing.size() != 0) {
                itemsCustomerTitleDoing = "В процессе " + subItemsDoing.size();

            } else {

                itemsCustomerTitleDoing = "В процессе" ;
            }
            if (subItemsDone.size() != 0) {
                itemsCustomerTitleDone = "Выполненные " + subItemsDone.size();

            } else {

                itemsCustomerTitleDone = "Выполненные" ;
            }


            if (subItemsActual.isEmpty()){

                // Placeholder row so an empty section still expands to a message. An empty title
                // makes onClick ignore it, "no" hides the views counter, and "1" hides the quick
                // label. Its currency is never set, so the icon lookup throws and is
                // caught in bind.
                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Вы не оставляли отзывов");
                workNull.setQuicklyWork("1");
                subItemsActual.add(workNull);
            }
            if (subItemsDoing.isEmpty()){

                // Same kind of placeholder row as the reviews one, with the "no tasks" text.
                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Задания отсутствуют");
                workNull.setQuicklyWork("1");
                subItemsDoing.add(workNull);
            }
            if (subItemsDone.isEmpty()){

                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Задания отсутствуют");
                workNull.setQuicklyWork("1");
                subItemsDone.add(workNull);
            }

            // Always three sections in the order reviews, in progress, done, the same order as the
            // headers set for position 0.
            MainItemsRV itemsExecutorActual = new MainItemsRV(itemsCustomerTitleActual, subItemsActual);
            MainItemsRV itemsExecutorDoing = new MainItemsRV(itemsCustomerTitleDoing, subItemsDoing);
            MainItemsRV itemsExecutorDone = new MainItemsRV(itemsCustomerTitleDone, subItemsDone);
            return Arrays.asList(itemsExecutorActual, itemsExecutorDoing, itemsExecutorDone);

        }

        @Override
        protected void onPostExecute(List<MainItemsRV> mainItems) {
            try {
                // The new adapter replaces the placeholder one and is also stored in the static
                // field; the layout manager is set again as well.
                myWorkListAdapter = new MyWorkListFragment.MyWorkListAdapter(getActivity(), mainItems);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setAdapter(myWorkListAdapter);

                // Runs after both the first load and a refresh, stopping the spinner and allowing
                // row taps again.
                swipeRefreshLayout.setRefreshing(false);
                isSwiping = false;
                if (loadFailed) {
                    Toast.makeText(getActivity(), "Соединение прервано, повторите попытку", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Downloads the user's works as customer with one request and groups them by status into up to
     * four sections. Each run needs a new instance, as with the executor task.
     */
    private class DownloadCustomerWork extends AsyncTask<Void, Void, List<MainItemsRV>> {

        List<Work> subItemsActual = new ArrayList<>();
        List<Work> subItemsDoing = new ArrayList<>();
        List<Work> subItemsDone = new ArrayList<>();
        List<Work> waitingApprove = new ArrayList<>();
        List<Work> allWork = new ArrayList<>();
        // Set when the request or its parsing fails, so the user is told the list is not whole.
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download; the lab is filled again only after the
            // sections are built.
            MyWorkLabCustomer.clearMyWorkLabCustomer();

        }

        @Override
        protected List<MainItemsRV> doInBackground(Void... arg0) {

            try {

                final OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadingMyWork");

                FormBody formBody = new FormBody.Builder()
                        .add("version", "3.0")
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/get_all_work_user.php"))
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                String res = response.body().string();
                JSONArray data_array = new JSONArray(res);
                Log.d("data", String.valueOf(data_array));

                Log.d("OKHTTP3", "MyWork get DONE");

                response.close();

                for (int i = 0; i < data_array.length(); i++) {
                    JSONObject result = data_array.getJSONObject(i);

                    String Id = result.getString("id_rabota");
                    String title = result.getString("title");
                    String oplata = result.getString("oplata");
                    String info = result.getString("info");
                    String timeStart = result.getString("time_start");
                    String timeEnd = result.getString("time_end");
                    String city = result.getString("city_id");
                    String photo = result.getString("unique_id");
                    String catId = result.getString("category_id");
                    String idUser = result.getString("id_users");
                    String status = result.getString("status");
                    String lat = result.getString("lat");
                    String lng = result.getString("lng");
                    String category = result.getString("category");
                    String quickly = result.getString("quickly");
                    String executor = result.getString("executor_id");
                    String cityRu = result.getString("city_ru");
                    String currency = result.getString("currency");
                    String views = result.getString("views");



                    Work work = new Work();
                    work.setWorkId(Id);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(timeStart);
                    work.setEndDate(timeEnd);
                    work.setImgId(photo);
                    work.setCategoryId(catId);
                    work.setCustomerId(idUser);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setExecutor(executor);
                    work.setCity(cityRu);
                    work.setmWorkCityId(city);
                    work.setCurrency(currency);
                    work.setViewsCount(views);
                    allWork.add(work);

                    // Status "1" is current, "2" in progress, "3" done and "4" awaiting approval;
                    // any other status stays only in allWork.
                    switch (status){

                        case "1":

                            subItemsActual.add(work);
                            break;

                        case "2":

                            subItemsDoing.add(work);
                            break;

                        case "3":

                            subItemsDone.add(work);
                            break;

                        case "4":

                            waitingApprove.add(work);
                            break;
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                loadFailed = true;
            }


            String itemsCustomerTitleActual;
            String itemsCustomerTitleDoing;
            String itemsCustomerTitleDone;
            String itemsCustomerTitleWaitiong;

            // The empty title is never shown, because the awaiting section is left out of the
            // result when it has no works.
            if (waitingApprove.size() != 0) {
                itemsCustomerTitleWaitiong = "Ожидают проверки " + waitingApprove.size();

            } else {

                itemsCustomerTitleWaitiong = "" ;
            }
            if (subItemsActual.size() != 0) {
                itemsCustomerTitleActual = "Актуальные " + subItemsActual.size();

            } else {

                itemsCustomerTitleActual = "Актуальные" ;
            }
            if (subItemsDoing.size() != 0) {
                itemsCustomerTitleDoing = "В процессе " + subItemsDoing.size();

            } else {

                itemsCustomerTitleDoing = "В процессе" ;
            }
            if (subItemsDone.size() != 0) {
                itemsCustomerTitleDone = "Выполненные " + subItemsDone.size();

            } else {

                itemsCustomerTitleDone = "Выполненные" ;
            }


            // Only the three sections that are always shown get placeholders; the awaiting section
            // needs none, as it is dropped when empty.
            if (subItemsActual.isEmpty()){

                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Задания отсутствуют");
                workNull.setQuicklyWork("1");
                subItemsActual.add(workNull);
            }
            if (subItemsDoing.isEmpty()){

                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Задания отсутствуют");
                workNull.setQuicklyWork("1");
                subItemsDoing.add(workNull);
            }
            if (subItemsDone.isEmpty()){

                Work workNull = new Work();
                workNull.setTitle("");
                workNull.setPrice("");
                workNull.setViewsCount("no");
                workNull.setCategoryTitle("Задания отсутствуют");
                workNull.setQuicklyWork("1");
                subItemsDone.add(workNull);
            }


            MainItemsRV itemsCustomerActual = new MainItemsRV(itemsCustomerTitleActual, subItemsActual);
            MainItemsRV itemsCustomerDoing = new MainItemsRV(itemsCustomerTitleDoing, subItemsDoing);
            MainItemsRV itemsCustomerDone = new MainItemsRV(itemsCustomerTitleDone, subItemsDone);
            MainItemsRV itemsCustomerWaitiong = new MainItemsRV(itemsCustomerTitleWaitiong, waitingApprove);

            // Called even after a failed request, with whatever rows were parsed before the
            // failure.
            MyWorkLabCustomer.get(allWork);

            // With two works awaiting approval the result has four sections, led by "Ожидают
            // проверки 2"; with none it has three, led by the current works.
            if (waitingApprove.isEmpty()) {
                return Arrays.asList(itemsCustomerActual, itemsCustomerDoing, itemsCustomerDone);
            }else{

                return Arrays.asList(itemsCustomerWaitiong, itemsCustomerActual, itemsCustomerDoing, itemsCustomerDone);

            }

        }

        @Override
        protected void onPostExecute(List<MainItemsRV> mainItems) {

            try {

                // Replaces the shared static list; the new adapter is held in a local variable, so
                // the static adapter field keeps its old value.
                MyWorkListFragment.mainItems = mainItems;
                MyWorkListAdapter myWorkListAdapter = new MyWorkListAdapter(getActivity(), MyWorkListFragment.mainItems);
                mRecyclerView.setAdapter(myWorkListAdapter);

                swipeRefreshLayout.setRefreshing(false);
                isSwiping = false;
                if (loadFailed) {
                    Toast.makeText(getActivity(), "Соединение прервано, повторите попытку", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Row for one work inside an expanded section; bind stores the work in mWork so onClick can
     * open it.
     */
    public class SubItemsViewHolder extends ChildViewHolder implements View.OnClickListener{
        private TextView mTitle;
        private TextView mCategory;
        private TextView mPrice;
        private TextView mQuick;
        private ImageView mCurrency;
        private TextView mViews;

        private Work mWork;

        public SubItemsViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.list_item_my_work_sub_title);
            mCategory = itemView.findViewById(R.id.list_item_my_work_category);
            mPrice = itemView.findViewById(R.id.list_item_my_work_price);
            mQuick = itemView.findViewById(R.id.list_item_my_work_time);
            mCurrency = itemView.findViewById(R.id.list_item_my_work_sub_items_currency);
            mViews = itemView.findViewById(R.id.list_item_my_work_sub_items_views);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);

        }
        /**
         * getViewsCount and getQuicklyWork are compared with equals outside any try, so both must
         * be non-null; loaded works and placeholders both set them.
         */
        public void bind(Work work){
            mWork = work;
            mTitle.setText(mWork.getTitle());
            mCategory.setText(mWork.getCategoryTitle());
            mPrice.setText(mWork.getPrice());
            // The counter is hidden only when the value is "no", and shown again for a real work
            // bound to a reused row.
            if (work.getViewsCount().equals("no")){
                mViews.setVisibility(View.GONE);
            }else{
                mViews.setVisibility(View.VISIBLE);
            }
            // The text is set even when the counter is hidden, so a placeholder row holds "no" in
            // an invisible view.
            mViews.setText(work.getViewsCount());

            // Only "2" shows the quick label; any other value hides it, as a reused row may show it.
            if (work.getQuicklyWork().equals("2")){
                mQuick.setVisibility(View.VISIBLE);
            }else{
                mQuick.setVisibility(View.GONE);
            }
            // getCurrencyIcon throws for a null currency, as in placeholder rows, so the failure
            // is logged and the row still binds.
            try{

                mCurrency.setImageDrawable(getCurrencyIcon(mWork.getCurrency()));

            }catch (Exception e){
                Log.e(TAG, String.valueOf(e));
            }
        }

        @Override
        public void onClick(View v) {
            if (!mWork.getTitle().equals("")) {
                // Taps are dropped while isSwiping is true; onPostExecute clears it after the new
                // adapter is in place.
                if (!isSwiping) {
                switch (position) {

                    case 0:

                        // Opens WorkActivity with the work's id in executor mode.
                        Intent intent1 =
                                WorkActivity.newIntent(getActivity(), mWork.getId(), "myWorkExecutor");
                        startActivity(intent1);
                        break;

                    case 1:

                        // The stored value is the row's layout position in the RecyclerView, which
                        // counts section header rows and expanded rows above it, not the index
                        // inside its section.
                        mWork.setLayoutPosition(getLayoutPosition());
                        Log.e("childPosition", String.valueOf(getLayoutPosition()));
                        Intent intent =
                                WorkActivity.newIntent(getActivity(), mWork.getId(), "myWorkCustomer");
                        startActivity(intent);

                        break;
                }
            }
        }
        }
    }


    /**
     * Header row of one section; bind shows the section title, which carries the count when the
     * section has works.
     */
    public class ItemsViewHolder extends ParentViewHolder {

        private TextView mTitleTextView;
        private ImageView imageView;
        private boolean isExpanded = false;

        private Drawable expandLessIcon;
        private Drawable expandMoreIcon;

        public ItemsViewHolder(View itemView) {
            super(itemView);

            mTitleTextView = itemView.findViewById(R.id.list_item_my_work_title);
            imageView = itemView.findViewById(R.id.list_item_my_work_items_img);
            // The fragment's getResources() is used, so holders can only be created while the
            // fragment is attached.
            expandLessIcon = getResources().getDrawable(R.drawable.ic_expand_less_black_24dp);
            expandMoreIcon = getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
            itemView.setClickable(true);

        }

        public void bind(MainItemsRV items) {
            mTitleTextView.setText(items.getName());

        }
    }

    /**
     * Expandable adapter over the sections: parents must be MainItemsRV and children Work, as the
     * bind methods cast to those types and any other type throws ClassCastException.
     */
    public class MyWorkListAdapter extends ExpandableRecyclerAdapter<ItemsViewHolder, SubItemsViewHolder>{

        private LayoutInflater mInflator;

        public MyWorkListAdapter(Context context, List<? extends ParentListItem> parentItemList) {
            super(parentItemList);
            // The inflater comes from the given context, which the callers pass as getActivity().
            mInflator = LayoutInflater.from(context);
        }

        @Override
        public ItemsViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            // Inflated with attachToRoot false, so the RecyclerView adds the view to its group
            // itself.
            View view = mInflator.inflate(R.layout.list_item_my_work_items, parentViewGroup, false);
            return new ItemsViewHolder(view);
        }

        @Override
        public SubItemsViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View view = mInflator.inflate(R.layout.list_item_my_work_sub_items, childViewGroup, false);
            return new SubItemsViewHolder(view);
        }

        @Override
        public void onBindParentViewHolder(ItemsViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {

            MainItemsRV items = (MainItemsRV) parentListItem;
            parentViewHolder.bind(items);
        }


        @Override
        public void onBindChildViewHolder(SubItemsViewHolder holder, int parentPosition, Object child) {
            // Placeholder rows are Work objects too, so they pass through the same cast and bind.
            Work subItems = (Work) child;
            holder.bind(subItems);
        }
    }


    /**
     * Loads all five drawables on every call and then picks one by currency code: "4" returns the
     * usd icon, an unknown code returns null, which clears the image, and a null code throws from
     * the string switch, which bind catches.
     */
    private Drawable getCurrencyIcon(String cur){

        Drawable rubIcon = getResources().getDrawable(R.drawable.ic_currency_rub_black_48dp);
        Drawable usd = getResources().getDrawable(R.drawable.ic_currency_usd_black_48dp);
        Drawable euro = getResources().getDrawable(R.drawable.ic_euro_symbol_black_24dp);
        Drawable grivna = getResources().getDrawable(R.drawable.grivna_icon);
        Drawable tenge = getResources().getDrawable(R.drawable.tenge_rus);

        switch (cur) {

            case "1":
                return rubIcon;

            case "2":
                return grivna;

            case "3":
                return tenge;

            case "4":
                return usd;

            case "5":
                return euro;

            default:
                return null;
        }
    }

    /**
     * Factory used for the tabs: stores the index that onCreateView reads to choose the executor
     * lists (0) or the customer lists (1).
     */
    public static MyWorkListFragment newInstance(int position) {
        MyWorkListFragment myWorkListFragment = new MyWorkListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        myWorkListFragment.setArguments(args);
        return myWorkListFragment;
    }


}
