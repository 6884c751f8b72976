/*
 * Application class that initializes the VK SDK once per process in onCreate, plus static helpers
 * that activities call. One helper checks whether an active network is connected. The sign-out
 * helper stops eight service alarms, deletes the saved small avatar, clears the PersonalAccount
 * preferences, logs out of VK, closes the task and opens the login screen. versionError replaces
 * the current screen with the block screen. Both screen helpers do nothing when given a null
 * activity.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvedor.android.syvedor.BlockActivity;
import com.syvedor.android.syvedor.LoginActivity;
import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.vk.sdk.VKSdk;

import java.io.File;

/** Класс приложения: VK SDK, проверка сети, локальный выход и ошибка версии. */
public class Syvedor extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }

    /**
     * Returns false when there is no connectivity service or no active network. A true result only
     * means the active network reports it is connected, not that a server can be reached.
     */
    public static boolean isNetworkAvailableAndConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Локальный выход: останавливает службы, удаляет аватар и настройки аккаунта, выходит из VK
     * и открывает вход в новой задаче.
     */
    public static void clearAndExit(Activity activity, Context context) {
        // A null activity returns before anything is stopped or deleted, so sign-out never runs
        // halfway.
        if (activity == null) {
            return;
        }
        // Each of the eight service alarm setters is called with false, in this order, before any
        // local data is removed.
        MainInfoService.setMainServiceAlarm(context, false);
        CommentsService.setCServiceAlarm(context, false);
        ExecutorApproveService.setEAServiceAlarm(context, false);
        ExecutorRatingService.setERServiceAlarm(context, false);
        NewAnswerService.setNAServiceAlarm(context, false);
        PrivateDialogService.setPDServiceAlarm(context, false);
        WorkNotificationService.setServiceAlarm(context, false);
        DeveloperMessageService.setDMServiceAlarm(context, false);

        File file = new File(context.getFilesDir(), "smallAvatar");
        // delete returns false if the file does not exist. The result is ignored, so a missing
        // avatar does not stop the sign-out.
        file.delete();

        SharedPreferences.Editor editor = context.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).edit();
        // clear followed by apply removes every key in the PersonalAccount preferences file, and
        // apply writes to disk in the background.
        editor.clear();
        editor.apply();

        if (VKSdk.isLoggedIn()) {
            VKSdk.logout();
        }
        // finishAffinity closes this activity and the activities below it in the same task before
        // the login screen starts.
        activity.finishAffinity();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the start goes through a Context that may not be an activity.
        // CLEAR_TASK makes the login screen the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Версия приложения заблокирована сервером: экран блокировки. */
    public static void versionError(Activity activity, Context context) {
        if (activity == null) {
            return;
        }
        // The block screen starts before the caller finishes, so the user is not left with no
        // screen in between.
        context.startActivity(new Intent(context, BlockActivity.class));
        activity.finish();
    }
}
