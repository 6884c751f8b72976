/*
 * Signs the user in to VK and returns their VK user id to the activity that started this one.
 * onCreate opens the VK login with the friends scope, or finishes with an error toast when a VK
 * session already exists. onActivityResult passes the returned access token to SendVkInfoToBase.
 * That task loads the token owner's profile through users.get in the background. It then sets
 * RESULT_OK with the id under EXTRA_VK_ID and finishes. A failed login finishes without setting a
 * result, so the caller gets the default cancelled result.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

public class TieVKAccount extends AppCompatActivity {

    /**
     * Permission scope asked for at login; only friends access is requested.
     */
    private String[] scope = new String[]{VKScope.FRIENDS};

    private static final String TAG = "TieVKAccount";

    /**
     * Result extra key under which the caller reads the VK id as a String.
     */
    public static final String EXTRA_VK_ID = "TieVKAccount.vk_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!VKSdk.isLoggedIn()){
            VKSdk.login(this, scope);
        }else {
            Toast.makeText(getApplicationContext(), "Ошибка входа", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false when this result is not from the VK login, and only
        // then is it passed on to the superclass.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            public void onResult(VKAccessToken res) {
                Log.e("onActivityResult", "START");
                if (Build.VERSION.SDK_INT > 9)
                {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                // The token goes in as strings[0] and is sent explicitly as the access_token
                // parameter of the profile request.
                new SendVkInfoToBase().execute(res.accessToken);
            }
            public void onError(VKError error) {
                Toast.makeText(getApplicationContext(), "Не удалось выполнить вход", Toast.LENGTH_LONG).show();
                finish();
            }
        }))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class GetVkInfoToBase extends AsyncTask<String, Void, String>{

        private String photo_m;
        private String avatar;
        private String avatar_small;
        private String VkId;
        private String firstName;
        private String lastName;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("SendVkInfoToBase", "START");

            VKRequest request = VKApi.users().get();
            request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    String response_val = response.responseString;

                    VKList<VKApiUser> vkList = (VKList<VKApiUser>)response.parsedModel;
                    VKApiUser vkApiUser = vkList.get(0);

                    Integer id = vkApiUser.getId();
                    VkId = Integer.toString(id);
                    Log.e(TAG, "vkId " + VkId);
                }
            });

            return VkId;
        }

        @Override
        protected void onPostExecute(final String vkId) {
            Intent i = new Intent();
            i.putExtra(EXTRA_VK_ID, vkId);
            setResult(RESULT_OK, i);

            finish();
        }


    }

    /*получаем с помощью токена вк идентификатор пользователя*/
    private class SendVkInfoToBase extends AsyncTask<String, Void, String>{

        private String photo_m;
        private String avatar;
        private String avatar_small;
        /**
         * Defaults to "0" so a request that never reaches onComplete still returns a non-null id
         * string to onPostExecute.
         */
        private String VkId = "0";
        private String firstName;
        private String lastName;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.e("SendVkInfoToBase", "START");

                // Asks for the extra profile fields listed here and nominative name case; with no
                // user ids, users.get describes the token's owner.
                VKParameters params = VKParameters.from(VKApiConst.ACCESS_TOKEN, strings[0], VKApiConst.FIELDS, "photo_max,photo_50,city,home_town,has_mobile", VKApiConst.NAME_CASE, "nom");
                VKRequest request = VKApi.users().get(params);
                // The call runs synchronously on this worker thread, so VkId is returned only
                // after onComplete has had its chance to fill it.
                request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            String response_val = response.responseString;

                            VKList<VKApiUser> vkList = (VKList<VKApiUser>)response.parsedModel;
                            // users.get returns one entry for the token owner, so index 0 is the
                            // signed-in user.
                            VKApiUser vkApiUser = vkList.get(0);

                            photo_m = vkApiUser.photo_max;
                            avatar_small = vkApiUser.photo_50;
                            firstName = vkApiUser.first_name;
                            lastName = vkApiUser.last_name;
                            Integer id = vkApiUser.getId();
                            VkId = Integer.toString(id);
                            Log.e(TAG, "vkId " + VkId);
                        }
                    });

            }catch (Exception e){
                finish();
            }
            return VkId;
        }

        @Override
        protected void onPostExecute(String vkId) {
            // The result is RESULT_OK whatever the id is, including the default "0"; only the id
            // is passed back, not the names or photos.
            Intent i = new Intent();
            i.putExtra(EXTRA_VK_ID, vkId);
            setResult(RESULT_OK, i);

            finish();
        }
    }

}
