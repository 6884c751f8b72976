/*
 * A dialog that lists contacts fetched from the server, where tapping a row opens the phone dialer
 * with that number. onCreateDialog builds the list view and starts GetContacts. GetContacts posts
 * the user id, token and version on a background thread and parses the reply into a list of JSON
 * objects. On the main thread, onPostExecute hides the progress bar and then either attaches a
 * ContactAdapter or shows a toast. Any exception during the request or parsing becomes a null
 * result, and null is the only failure signal.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Контакты: вторая сторона каждой работы в исполнении (get_contacts). Нажатие открывает набор
 * номера.
 */
public class MainContactsDialog extends DialogFragment {

    private static final String TAG = "MainContactsDialog";

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_main_contacts, null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.dialog_main_contacts_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgressBar = (ProgressBar) v.findViewById(R.id.dialog_main_contacts_progress);

        // The task starts before the dialog is returned, and the recycler and progress bar it uses
        // in onPostExecute are already assigned above.
        new GetContacts().execute();

        // A null listener on the negative button means it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Контакты")
                .setView(v)
                .setNegativeButton("Закрыть", null)
                .create();
    }

    private class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mName;
        private TextView mWork;
        private TextView mPhone;

        ContactHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.list_item_main_contact_name);
            mWork = (TextView) itemView.findViewById(R.id.list_item_main_contact_work);
            mPhone = (TextView) itemView.findViewById(R.id.list_item_main_contact_phone);
            itemView.setOnClickListener(this);
        }

        void bind(JSONObject contact) {
            // optString does not throw for a missing key, so an incomplete contact still binds and
            // leaves the field blank.
            mName.setText(contact.optString("first_name") + " " + contact.optString("last_name"));
            mWork.setText(contact.optString("title"));
            mPhone.setText(contact.optString("phone_number"));
        }

        @Override
        public void onClick(View v) {
            // The number is read back from the text that bind set. ACTION_DIAL only fills in the
            // dialer and does not place the call.
            String uri = "tel:" + mPhone.getText().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            startActivity(intent);
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        /**
         * The adapter keeps the list from GetContacts as it is and only reads it.
         */
        private List<JSONObject> mContacts;

        ContactAdapter(List<JSONObject> contacts) {
            mContacts = contacts;
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_main_contact, parent, false);
            return new ContactHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            holder.bind(mContacts.get(position));
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }
    }

    private class GetContacts extends AsyncTask<Void, Void, List<JSONObject>> {

        @Override
        protected List<JSONObject> doInBackground(Void... voids) {
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/get_contacts.php"))
                        .post(formBody)
                        .build();
                // A new OkHttpClient is built for each request, and execute() blocks until the
                // whole reply arrives.
                Response response = new OkHttpClient().newCall(request).execute();
                String json = response.body().string();
                // The body is read into a string first, so closing the response here loses
                // nothing.
                response.close();
                Log.e(TAG, json);

                // The reply must be a top-level JSON array of objects. A JSON object, non-JSON
                // text or a non-object element throws here and ends in the catch below.
                JSONArray array = new JSONArray(json);
                List<JSONObject> contacts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    contacts.add(array.getJSONObject(i));
                }
                return contacts;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<JSONObject> contacts) {
            // The dialog may have been dismissed or detached before the request finished. Without
            // an activity, nothing is updated and no toast is shown.
            if (getActivity() == null) return;
            mProgressBar.setVisibility(View.GONE);
            if (contacts == null) {
                Toast.makeText(getActivity(), "Не удалось загрузить контакты", Toast.LENGTH_LONG).show();
            } else {
                mRecyclerView.setAdapter(new ContactAdapter(contacts));
            }
        }
    }
}
