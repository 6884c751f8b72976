/*
 * Downloads images on a background HandlerThread and hands each decoded bitmap back through a
 * caller-supplied Handler. A caller queues a target with a URL. The URL is kept in a concurrent
 * map keyed by target, and a download message is posted to the request handler that is created
 * once the looper is ready. On this thread handleRequest fetches the bytes, decodes them scaled
 * toward 800×800, and writes a JPEG copy to external storage. It then posts a runnable to the
 * response handler, which calls the listener only if the target still maps to the same URL. Any
 * exception during handling is logged and sent as a form POST from a separate thread. The thread
 * must be started and its looper prepared before queueThumbnail gets a non-null URL, because
 * mRequestHandler is only assigned in onLooperPrepared.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.vk.sdk.VKUIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//Класс для загрузки изображений в фоновом потоке
public class AvatarsDownloader<T> extends HandlerThread {

    private static final String TAG = "ThumbnailDownloader";
    private static final int MESSAGE_DOWNLOAD = 0;


    private Handler mRequestHandler;
    /**
     * Holds the latest URL requested for each target. Queuing the same target again overwrites the
     * entry, so an earlier request's result is dropped. The map is written from the caller's
     * thread and read on both the download and response threads.
     */
    private ConcurrentMap<T, String> mRequstMap = new ConcurrentHashMap<>();
    private Handler mResponseHandler;
    private AvatarsDownloadListener<T> mThumbnailDownloadListener;
    /**
     * Numbers the saved files pager_img0.jpg, pager_img1.jpg and so on. It starts at 0 for each
     * instance, so a new downloader reuses the same file names.
     */
    int imageCounter = 0;



    //простой колбэк интерфейс для вызова обрабатываемого события (вызов в потоке mResponseHandler)
    public interface AvatarsDownloadListener<T> {
        void onAvatarsDownloaded(T target,  Bitmap thumbnail);
    }

    public void setAvatarDownloadListener(AvatarsDownloadListener<T> listener){
        mThumbnailDownloadListener = listener;
    }

    //constructor
    //Обработчик для вызова обратной связи с потоком
    public AvatarsDownloader(Handler responseHandler) {
        // The thread is named by TAG.
        super(TAG);
        mResponseHandler = responseHandler;
    }

    //Обработчик для загрузки сообщений в очереди из Handler
    @Override
    protected void onLooperPrepared() {
        // Built inside onLooperPrepared, so this Handler binds to this thread's looper and
        // handleRequest runs off the caller's thread.
        mRequestHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MESSAGE_DOWNLOAD){
                    T target = (T) msg.obj;
                    handleRequest(target);
                }
            }
        };
    }

    public void queueThumbnail(T target, String url){
        // A null URL only drops the target's entry and sends nothing. A message already queued for
        // that target then finds no URL in handleRequest and returns.
        if (url == null){
            mRequstMap.remove(target);
        }else{
            mRequstMap.put(target, url);
            mRequestHandler.obtainMessage(MESSAGE_DOWNLOAD, target)
                    .sendToTarget();
        }
    }

    private void handleRequest(final T target) {
        try{
            // The URL is read when the message is processed, not when it was queued, so two queued
            // messages for one target both fetch the newest URL.
            final String url = mRequstMap.get(target);
            if(url == null){
                return;
            }
            // If getUrlBytes throws an IOException, this empty array stays and is passed to the
            // decoder as is.
            byte[] bitmapBytes = new byte[0];
            try {
                bitmapBytes = BaseFetchr.getUrlBytes(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Bitmap bitmap = decodeSampledBitmapFromByteArray(bitmapBytes, 800, 800);
            //в SDCard для галлереи сохраняем
            storeImage(bitmap);

            //Поток Handler принимает запрос
            mResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This is a reference comparison. The result is delivered only if the map
                    // still holds this exact String object. If the target was re-queued with
                    // another URL or removed meanwhile, the result is skipped.
                    if(mRequstMap.get(target) != url){
                        return;
                    }
                    // The entry is removed before the listener runs, so a second pending message
                    // for the same target finds null and does nothing.
                    mRequstMap.remove(target);
                    mThumbnailDownloadListener.onAvatarsDownloaded(target, bitmap);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // The report text is the exception message followed by its stack frames, joined by
            // Arrays.toString.
            String err = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
            sendErrorReport(err);
        }
    }

    public void clearQueue(){
        // Only pending download messages are removed. Map entries stay, and a download already in
        // progress still posts its result.
        mRequestHandler.removeMessages(MESSAGE_DOWNLOAD);
    }

    //методы для изменения размеров изображения
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {



        // raw height и width изображения
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Worked example: for a 2000×3000 bounds pass and an 800×800 request, the halves are 1000
        // and 1500. At inSampleSize 1 both halves are at least 800, so it doubles to 2. At 2,
        // 1000/2=500 is under 800, so the loop stops and returns 2, giving a 1000×1500 decode. If
        // neither dimension exceeds the request, the result is 1.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
                /*  Рассчитываем наиболбший inSampleSize со степенью 2, которая оставит
                     оба высота и ширина больше чем запрашиваемые значения высоты  и ширины
                
                 */
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] bitmapBytes, int reqWidth, int reqHeight) {
        //Первый проход с inJustDecodeBounds=true для просчета размеров
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
    }

    /**
     *
     * @param finalBitmap - создание изображения для последующего запроса в картинке в галлереи
     */
    private void storeImage(Bitmap finalBitmap) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Writes the bitmap at maximum JPEG quality (100).
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }


    /**
     * Создает File для сохранения изображений в SD Card /Android/data/your_bundle/Files/pager_imgN.jpg
     *
     * @return возвращает File для сохранения изображения или null, если папку создать не удалось
     */
    private File getOutputMediaFile() {

        // Builds the folder path as the external storage root plus Android/data/<package
        // name>/Files. The package name is read from the VK SDK's application context.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/" + VKUIHelper.getApplicationContext().getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        Log.e(TAG, "count" + imageCounter);
        String imageName = "pager_img" + imageCounter + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName);
        // The counter advances as soon as the name is taken, even if the later write fails.
        imageCounter++;
        return mediaFile;
    }

    private void sendErrorReport(final String err) {
        // Runs on its own thread, so the blocking OkHttp execute does not hold up the download
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String url = SyvedorConst.url("https://errors.example/api_2/system/error_insert.php");
                    Log.e("REPORT", "SEND ERROR");
                    Log.e("REPORT", err);
                    // The form carries the stored user id, the error text, and a fixed stage
                    // label.
                    FormBody requestBody = new FormBody.Builder()
                            .add("id_users", SyvedorShareds.getUserId(VKUIHelper.getApplicationContext()))
                            .add("error", err)
                            .add("stage", "ThumbnailDownloader")
                            .build();
                    okhttp3.Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();

                    // The whole response body is read as a string before the response is closed.
                    String result = response.body().string();
                    response.close();
                    Log.e("sendErrorReport", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
