/*
 * Lets a newly registered user pick a gallery image, then shows it and uploads it as the avatar,
 * or skip straight to MainActivity. The picked bitmap is scaled twice. A copy whose longer side is
 * at most 600 pixels is shown and sent to avatar_upload as Base64 JPEG. A copy of at most 150 is
 * saved through SyvedorFiles, but only after the server answers with a response object. The static
 * helpers choosePhoto, picked, pickedForUpload and scale are package-visible, and EmployerFragment
 * reuses them for its own photos.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvedor.android.syvedor.MainActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Добавление фото после регистрации: выбор картинки, загрузка на сервер (avatar_upload) и
 * сохранение маленькой копии для меню.
 */
public class AddAvatarFragment extends Fragment {

    private static final String TAG = "AddAvatarFragment";
    /**
     * Matched in onActivityResult to recognise the gallery result.
     */
    private static final int REQUEST_PHOTO = 1;
    /**
     * Longest side, in pixels, of the copy that is shown and uploaded.
     */
    private static final int BIG_SIZE = 600;
    /**
     * Longest side of the copy saved locally after a successful upload.
     */
    private static final int SMALL_SIZE = 150;

    private ImageView mAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_avatar, container, false);
        mAvatar = (ImageView) v.findViewById(R.id.fragment_add_avatar_image);

        v.findViewById(R.id.fragment_add_avatar_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhoto(AddAvatarFragment.this, REQUEST_PHOTO);
            }
        });
        v.findViewById(R.id.fragment_add_avatar_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping uploads nothing and goes to the main screen.
                openMain();
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code, or an Intent with no Uri is ignored without a
        // message.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) return;
        try {
            Bitmap bitmap = picked(getActivity(), data);
            // BitmapFactory returns null for data it cannot decode, which gets the same toast as
            // an exception.
            if (bitmap == null) {
                Toast.makeText(getActivity(), "Не удалось открыть фото", Toast.LENGTH_LONG).show();
                return;
            }
            // Example: a 3000×2000 image gives k = 600/3000 = 0.2, so 600×400 is shown and
            // uploaded, and 150×100 is kept.
            Bitmap big = scale(bitmap, BIG_SIZE);
            mAvatar.setImageBitmap(big);
            // Both copies are scaled from the original bitmap, not one from the other.
            new UploadAvatar(big, scale(bitmap, SMALL_SIZE)).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Не удалось открыть фото", Toast.LENGTH_LONG).show();
        }
    }

    /** Открывает выбор картинки из галереи; ответ придёт в onActivityResult фрагмента. */
    static void choosePhoto(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Calling startActivityForResult on the fragment routes the result to that fragment's
        // onActivityResult with the given code.
        fragment.startActivityForResult(Intent.createChooser(intent, "Выберите фото"), requestCode);
    }

    /** Выбранная картинка; null, если её не удалось разобрать. */
    static Bitmap picked(Context context, Intent data) throws IOException {
        // openInputStream throws if the Uri cannot be opened; the callers catch the exception.
        InputStream in = context.getContentResolver().openInputStream(data.getData());
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    /** Выбранная картинка для загрузки на сервер: до 800 точек, JPEG в Base64. */
    static String pickedForUpload(Context context, Intent data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // picked may return null, and scale then throws; callers handle this in their catch
        // blocks.
        scale(picked(context, data), 800).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Уменьшает картинку так, чтобы большая сторона была не больше max. */
    static Bitmap scale(Bitmap bitmap, int max) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // k is capped at 1, so images already within max are never enlarged. Example: 400×300 with
        // max 600 gives min(1, 1.5) = 1 and stays 400×300.
        float k = Math.min(1f, (float) max / Math.max(w, h));
        // Rounding can reach 0 for very thin images: 3000×2 with max 150 gives k = 0.05 and a
        // height of 0.1. Math.max(1, …) keeps each side at least one pixel, as createScaledBitmap
        // needs positive sizes.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)), true);
    }

    private void openMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Clearing the task removes the registration screens, so Back from MainActivity does not
        // return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Uploads the large copy and stores the small copy when the reply has a response object.
     * errorCode keeps the server's code for onPostExecute, or stays empty after an exception.
     */
    private class UploadAvatar extends AsyncTask<Void, Void, Boolean> {

        private Bitmap mBig;
        private Bitmap mSmall;
        private String errorCode = "";
        private ProgressDialog progressDialog;

        UploadAvatar(Bitmap big, Bitmap small) {
            mBig = big;
            mSmall = small;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Загрузка фото");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The JPEG bytes at quality 90 are Base64-encoded into the avatar field, next to
                // the stored id and token.
                mBig.compress(Bitmap.CompressFormat.JPEG, 90, out);
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .add("avatar", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT))
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/avatar_upload.php"))
                        .post(formBody)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String json = response.body().string();
                response.close();
                Log.e(TAG, json);

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("response")) {
                    // The small avatar is written only once the server has accepted the upload,
                    // and it is written on this background thread.
                    SyvedorFiles.setSmallAvatar(getActivity(), mSmall);
                    return true;
                }
                // A reply with neither key, or an error without error_code, leaves errorCode empty
                // and ends in the generic retry toast.
                if (jsonObj.has("error")) {
                    errorCode = jsonObj.getJSONObject("error").optString("error_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If the fragment was detached during the upload, getActivity is null and nothing is
            // shown.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(getActivity(), "Фото сохранено", Toast.LENGTH_SHORT).show();
                openMain();
            } else if (errorCode.equals("2")) {
                // Code 2 hands over to Syvedor.clearAndExit instead of showing a retry message.
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Не удалось загрузить фото, повторите попытку", Toast.LENGTH_LONG).show();
            }
        }
    }
}
