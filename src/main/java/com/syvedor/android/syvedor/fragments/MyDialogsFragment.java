/*
 * Shows the signed-in user's job dialogs as a list and opens a private chat when one is tapped.
 * onCreateView reads the stored user id and starts SetMyDialogs, which posts the id and token to
 * the dialogs endpoint off the main thread. It flattens the JSON reply into one map per dialog,
 * then turns the maps into Dialog objects. onPostExecute, back on the main thread, installs a
 * DialogsAdapter over that list and reveals the empty message when the list is empty. Each
 * DialogsHolder binds one Dialog and, on click, passes its work id and name to
 * PrivateChatActivity.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedor.android.syvedor.MainActivity;
import com.syvedor.android.syvedor.PrivateChatActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.Dialog;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDialogsFragment extends Fragment {
    private static final String TAG = "MyDialogsFragment";
    private RecyclerView mRecycleView;
    private View mEmptyMessage;
    private String userID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView still runs for every new
        // view, so each recreation starts another download.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dialogs, container, false);
        // Any failure while reading preferences or finding views sends the user to MainActivity
        // instead of showing the list; the inflated view is still returned.
        try {
            SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            userID = sharedPreferences.getString("userId", null);
            Log.e(TAG, "userID");

            mEmptyMessage = view.findViewById(R.id.fragment_my_dialogs_empty_message);
            mRecycleView = view.findViewById(R.id.fragment_my_dialogs_rec_view);
            // Runs only after both views are bound, because onPostExecute writes to them.
            new SetMyDialogs().execute(userID);
        } catch (Exception e) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }

        return view;
    }

    /**
     * Takes the user id as its single parameter and yields the dialogs to display; on a network or
     * parse failure it yields whatever was parsed before the failure, which may be an empty list.
     */
    private class SetMyDialogs extends AsyncTask<String, Void, List<Dialog>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "onPreExecute");
            // Created here on the main thread and dismissed in onPostExecute once the list is
            // installed.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Загрузка сообщений");
            progressDialog.show();
        }

        @Override
        protected List<Dialog> doInBackground(String... strings) {
            Log.e(TAG, "doInBackground");
            String id_users = strings[0];
            String jBody;
            JSONObject jsonObject;
            JSONArray arrayBodyJson = null;
            // One map per dialog item, in server order; it is the hand-off between the JSON pass
            // and the Dialog-building pass below.
            List<HashMap<String, String>> mData = new ArrayList<>();

            try {
                OkHttpClient client = new OkHttpClient();
                Log.e("OKHTTP3", "startDownloadingDialogs");
                FormBody body = new FormBody.Builder()
                        .add("id_users", id_users)
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/dialogs/get_all_dialogs_user.php"))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                // OkHttp's string() reads the whole body into memory; if the reply is not a JSON
                // array, the JSONException branch ends parsing with nothing added.
                jBody = response.body().string();
                Log.e("jBody", jBody);
                response.close();

                // Expected shape: an array of groups, each with a count_dialogs_rabota string and
                // an items array. Two groups holding 3 and 2 items give five maps, and the first
                // three share the first group's count.
                arrayBodyJson= new JSONArray(jBody); // converting to json array
                for (int i = 0; i < arrayBodyJson.length(); i++) {
                    Log.e("arrayBodyLength", String.valueOf(arrayBodyJson.length()));
                    HashMap<String, String> map = new HashMap<>();
                    jsonObject = arrayBodyJson.getJSONObject(i);

                    String count_dialogs_rabota = jsonObject.getString("count_dialogs_rabota");
                    // count_dialogs_rabota is read once per group and copied into each item's map.
                    map.put("count_dialogs_rabota", count_dialogs_rabota);
                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                    for(int p = 0; p < jsonArray.length(); p++) {
                        JSONObject json = jsonArray.getJSONObject(p);
                        // Each item gets its own copy, so maps already added to mData are not
                        // changed by later puts; the copy starts with the previous item's keys,
                        // which the puts below overwrite.
                        map = new HashMap<>(map);

                        String title = json.getString("title");
                        String categoryId = json.getString("category_id");
                        String timeStart = json.getString("time_start");
                        String id_rabota = json.getString("id_rabota");
                        String executor_id = json.getString("executor_id");
                        String customer_id = json.getString("customer_id");

                        String viewed_customer = json.getString("viewed_customer");
                        String viewed_executor = json.getString("viewed_executor");

                        String itemUserId = json.getString("id_users");

                        String userIdFromShared = SyvedorShareds.getUserId(getActivity());
                        // The role decides which viewed flag counts: a stored user id equal to
                        // executor_id selects the executor flag, anything else the customer flag.
                        // A flag of "1" becomes newMessage "1", any other value "2".
                        if (userIdFromShared.equals(executor_id)) {  // If i am executor
                            if (viewed_executor.equals("1")) {
                                map.put("newMessage", "1");
                            } else {
                                map.put("newMessage", "2");
                            }
                        } else {  // If i am customer
                            if (viewed_customer.equals("1")) {
                                map.put("newMessage", "1");
                            } else {
                                map.put("newMessage", "2");
                            }
                        }
                            map.put("title", title);
                            map.put("category_id", categoryId);
                            map.put("time_start", timeStart);
                            map.put("id_rabota", id_rabota);
                            map.put("id_users", itemUserId);

                        // A JSONException on a later item stops parsing; items added before it are
                        // kept and shown.
                        mData.add(map);
                    }

                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            // The second pass maps each stored map onto a Dialog; a key missing from a map leaves
            // the matching field null.
            List<Dialog> mDialogs = new ArrayList<>();
            try {
                for (int i = 0; i < mData.size(); i++) {
                    String title = mData.get(i).get("title");
                    String categoryId = mData.get(i).get("category_id");
                    String timeStart = mData.get(i).get("time_start");
                    String idRabota = mData.get(i).get("id_rabota");
                    String messagesCount = mData.get(i).get("count_dialogs_rabota");
                    String messageUserId = mData.get(i).get("id_users");
                    String newMessage = mData.get(i).get("newMessage");


                    Dialog dialog = new Dialog();
                    dialog.setWorkName(title);
                    dialog.setCategoryName(categoryId);
                    dialog.setStartDate(timeStart);
                    dialog.setWorkId(idRabota);
                    dialog.setMessagesCount(messagesCount);
                    dialog.setNewMessage(newMessage);
                    dialog.setMessageUserId(messageUserId);
                    mDialogs.add(dialog);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return mDialogs;
        }

        @Override
        protected void onPostExecute(List<Dialog> dialogsFromDoInBackground) {
            try {
                Log.e(TAG, "onPostExecute");
                // Built fresh on every run, replacing any adapter from a previous run.
                DialogsAdapter adapter = new DialogsAdapter(dialogsFromDoInBackground);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecycleView.setLayoutManager(layoutManager);
                mRecycleView.setAdapter(adapter);

                // The empty message is only ever made visible here; a non-empty result leaves it
                // as the layout defines it.
                if (adapter.getItemCount() == 0) {
                    mEmptyMessage.setVisibility(View.VISIBLE);
                }
                // Dismissal comes after the adapter is set, so an exception earlier in this block
                // skips it.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row view for one Dialog; the whole row is the click target.
     */
    private class DialogsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mDialogWorkTitle, mDialogStartDate, mDialogNewMessage, mMessagesCount;
        private Dialog mDialog;

        public DialogsHolder(View itemView) {
            super(itemView);

            mDialogWorkTitle = itemView.findViewById(R.id.list_item_dialogs_work_title);
            mDialogNewMessage = itemView.findViewById(R.id.list_item_dialogs_new_message);
            mMessagesCount = itemView.findViewById(R.id.list_item_messages_count);

            itemView.setOnClickListener(this);
            itemView.setClickable(true);
        }

        public void bindDialog(Dialog dialog) {
            try {
                mDialog = dialog;
                mDialogWorkTitle.setText(dialog.getWorkName());

                // The notice appears only when newMessage is "1" and the dialog's id_users differs
                // from the stored user id. Otherwise the text is cleared, which matters because
                // holders are reused for other rows.
                if (dialog.getNewMessage().equals("1") && !dialog.getMessageUserId().equals(SyvedorShareds.getUserId(getActivity()))) {
                    mDialogNewMessage.setText("У вас новое сообщение!");
                } else {
                    mDialogNewMessage.setText("");
                }
                mMessagesCount.setText(dialog.getMessagesCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // mDialog is set in bindDialog, which the adapter calls before the row is shown.
            Log.e(TAG, "workId" + mDialog.getWorkId());

            Intent intent = PrivateChatActivity.newIntent(getActivity(),
                    mDialog.getWorkId(), mDialog.getWorkName());
            startActivity(intent);
        }
    }

    /**
     * Wraps the list from SetMyDialogs without copying it, so item count and positions follow that
     * list.
     */
    private class DialogsAdapter extends RecyclerView.Adapter<DialogsHolder> {
        List<Dialog> mDialogs;

        public DialogsAdapter(List<Dialog> dialogs) {
            mDialogs = dialogs;
        }

        @Override
        public DialogsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_dialogs, parent, false);
            return new DialogsHolder(view);
        }

        @Override
        public void onBindViewHolder(DialogsHolder holder, int position) {
            // RecyclerView supplies positions from 0 to size minus one.
            Dialog dialog = mDialogs.get(position);
            holder.bindDialog(dialog);
        }

        @Override
        public int getItemCount() {
            return mDialogs.size();
        }
    }

}
