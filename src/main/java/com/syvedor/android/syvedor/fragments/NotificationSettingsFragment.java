/*
 * Binds five switches to the allow/block flags stored in SyvedorShareds and to the alarm methods
 * of the matching services. onCreateView restores each switch from its stored flag before it
 * attaches any listener, so restoring the screen changes no flags or alarms. After that,
 * onCheckedChanged writes "allow" or "block" and turns the matching service alarm on or off. The
 * master switch sets the main info alarm and pushes its state into the four child switches, whose
 * own listener calls then store each child's flag and alarm. When SyvedorShareds.getUserId returns
 * null, all five switches are disabled and get no listener.
 */
package com.syvedor.android.syvedor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * Настройки уведомлений: те же переключатели, что в настройках (SyvedorShareds Allow* и будильники
 * служб). Общий переключатель включает или выключает все остальные.
 */
public class NotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Master switch; its branch in onCheckedChanged drives the other four switches.
     */
    private Switch mAll;
    private Switch mPrivateDialogs;
    private Switch mWorkAnswers;
    private Switch mExecutorApprove;
    private Switch mComments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        mAll = (Switch) v.findViewById(R.id.fragment_notification_settings_all);
        mPrivateDialogs = (Switch) v.findViewById(R.id.fragment_notification_settings_private_dialog);
        mWorkAnswers = (Switch) v.findViewById(R.id.fragment_notification_settings_work_answers);
        mExecutorApprove = (Switch) v.findViewById(R.id.fragment_notification_settings_executor_approve);
        mComments = (Switch) v.findViewById(R.id.fragment_notification_settings_comments);
        // Held in an array only so that one loop can either attach the listener to all five
        // switches or disable all five.
        Switch[] switches = {mAll, mPrivateDialogs, mWorkAnswers, mExecutorApprove, mComments};

        // Состояния ставятся до слушателей, чтобы восстановление не трогало будильники
        mAll.setChecked(SyvedorShareds.getAllowAllServices(getActivity()).equals("allow"));
        // A flag counts as on only when it equals "allow" exactly; "block" or any other stored
        // value leaves the switch off.
        mPrivateDialogs.setChecked(SyvedorShareds.getAllowPDService(getActivity()).equals("allow"));
        mWorkAnswers.setChecked(SyvedorShareds.getAllowNAService(getActivity()).equals("allow"));
        mExecutorApprove.setChecked(SyvedorShareds.getAllowEAService(getActivity()).equals("allow"));
        mComments.setChecked(SyvedorShareds.getAllowCService(getActivity()).equals("allow"));

        // Sign-in is judged only by a non-null user id. Signed-out users see the stored states but
        // cannot change them.
        boolean signedIn = SyvedorShareds.getUserId(getActivity()) != null;
        for (Switch s : switches) {
            if (signedIn) s.setOnCheckedChangeListener(this);
            else s.setEnabled(false);
        }
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // These are the same two strings that onCreateView compares against when it restores the
        // switches.
        String allow = checked ? "allow" : "block";
        if (button == mAll) {
            SyvedorShareds.setAllowAllServices(getActivity(), allow);
            MainInfoService.setMainServiceAlarm(getActivity(), checked);
            // Turning the master off cancels six alarms here. ExecutorRating, WorkNotification and
            // DeveloperMessage have no switch on this screen, so no switch here turns them back
            // on. The comments alarm is not in this list; the mComments listener cancels it when
            // the loop below unchecks that switch.
            if (!checked) {
                ExecutorApproveService.setEAServiceAlarm(getActivity(), false);
                ExecutorRatingService.setERServiceAlarm(getActivity(), false);
                NewAnswerService.setNAServiceAlarm(getActivity(), false);
                PrivateDialogService.setPDServiceAlarm(getActivity(), false);
                WorkNotificationService.setServiceAlarm(getActivity(), false);
                DeveloperMessageService.setDMServiceAlarm(getActivity(), false);
            }
            // Каждый дочерний переключатель сохраняет своё состояние через свой же слушатель
            for (Switch s : new Switch[]{mPrivateDialogs, mWorkAnswers, mExecutorApprove, mComments}) {
                // setChecked fires onCheckedChanged only when the state really changes, so a child
                // that already matches the master stores nothing new.
                s.setChecked(checked);
                // With the master off, the children ignore taps until the master is turned on
                // again. Unlike the signed-out case, they are not disabled.
                s.setClickable(checked);
            }
        } else if (button == mPrivateDialogs) {
            // Each child branch stores only its own flag and toggles only its own service alarm.
            SyvedorShareds.setAllowPDService(getActivity(), allow);
            PrivateDialogService.setPDServiceAlarm(getActivity(), checked);
        } else if (button == mWorkAnswers) {
            SyvedorShareds.setAllowNAService(getActivity(), allow);
            NewAnswerService.setNAServiceAlarm(getActivity(), checked);
        } else if (button == mExecutorApprove) {
            SyvedorShareds.setAllowEAService(getActivity(), allow);
            ExecutorApproveService.setEAServiceAlarm(getActivity(), checked);
        } else if (button == mComments) {
            SyvedorShareds.setAllowCService(getActivity(), allow);
            CommentsService.setCServiceAlarm(getActivity(), checked);
        }
    }
}
