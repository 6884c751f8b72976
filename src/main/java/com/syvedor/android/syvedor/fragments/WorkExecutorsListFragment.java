/*
 * Shows the answers that users have posted to one work, each an offer to do it for a price, and
 * lets the viewer act on them. A signed-in non-customer can post, re-price or withdraw their own
 * answer, the work's customer can choose one answerer as executor, and a signed-out viewer is sent
 * to the authorization dialog. The work is read from one of several in-memory labs picked by the
 * whatList argument, or is fetched from the server by DownloadExecutorsList when only a string id
 * is given. Every change runs as an AsyncTask that posts an OkHttp form and then starts
 * SetExecutorsList again, which rebuilds the adapter and rewires the main button. Dialogs report
 * back through setTargetFragment and onActivityResult, keyed by the REQUEST_ constants, and all
 * tasks and row holders read the shared mWork.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.MyWorkListActivity;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.AvatarsDownloader;
import com.syvedor.android.syvedor.noDisplayMethods.CategoryWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabCustomer;
import com.syvedor.android.syvedor.noDisplayMethods.MyWorkLabExecutor;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkExecutors;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
 * Retained across configuration changes, so mWork, mExecList, notificationMode and isOpen outlive
 * a rotation, while the views are looked up again in each onCreateView.
 */
public class WorkExecutorsListFragment extends Fragment {

    /**
     * The work whose answers are listed. It is set in onCreate from a lab, or filled in by
     * DownloadExecutorsList. Every request task and every ExecutorsHolder reads it, so holders are
     * only created after a list load that began with mWork set.
     */
    private Work mWork;
    /**
     * Written on SetExecutorsList's background thread and returned from it, so the adapter holds
     * this same list object.
     */
    private List<WorkExecutors> mExecList;
    private static final String TAG = "WorkExecutorsListFrag";
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";
    private static final String TAG_INACTIVE = "ExecutorInactiveDialog";
    /**
     * Key for the work's string id. This id is sent to the server both for the list load and for
     * the single-work fetch.
     */
    private static final String ARG_WORK_ID_EXEC = "work_id_exec";
    /**
     * Key for the UUID used to look the work up in a lab. Only the three-argument newIntence sets
     * it.
     */
    private static final String ARG_WORK_UUID_EXEC = "work_uuid_exec";
    private static final String DIALOG_WORK_PRICE = "DialogWorkPrice";
    private static final String DIALOG_WORK_NEW_PRICE = "UpdatePriceFragment";
    private static final String DIALOG_ANSER_CANCEL = "DialogCancel";
    private static final String EXECUTOR_SUBMIT = "ExecutorSubmitPicker";
    /**
     * Key for the name of the list the work was opened from, which selects the lab in onCreate.
     */
    private static final String ARG_WORK_WHAT_LIST = "com.syvedor.android.syvedor.fragments.whatList";
    /**
     * Request codes tell onActivityResult which dialog returned, so each must differ from the
     * others.
     */
    private static final int REQUEST_PRICE = 0;
    private static final int REQUEST_NEW_PRICE = 1;
    private static final int REQUEST_CANCEL_ANSWER = 3;
    private static final int REQUEST_EXECUTOR_SUBMIT = 4;
    private RecyclerView mRecyclerView;
    private FloatingActionButton fab;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton floatingActionButton;
    /**
     * True while the work is fetched from the server by id instead of being read from a lab;
     * cleared once the fetch has succeeded.
     */
    private boolean notificationMode = false;
    /**
     * Shown in place of the RecyclerView when the loaded list has no answers.
     */
    private View mEmptyContainer;
    /**
     * Overlay shown together with fab1 and fab2 while the answer menu is open. Tapping it closes
     * the menu.
     */
    private View shadow;
    /**
     * Set only on the server-fetch path in onCreate. DownloadExecutorsList.onPostExecute passes it
     * to the list load.
     */
    private String mWorkId;
    /**
     * True while fab1, fab2 and shadow are visible. Every branch that hides them resets it, so the
     * main button's next tap opens the menu again.
     */
    private boolean isOpen = false;
    private AvatarsDownloader<ExecutorsHolder> mAvatarDownloader;


    /**
     * Builds the fragment for a work already held in a lab. whatList must be one of the names
     * matched in onCreate, or no work is found.
     */
    public static WorkExecutorsListFragment newIntence(String workId,
                                                       UUID id,
                                                       String whatList) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORK_ID_EXEC, workId);
        args.putSerializable(ARG_WORK_UUID_EXEC, id);
        args.putSerializable(ARG_WORK_WHAT_LIST, whatList);

        WorkExecutorsListFragment workExecutorsListFragment = new WorkExecutorsListFragment();
        workExecutorsListFragment.setArguments(args);

        return workExecutorsListFragment;
    }

    /**
     * Builds the fragment from a string id alone. With no UUID or whatList in the arguments,
     * onCreate takes the server-fetch path for a signed-in user and shows the authorization dialog
     * otherwise.
     */
    public static WorkExecutorsListFragment newIntence(String workId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WORK_ID_EXEC, workId);

        WorkExecutorsListFragment workExecutorsListFragment = new WorkExecutorsListFragment();
        workExecutorsListFragment.setArguments(args);

        return workExecutorsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across rotation, so onCreate and its fetch run only once and later
        // onCreateView calls reuse the loaded mWork.
        setRetainInstance(true);
        UUID workId = (UUID) getArguments().getSerializable(ARG_WORK_UUID_EXEC);
        String whatList = (String) getArguments().getSerializable(ARG_WORK_WHAT_LIST);
        int what;
        // Both lab arguments must be present. Otherwise the work is fetched by id, or the user is
        // asked to sign in.
        if (workId != null && whatList != null) {
            // Maps the list name to a small code for the second switch. An unknown name gives -1,
            // no case matches, and mWork stays null. onCreateView then loads no list.
            switch (whatList) {
                case "allWork":
                    what = 0;
                    break;
                case "categoryWork":
                    what = 1;
                    break;
                case "myWorkCustomer":
                    what = 2;
                    break;
                case "myWorkExecutor":
                    what = 3;
                    break;
                case "SingleWork":
                    what = 4;
                    break;
                case "mapWork":
                    what = 5;
                    break;
                default:
                    what = -1;
            }
            switch (what) {
                case 0:
                    mWork = WorkLab.get().getWork(workId);
                    Log.e(TAG, "allWork");
                    break;
                case 1:
                    mWork = CategoryWorkLab.get().getWork(workId);
                    Log.e(TAG, "categoryWork");
                    break;
                case 2:
                    mWork = MyWorkLabCustomer.get().getWork(workId);
                    Log.e(TAG, "myWorkCustomer");
                    break;
                case 3:
                    mWork = MyWorkLabExecutor.get().getWork(workId);
                    Log.e(TAG, "myWorkExecutor");
                    break;
                case 4:
                    // SingleWorkLab holds one work, so the UUID is not used here.
                    mWork = SingleWorkLab.get().getWork();
                    Log.e(TAG, "SingleWork");
                    break;
                case 5:
                    mWork = MarkersLab.get().getWork(workId);
                    Log.e(TAG, "mapWork");
                    break;
            }
        } else if (SyvedorShareds.getUserId(getActivity()) != null) {
            // No cached work available: load it from the server by its id
            mWorkId = (String) getArguments().getSerializable(ARG_WORK_ID_EXEC);
            // The task is started before the flag is set. This is harmless because its
            // onPostExecute, which clears the flag, runs later on the main thread after onCreate
            // has returned.
            new DownloadExecutorsList().execute(mWorkId);
            notificationMode = true;
        } else {
            // Signed out with no lab arguments: mWork stays null and onCreateView builds the views
            // without loading a list.
            FragmentManager fm = getFragmentManager();
            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_work_executors_list, container, false);

        // With no connection, none of the views are looked up and no load starts. Only the toast
        // is shown, and the bare layout is returned.
        if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {
            try {
                mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_work_executors_list_recview);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // Answers are stacked in one vertical column.
                mRecyclerView.setLayoutManager(linearLayoutManager);

                getActivity().getSharedPreferences("PersonalAccount", 0);

                // The main button gets no click listener here. SetExecutorsList.onPostExecute sets
                // it once the list has loaded, so its action can depend on whether the user has
                // already answered.
                fab = (FloatingActionButton) v.findViewById(R.id.fragment_work_executor_list_fab);
                mEmptyContainer = v.findViewById(R.id.fragment_work_executor_empty_container);

                shadow = v.findViewById(R.id.executor_list_shadow);

                // Secondary buttons for the user's own answer: fab1 withdraws it and fab2 changes
                // its price. They are shown only by the main button's handler on API 21 and above.
                fab1 = (FloatingActionButton) v.findViewById(R.id.executors_lost_fab1);
                fab2 = (FloatingActionButton) v.findViewById(R.id.executors_lost_fab2);

                // Opens a confirmation dialog whose result returns as REQUEST_CANCEL_ANSWER. The
                // menu is closed at once, whatever the user then picks in the dialog.
                fab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fm = getFragmentManager();
                        AttentionCancelAnswerFragment attentionCancelAnswerFragment = new AttentionCancelAnswerFragment();
                        attentionCancelAnswerFragment.setTargetFragment(WorkExecutorsListFragment.this,
                                REQUEST_CANCEL_ANSWER);
                        attentionCancelAnswerFragment.show(fm, DIALOG_ANSER_CANCEL);

                        fab1.setVisibility(View.GONE);
                        fab2.setVisibility(View.GONE);
                        isOpen = false;
                        shadow.setVisibility(View.GONE);
                    }
                });

                // Opens the new-price dialog, whose result returns as REQUEST_NEW_PRICE, and
                // closes the menu the same way fab1 does.
                fab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getFragmentManager();
                        UpdatePriceFragment dialog = new UpdatePriceFragment();
                        dialog.setTargetFragment(WorkExecutorsListFragment.this,
                                REQUEST_NEW_PRICE);
                        dialog.show(fm, DIALOG_WORK_NEW_PRICE);

                        fab1.setVisibility(View.GONE);
                        fab2.setVisibility(View.GONE);

                        shadow.setVisibility(View.GONE);
                        isOpen = false;
                    }
                });

                // A tap outside the open menu closes it. When the menu is already closed, the tap
                // does nothing.
                shadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isOpen) {
                            fab1.setVisibility(View.GONE);
                            fab2.setVisibility(View.GONE);
                            isOpen = false;
                            shadow.setVisibility(View.GONE);
                        }
                    }
                });

                // In server-fetch mode mWork is not loaded yet when the view is built. The
                // customer check and the list load are left to
                // DownloadExecutorsList.onPostExecute, which runs later on the main thread. A
                // signed-out user opening by id has no mWork, and no list is loaded.
                if (!notificationMode && mWork != null) {
                    // The work's own customer gets no main button, because only other users post
                    // answers. The null check comes first so that equals is never called for a
                    // signed-out viewer.
                    if (SyvedorShareds.getUserId(getActivity()) != null &&
                            mWork.getCustomerId().equals(SyvedorShareds.getUserId(getActivity()))) {
                        fab.setVisibility(View.GONE);
                    }
                    String[] params = new String[1];
                    // The list is loaded with the string id from the arguments, not with mWork's
                    // id.
                    params[0] = (String) getArguments().getSerializable(ARG_WORK_ID_EXEC);
                    new SetExecutorsList().execute(params);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Toast.makeText(getActivity(), "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
        }

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or dismissed dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A price picked for a new answer is posted by SendAnswer, which then reloads the list.
        if (requestCode == REQUEST_PRICE) {
            String price = (String) data.getSerializableExtra("com.syvedor.android.syvedor.fragments.price");
            String[] params = new String[1];
            params[0] = price;
            new SendAnswer().execute(params);
        }

        if (requestCode == REQUEST_NEW_PRICE) {
            String price1 = (String) data.getSerializableExtra("com.syvedor.android.syvedor.fragments.newPrice");
            Log.e("price", price1);
            // The new-price dialog returns the text "null" when there is nothing to send. That
            // value is skipped, and any other value is posted by UpdateAnswer.
            if (!price1.equals("null")) {
                String[] params = new String[1];
                params[0] = price1;
                new UpdateAnswer().execute(params);
            }
        }

        if (requestCode == REQUEST_CANCEL_ANSWER) {
            // The user confirmed the withdrawal. The extras are not read, because the answer to
            // delete is identified by the stored user id.
            new DeleteAnswer().execute();
        }

        if (requestCode == REQUEST_EXECUTOR_SUBMIT) {
            String[] params = new String[1];
            // The value returned by the executor-confirmation dialog is posted as executor_id by
            // ApproveUser.
            params[0] = data.getStringExtra("SubmitExecutorFragment.submit");
            new ApproveUser().execute(params);
        }
    }

    /**
     * Fetches the work's details by id when no lab copy exists. On success it does the customer
     * check and starts the list load that onCreateView skipped.
     */
    private class DownloadExecutorsList extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The string id from the fragment arguments, passed in from onCreate.
            String WorkId = strings[0];
            // mWork is replaced before the request. If the request or parsing fails, it is set to
            // null.
            mWork = new Work();
            try {
                OkHttpClient client = new OkHttpClient();


                Log.d("OKHTTP3", "startDownloadingComments");


                // The user id and token are sent with the work id. This task only starts when a
                // user id is stored, so both fields are present.
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("id_rabota", WorkId);
                builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
                builder.add("token", SyvedorShareds.getUserToken(getActivity()));
                builder.add("version", "3.0");

                RequestBody body = builder.build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://service.example/api_2/work/work_get_info_test.php"))
                        .post(body)
                        .build();

                // A blocking call, which is acceptable here because doInBackground runs off the
                // main thread.
                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                Log.e("res", jsonData);
                response.close();

                // The reply must be an object whose "work" member holds an "info" object. Any
                // missing key or non-string value throws JSONException, which sets mWork to null.
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject works = jsonObject.getJSONObject("work");
                JSONObject work = works.getJSONObject("info");
                String rabotaMysql = work.getString("id_rabota");
                String title = work.getString("title");
                String oplata = work.getString("oplata");
                String info = work.getString("info");
                String time_Start = work.getString("time_start");
                String time_End = work.getString("time_end");
                String cityMysql = work.getString("city_id");
                String mImageMysql = work.getString("unique_id");
                String categoryId = work.getString("category_id");
                String idUsers = work.getString("id_users");
                String status = work.getString("status");
                String lat = work.getString("lat");
                String lng = work.getString("lng");
                String category = work.getString("category");
                String quickly = work.getString("quickly");
                String adres = work.getString("adres");
                String currency = work.getString("currency");
                String executorId = work.getString("executor_id");
                String executor_rating_ins = work.getString("executor_rating_ins");

                // Every field is copied into the empty Work created above. The reply's city_id is
                // read but not stored.
                mWork.setWorkId(rabotaMysql);
                mWork.setTitle(title);
                mWork.setPrice(oplata);
                mWork.setInfo(info);
                mWork.setStartDate(time_Start);
                mWork.setEndDate(time_End);
                mWork.setImgId(mImageMysql);
                mWork.setCategoryId(categoryId);
                mWork.setCustomerId(idUsers);
                mWork.setStatus(status);
                mWork.setLat1(lat);
                mWork.setLng1(lng);
                mWork.setCategoryTitle(category);
                mWork.setQuicklyWork(quickly);
                mWork.setAddress(adres);
                mWork.setCurrency(currency);
                mWork.setExecutor(executorId);
                mWork.setExecutorRatingIns(executor_rating_ins);

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                mWork = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The null check catches both a failed request and a failed parse. notificationMode
            // stays true, so a view built later again skips the list load.
            if (mWork == null) {
                Toast.makeText(getActivity(), "Не удалось загрузить задание, повторите попытку", Toast.LENGTH_SHORT).show();
                return;
            }
            // A view built again later (rotation) now loads the list itself in onCreateView.
            notificationMode = false;

            // Guarded so that a failed customer check does not stop the executor list from
            // loading.
            try {
                // A missing customer id throws here, and the catch below handles it.
                if (mWork.getCustomerId().equals(SyvedorShareds.getUserId(getActivity()))) {
                    fab.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            String[] params = new String[1];
            // The same string id the fetch used, taken from the arguments in onCreate.
            params[0] = mWorkId;
            new SetExecutorsList().execute(params);
        }
    }

    /**
     * Loads every answer to the work, rebuilds the adapter, shows the list or the empty container,
     * and sets the main button's icon and action. It runs at start-up and again after each answer
     * is sent, updated or deleted.
     */
    private class SetExecutorsList extends AsyncTask<String, Void, List<WorkExecutors>> {
        private ProgressDialog progressDialog;
        /**
         * Set when the current user appears among the answerers. A new task is built for each
         * load, so it starts false on every run.
         */
        private boolean setMenu;

        @Override
        protected void onPreExecute() {
            // Creating or showing the dialog fails when the fragment has no activity. That failure
            // is logged, and the load still runs.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Загрузка отзывов...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected List<WorkExecutors> doInBackground(String... strings) {
            String rabota = strings[0];

            try {
                OkHttpClient client = new OkHttpClient();

                Log.d(TAG, "startDownloading");

                FormBody.Builder builder = new FormBody.Builder();
                // Only the work id and a version are posted, with no user fields, so a signed-out
                // viewer can load the list.
                builder.add("id_rabota", rabota);
                builder.add("version", "3.0");

                RequestBody body = builder.build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://service.example/api_2/work/app_get_all.php"))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                // The reply must be a top-level JSON array, one object per answer. Any other reply
                // throws JSONException, and the task returns null.
                JSONArray executors = new JSONArray(jsonData);

                Log.d("data", String.valueOf(executors));
                response.close();

                // Each run replaces the list. If the request or parsing fails, null is returned.
                mExecList = new ArrayList<>();

                // Each element must carry all seven string keys read below. One missing key fails
                // the whole load, so no partial list is ever shown.
                for (int i = 0; i < executors.length(); i++) {
                    JSONObject executor = executors.getJSONObject(i);

                    String fName = executor.getString("first_name");
                    String lName = executor.getString("last_name");
                    String executor_id = executor.getString("id_users");
                    String follow = executor.getString("follow");
                    String avatar = executor.getString("small_avatar");
                    String id_rabota = executor.getString("id_rabota");
                    String price = executor.getString("value");


                    // For example, if the signed-in user's id matches the id_users of the second
                    // answer, setMenu becomes true, and the main button later opens the
                    // edit/withdraw menu instead of the price picker.
                    if (SyvedorShareds.getUserId(getActivity()) != null &&
                            executor_id.equals(SyvedorShareds.getUserId(getActivity()))) {
                        setMenu = true;
                    }

                    WorkExecutors workExecutors = new WorkExecutors();
                    workExecutors.setfName(fName);
                    workExecutors.setlName(lName);
                    workExecutors.setExecutorId(executor_id);
                    workExecutors.setAvaUrl(avatar);
                    workExecutors.setWorkId(id_rabota);
                    workExecutors.setPrice(price);
                    workExecutors.setFollow(follow);

                    mExecList.add(workExecutors);
                }


            } catch (JSONException | IOException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
            return mExecList;
        }

        @Override
        protected void onPostExecute(final List<WorkExecutors> workExecutors) {
            try {
                // The progress dialog is dismissed before the null check, so it also closes when
                // the load fails.
                progressDialog.dismiss();
                if (workExecutors == null) {
                    Toast.makeText(getActivity(), "Не удалось загрузить отклики, повторите попытку", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new adapter is built on every run, so a reload after a change replaces all
                // rows.
                ExecutorsAdapter executorsAdapter = new ExecutorsAdapter(workExecutors);
                mRecyclerView.setAdapter(executorsAdapter);

                // A successful load with zero answers hides the list and shows the empty
                // container.
                if (workExecutors.isEmpty()) {
                    mEmptyContainer.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyContainer.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }


                // Three button modes: a signed-in user who has not answered can add an answer, one
                // who has answered can manage it, and a signed-out viewer is asked to sign in.
                if (SyvedorShareds.getUserId(getActivity()) != null) {
                    if (!setMenu) {
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fm = getFragmentManager();
                                // Only when isEA returns true does the user get the price picker.
                                // Otherwise ExecutorInactiveDialog is shown and nothing is posted.
                                if (SyvedorShareds.isEA(getActivity())) {
                                    // The picker starts from the work's own price and currency.
                                    // Its result returns as REQUEST_PRICE.
                                    WorkPricePickerFragment dialog = WorkPricePickerFragment.newInstance(mWork.getPrice(), mWork.getCurrency());
                                    dialog.setTargetFragment(WorkExecutorsListFragment.this, REQUEST_PRICE);
                                    dialog.show(fm, DIALOG_WORK_PRICE);
                                } else {
                                    ExecutorInactiveDialog executorInactiveDialog = new ExecutorInactiveDialog();
                                    executorInactiveDialog.show(fm, TAG_INACTIVE);
                                }
                            }
                        });

                        // After SendAnswer reloads the list, this user's answer is in it, so the
                        // next run takes the other branch and swaps this icon for the settings
                        // icon.
                        Drawable add = getResources().getDrawable(R.drawable.ic_add_white_24dp);
                        fab.setImageDrawable(add);

                    } else {
                        // The user already has an answer here. The button either toggles fab1 and
                        // fab2 or pops up the same edit/withdraw menu.
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // API 21 and above get the fab1/fab2 speed dial over the shadow.
                                // Older versions get a PopupMenu anchored to the button.
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                                    if (!isOpen) {
                                        shadow.setVisibility(View.VISIBLE);
                                        fab1.setVisibility(View.VISIBLE);
                                        fab2.setVisibility(View.VISIBLE);
                                        isOpen = true;
                                    } else {
                                        fab1.setVisibility(View.GONE);
                                        fab2.setVisibility(View.GONE);
                                        isOpen = false;
                                        shadow.setVisibility(View.GONE);
                                    }

                                } else {

                                    // Here "delete answer" starts DeleteAnswer directly, with no
                                    // confirmation dialog, while fab1 first asks through
                                    // AttentionCancelAnswerFragment.
                                    PopupMenu popupMenu = new PopupMenu(getActivity(), fab);
                                    getActivity().getMenuInflater().inflate(R.menu.executor_item, popupMenu.getMenu());
                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            switch (menuItem.getItemId()) {
                                                case R.id.edit_price:
                                                    FragmentManager fm = getFragmentManager();
                                                    UpdatePriceFragment dialog = new UpdatePriceFragment();
                                                    dialog.setTargetFragment(WorkExecutorsListFragment.this,
                                                            REQUEST_NEW_PRICE);
                                                    dialog.show(fm, DIALOG_WORK_NEW_PRICE);
                                                    break;
                                                case R.id.delete_answer:
                                                    new DeleteAnswer().execute();
                                                    break;
                                            }
                                            // Returning false reports the click as not consumed.
                                            // The action has already been started in the switch
                                            // above.
                                            return false;
                                        }
                                    });
                                    popupMenu.show();
                                }
                            }
                        });
                        Drawable settings = getResources().getDrawable(R.drawable.setting_white);
                        fab.setImageDrawable(settings);
                    }
                } else {
                    // Signed out: the button shows the add icon but only opens the authorization
                    // dialog.
                    Drawable add = getResources().getDrawable(R.drawable.ic_add_white_24dp);
                    fab.setImageDrawable(add);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getFragmentManager();
                            AuthorizationDialogFragment authorizationDialogFragment = new AuthorizationDialogFragment();
                            authorizationDialogFragment.show(fm, TAG_AUTHORIZ_DIALOG);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Binds the loaded answers to rows. It keeps the list reference it is given, and the number of
     * rows is that list's size.
     */
    private class ExecutorsAdapter extends RecyclerView.Adapter<ExecutorsHolder> {
        private List<WorkExecutors> workExecutorsList;

        public ExecutorsAdapter(List<WorkExecutors> workExecutors) {
            workExecutorsList = workExecutors;
        }


        @Override
        public ExecutorsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the activity's inflater, and parent is passed without
            // attaching, so the RecyclerView adds the row itself.
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_executors, parent, false);
            return new
                    ExecutorsHolder(view);
        }

        @Override
        public void onBindViewHolder(ExecutorsHolder holder, int position) {
            WorkExecutors workExecutors = workExecutorsList.get(position);
            // A recycled holder is rebound here, so everything that depends on the answer must be
            // set in bindExecutor, not in the constructor.
            holder.bindExecutor(workExecutors);

        }

        @Override
        public int getItemCount() {
            return workExecutorsList.size();
        }
    }

    /**
     * One answer row: name, price, avatar, the customer's "choose executor" control and the
     * answerer's options menu. Everything fixed for the work is set once in the constructor, and
     * everything about the answer in bindExecutor.
     */
    private class ExecutorsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mNick;
        private TextView mPrice;
        private WorkExecutors mWorkExecutor;
        private TextView mOptions;
        private CircleImageView mImage;
        private TextView mChooseExecutor;
        private PopupMenu mMenu;
        private ImageView mCurrency;
        /**
         * True when the signed-in user is the work's customer, who may see every answerer's avatar
         * and profile.
         */
        private boolean whoIs;


        /**
         * mWork is dereferenced here for every holder, which relies on the list only being shown
         * once mWork is set.
         */
        public ExecutorsHolder(View itemView) {
            super(itemView);

            if (SyvedorShareds.getUserId(getActivity()) != null) {
                // The user id is checked for null first, so equals is only called on a non-null
                // id.
                whoIs = SyvedorShareds.getUserId(getActivity()).equals(mWork.getCustomerId());
            } else {
                whoIs = false;
            }

            mChooseExecutor = (TextView) itemView.findViewById(R.id.list_item_executor_executor);
            mNick = (TextView) itemView.findViewById(R.id.list_item_executor_nick);
            mPrice = (TextView) itemView.findViewById(R.id.list_item_executor_price);
            mImage = (CircleImageView) itemView.findViewById(R.id.list_item_executor_image);
            mOptions = (TextView) itemView.findViewById(R.id.list_item_executor_options);
            mCurrency = (ImageView) itemView.findViewById(R.id.list_item_executors_currency_icon);
            // All rows belong to the same work, so the currency icon is set once per holder from
            // mWork.
            mCurrency.setImageDrawable(getCurrencyIcon(mWork.getCurrency()));

            // The options menu is built once per holder. Its click handler is attached only when
            // it is opened.
            mMenu = new PopupMenu(getActivity(), mOptions);
            getActivity().getMenuInflater().inflate(R.menu.executor_item, mMenu.getMenu());

            // The customer sees the "choose executor" control. Other signed-in users see the
            // options control, which bindExecutor hides unless the row is their own answer.
            // Signed-out users see neither.
            if (SyvedorShareds.getUserId(getActivity()) != null) {
                if (!SyvedorShareds.getUserId(getActivity()).equals(mWork.getCustomerId())) {
                    mChooseExecutor.setVisibility(View.GONE);
                } else {
                    mOptions.setVisibility(View.GONE);
                }
            } else {
                mOptions.setVisibility(View.GONE);
                mChooseExecutor.setVisibility(View.GONE);

            }


            // A profile opens for the customer, for one's own answer, or when the answer's follow
            // flag is "1". A signed-out viewer can open it only in the last case.
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SyvedorShareds.getUserId(getActivity()) != null) {
                        // Non-short-circuit | evaluates all three operands, so getFollow and
                        // getExecutorId are called even when whoIs is already true.
                        if (whoIs | mWorkExecutor.getFollow().equals("1")
                                | mWorkExecutor.getExecutorId()
                                .equals(SyvedorShareds.getUserId(getActivity()))) {
                            Intent exIntent = ProfileActivity.newIntent(getActivity(), mWorkExecutor.getExecutorId());
                            startActivity(exIntent);
                        }
                    } else {
                        if (mWorkExecutor.getFollow().equals("1")) {
                            Intent exIntent = ProfileActivity.newIntent(getActivity(), mWorkExecutor.getExecutorId());
                            startActivity(exIntent);
                        }
                    }
                }
            });

            // Shown only to the customer. It asks for confirmation with the answerer's name and
            // id, and the choice returns as REQUEST_EXECUTOR_SUBMIT to start ApproveUser.
            mChooseExecutor.setOnClickListener
                    (new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             FragmentManager fm = getFragmentManager();
                             SubmitExecutorFragment submitExecutorFragment = SubmitExecutorFragment.newIntence(
                                     mWorkExecutor.getfName(), mWorkExecutor.getExecutorId());
                             submitExecutorFragment.setTargetFragment(WorkExecutorsListFragment.this,
                                     REQUEST_EXECUTOR_SUBMIT);
                             submitExecutorFragment.show(fm, EXECUTOR_SUBMIT);
                         }
                     }

                    );


            // The holder is its own listener, so a tap on the options control runs onClick below.
            mOptions.setOnClickListener(this);

            itemView.setClickable(true);
        }

        public void bindAvatar(Bitmap bitmap) {
            if (whoIs) {
                mImage.setImageBitmap(bitmap);
            } else {
                if (mWorkExecutor.getFollow().equals("1")) {

                    mImage.setImageBitmap(bitmap);

                } else {
                    Bitmap drawableAva = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_person_grey_900_48dp);
                    mImage.setImageBitmap(drawableAva);
                }
            }
        }

        /**
         * Fills the row from one answer and decides whether its avatar and options may be shown.
         * It runs for each position, including rebinding a recycled holder.
         */
        public void bindExecutor(WorkExecutors workExecutors) {
            mWorkExecutor = workExecutors;
            // The price text always has the same fixed prefix followed by the answer's value.
            String price = "Выполнит за " + workExecutors.getPrice();

            mNick.setText(workExecutors.getfName());
            mPrice.setText(price);
            // The options control is hidden unless this row is the signed-in user's own answer.
            if (SyvedorShareds.getUserId(getActivity()) != null) {
                if (!SyvedorShareds.getUserId(getActivity()).equals(workExecutors.getExecutorId())) {
                    mOptions.setVisibility(View.GONE);
                }
            } else {
                mOptions.setVisibility(View.GONE);
            }
            // For example, a non-customer viewing an answer whose follow is "0" gets the grey
            // placeholder, while the customer sees the real avatar loaded from its URL.
            if (whoIs | mWorkExecutor.getFollow().equals("1")) {
                Picasso.get().load(mWorkExecutor.getAvaUrl()).into(mImage);
            } else {
                // A recycled holder may still have a Picasso load pending from its last row.
                // Cancelling it keeps that image from replacing the placeholder.
                Picasso.get().cancelRequest(mImage);
                mImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_grey_900_48dp));
            }
        }

        @Override
        public void onClick(View v) {
            if (SyvedorShareds.getUserId(getActivity()) != null) {

                mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.edit_price:
                                FragmentManager fm = getFragmentManager();
                                UpdatePriceFragment dialog = new UpdatePriceFragment();
                                dialog.setTargetFragment(WorkExecutorsListFragment.this,
                                        REQUEST_NEW_PRICE);
                                dialog.show(fm, DIALOG_WORK_NEW_PRICE);
                                break;
                            case R.id.delete_answer:
                                // The withdrawal starts at once, with no confirmation step.
                                new DeleteAnswer().execute();
                                break;
                        }
                        return false;
                    }
                });
                mMenu.show();
            }
        }

    }

    /**
     * Posts the user's new answer with the chosen price, then starts the background alarms and
     * reloads the list. The progress dialog field is never created, so no dialog is shown while it
     * runs.
     */
    private class SendAnswer extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected Void doInBackground(String... strings) {

            String price = strings[0];


            // mWork must already be set, since it is read both here and for the work id below.
            Log.e(TAG, "customer" + mWork.getCustomerId());

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startSendUserAnswer");

            FormBody.Builder builder = new FormBody.Builder();
            // The work id comes from mWork here, not from the fragment arguments.
            builder.add("id_rabota", mWork.getWorkId());
            builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
            builder.add("value", price);
            builder.add("token", SyvedorShareds.getUserToken(getActivity()));
            builder.add("version", "3.0");

            RequestBody body = builder.build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://service.example/api_2/work/app_insert.php"))
                    .post(body)
                    .build();

            // A failed send is only logged. onPostExecute still runs, so the list reloads either
            // way.
            try {
                Response response = client.newCall(request).execute();
                Log.e(TAG, response.body().string());
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The executor-approve alarm starts only when neither the all-services setting nor
                // the EA-service setting is "block". Any other value enables it.
                if (!SyvedorShareds.getAllowAllServices(getActivity()).equals("block")) {
                    if (!SyvedorShareds.getAllowEAService(getActivity()).equals("block")) {
                        ExecutorApproveService.setEAServiceAlarm(getActivity(), true);
                    }
                }
                // The main info alarm is started whatever those settings are.
                MainInfoService.setMainServiceAlarm(getActivity(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reloading the list lets SetExecutorsList find the user's answer and switch the main
            // button to its settings mode.
            String[] params = new String[1];
            params[0] = mWork.getWorkId();
            new SetExecutorsList().execute(params);
        }
    }

    /**
     * Posts a new price for the user's existing answer, then reloads the list. The progress dialog
     * stays up until onPostExecute.
     */
    private class UpdateAnswer extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            // A plain progress dialog, shown without a message.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String newPrice = strings[0];


            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startUpdateUserAnswer");

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id_rabota", mWork.getWorkId());
            builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
            builder.add("value", newPrice);
            builder.add("token", SyvedorShareds.getUserToken(getActivity()));
            builder.add("version", "3.0");

            RequestBody body = builder.build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://service.example/api_2/work/app_update.php"))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                Log.e(TAG, response.body().string());
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            String[] params = new String[1];
            params[0] = mWork.getWorkId();
            new SetExecutorsList().execute(params);
        }
    }

    /**
     * Withdraws the user's answer through deleteWorkAnswer, then reloads the list.
     */
    private class DeleteAnswer extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // deleteWorkAnswer returns only once its request is answered, so the reload below runs
            // afterwards.
            deleteWorkAnswer();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            String[] params = new String[1];
            params[0] = mWork.getWorkId();
            // The reloaded list no longer holds this user's answer, so setMenu stays false and the
            // main button goes back to the add icon and price picker.
            new SetExecutorsList().execute(params);
        }
    }

    /**
     * Posts the customer's chosen executor for the work. On success it clears the answers, drops
     * the cached WorkLab list, starts the alarms and returns to MyWorkListActivity.
     */
    private class ApproveUser extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        // Set when the choice did not reach the server; the answers are then left as they are.
        private boolean failed;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The executor id returned by SubmitExecutorFragment through onActivityResult.
            String executor = strings[0];
            Log.e(TAG, "executor" + executor);

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3", "startApprove");

            Log.d("WORK_ID", mWork.getWorkId());
            // The customer's own id and token are sent with the chosen executor's id.
            String token = SyvedorShareds.getUserToken(getActivity());
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id_rabota", mWork.getWorkId());
            builder.add("executor_id", executor);
            builder.add("token", token);
            builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
            builder.add("version", "3.0");

            RequestBody body = builder.build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://service.example/api_2/work/work_update.php"))
                    .post(body)
                    .build();

            // Only an IOException counts as a failure. Any reply that arrives, whatever its
            // content, is treated as success.
            try {
                Response response = client.newCall(request).execute();
                Log.e("ApproveUser", response.body().string());
                response.close();
                Log.d("OKHTTP3", "одобрение на работу");
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
                return null;
            }

            // clearWorkAnswers starts its own thread and returns at once, so onPostExecute may
            // navigate away before that request has finished.
            clearWorkAnswers();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the fragment stays in place with the list as it was, and only a toast is
            // shown.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Не удалось выбрать исполнителя, повторите попытку", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cached WorkLab list is emptied once an executor has been chosen.
            WorkLab.clearWorkLab();

            // The private-dialog alarm follows the same "block" rule as the EA alarm in
            // SendAnswer, using the PD-service setting.
            if (!SyvedorShareds.getAllowAllServices(getActivity()).equals("block")) {
                if (!SyvedorShareds.getAllowPDService(getActivity()).equals("block")) {
                    PrivateDialogService.setPDServiceAlarm(getActivity(), true);
                }
            }

            MainInfoService.setMainServiceAlarm(getActivity(), true);

            progressDialog.dismiss();
            Intent intent = new Intent(getActivity(), MyWorkListActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MyWorkListActivity
            // in the task and brings it forward, so back does not return to this list.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Sends the request on the calling thread (DeleteAnswer's background thread) and returns once
     * it is answered, so the list reloads without the deleted answer.
     */
    private void deleteWorkAnswer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDeleteUserAnswer");

                FormBody.Builder builder = new FormBody.Builder();
                // Only the work id, the user's id and the token are sent. The request does not
                // name any specific answer, so it acts on the signed-in user's entry.
                builder.add("id_rabota", mWork.getWorkId());
                builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
                builder.add("token", SyvedorShareds.getUserToken(getActivity()));
                builder.add("version", "3.0");

                RequestBody body = builder.build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://service.example/api_2/work/app_delete.php"))
                        .post(body)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    Log.e(TAG, response.body().string());
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).run();
    }

    /**
     * Sends the same form to the same delete endpoint as deleteWorkAnswer, here with the
     * customer's id. It uses start, not run, so it returns before the request is made.
     */
    private void clearWorkAnswers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDeleteUserAnswer");
                // mWork is read on the new thread, after ApproveUser's doInBackground may already
                // have returned.
                Log.e("wotkIdDelete", mWork.getWorkId());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("id_rabota", mWork.getWorkId());
                builder.add("id_users", SyvedorShareds.getUserId(getActivity()));
                builder.add("token", SyvedorShareds.getUserToken(getActivity()));
                builder.add("version", "3.0");

                RequestBody body = builder.build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://service.example/api_2/work/app_delete.php"))
                        .post(body)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    Log.e("clearWorkAnswers", response.body().string());
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private String fileToString(File file) {

        byte[] bytes = new byte[(int) file.length()];

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                fileInputStream.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return new String(bytes);
    }


    /**
     * Picks the currency icon for a work's currency code. For example, "3" maps to cur 2 in the
     * first switch, and the second switch returns the tenge_rus drawable. All five drawables are
     * loaded on every call, although only one is returned.
     */
    private Drawable getCurrencyIcon(String currency) {
        Drawable ic_currency_rub_black = getResources().getDrawable(R.drawable.ic_currency_rub_black_48dp);
        Drawable ic_currency_usd_black = getResources().getDrawable(R.drawable.ic_currency_usd_black_48dp);
        Drawable ic_euro_symbol_black = getResources().getDrawable(R.drawable.ic_euro_symbol_black_24dp);
        Drawable grivna_icon = getResources().getDrawable(R.drawable.grivna_icon);
        Drawable tenge_rus = getResources().getDrawable(R.drawable.tenge_rus);
        int cur;

        // A null currency throws NullPointerException in this switch on a String. An unlisted code
        // gives cur -1.
        switch (currency) {
            case "1":
                cur = 0;
                break;
            case "2":
                cur = 1;
                break;
            case "3":
                cur = 2;
                break;
            case "4":
                cur = 3;
                break;
            case "5":
                cur = 4;
                break;
            default:
                cur = -1;
        }

        switch (cur) {
            case 0:
                return ic_currency_rub_black;
            case 1:
                return grivna_icon;
            case 2:
                return tenge_rus;
            case 3:
                return ic_currency_usd_black;
            case 4:
                return ic_euro_symbol_black;

        }
        // Codes other than "1" to "5" return null, and setImageDrawable(null) leaves the currency
        // icon empty.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
