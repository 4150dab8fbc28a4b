/*
 * Profile screen that lists account and subscription details and offers editing of the nickname
 * and the password. onActivityCreated builds the rows once through loadProfiles, reading the
 * registration info, the current account from the app preferences and the saved AR list from the
 * camera preferences. onStart refills the nickname and password fields each time the fragment
 * starts. The two edit actions, triggered by ProfileFragment, launch the matching editor
 * activities.
 */
package com.norvevia.app.controller.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.EditNickNameActivity;
import com.norvevia.app.activity.EditPasswordActivity;
import com.norvevia.app.data.AR;
import com.norvevia.app.data.ARList;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.data.CameraInfo;
import com.norvevia.app.fragments.ProfileFragment;
import com.norvevia.app.view.adapter.ProfileListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileController extends ProfileFragment {
    public static final String TAG = ProfileController.class.getSimpleName();
    private static final boolean DEBUG = true;

    private ProfileListAdapter mProfileListAdapter = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate");

        // Retained across configuration changes, but onActivityCreated still rebuilds the adapter
        // after each recreation of the activity.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        mProfileListAdapter = new ProfileListAdapter(getActivity(), loadProfiles());
        setListAdapter(mProfileListAdapter);
    }

    @Override
    public void onStart(){
        super.onStart();
        getNickNameEditText().setText(getAppRegInfo().getNickName());
        // The field shows the decimal String.hashCode() of the stored password, not its text; for
        // example "abc" is shown as 96354.
        getPasswordEditText().setText("" + getAppRegInfo().getPassword().hashCode());
        // A divider height of zero removes the visible separators between profile rows.
        getListView().setDividerHeight(0);
    }

    /**
     * Always produces seven one-entry rows in a fixed order: first name, last name, email, phone,
     * AR number, plan type and cameras.
     */
    private ArrayList<Map<String, String>> loadProfiles() {
        ArrayList<Map<String, String>> profiles = new ArrayList<>();
        Map<String, String> firstNameInfo = new HashMap<>();
        firstNameInfo.put("First Name", getAppRegInfo().getFirstName());
        profiles.add(firstNameInfo);

        Map<String, String> lastNameInfo = new HashMap<>();
        lastNameInfo.put("Last Name", getAppRegInfo().getLastName());
        profiles.add(lastNameInfo);

        Map<String, String> emailInfo = new HashMap<>();
        emailInfo.put("Email", MainApplication.getAppPreferences().getCurrentAccount());
        profiles.add(emailInfo);

        Map<String, String> phoneInfo = new HashMap<>();
        // If phone 2 is null or empty, only phone 1 is shown. Otherwise both are joined as
        // "p1\r\np2" so they appear on two lines.
        if(TextUtils.isEmpty(getAppRegInfo().getPhone2())){
            phoneInfo.put("Phone Number", getAppRegInfo().getPhone1());
        } else {
            phoneInfo.put("Phone Number", getAppRegInfo().getPhone1() + "\r\n" + getAppRegInfo().getPhone2());
        }
        profiles.add(phoneInfo);

        ARList arList = MainApplication.getCameraPreferences().loadARList();
        // When no AR list has been saved, the last three rows show "None".
        if(arList == null){
            Map<String, String> arNumberInfo = new HashMap<>();
            arNumberInfo.put("AR Number", "None");
            profiles.add(arNumberInfo);

            Map<String, String> planTypeInfo = new HashMap<>();
            planTypeInfo.put("Plan Type", "None");
            profiles.add(planTypeInfo);

            phoneInfo = new HashMap<>();
            phoneInfo.put("Cameras", "None");
            profiles.add(phoneInfo);
        } else{
            Map<String, String> arNumberInfo = new HashMap<>();
            int index = 0;
            String arnumbers = "";
            // Each AR number is followed by CRLF, so the ARs "A1" and "A2" give "A1\r\nA2\r\n",
            // and a list with no ARs gives an empty string rather than "None".
            for(; index<arList.getARCount(); ++index){
                arnumbers += ((AR) arList.getARList().get(index)).getNumber() + "\r\n";
            }
            arNumberInfo.put("AR Number", arnumbers);
            profiles.add(arNumberInfo);

            Map<String, String> planTypeInfo = new HashMap<>();
            String plantypes = "";
            // The plan types are built in the same index order as the numbers, so line n of both
            // rows refers to the same AR.
            for(index=0; index<arList.getARCount(); ++index){
               plantypes += ((AR) arList.getARList().get(index)).getPlanType() + "\r\n";
            }
            planTypeInfo.put("Plan Type", plantypes);
            profiles.add(planTypeInfo);

            List<CameraInfo> cameraInfos = arList.getCameraList();
            Map<String, String> camerasInfo = new HashMap<>();
            String cameras = "";
            // One line per camera, using its simple peer id, with the same trailing CRLF as the
            // rows above.
            for(index=0; index<cameraInfos.size(); ++index){
                cameras += cameraInfos.get(index).getSimplePeerId() + "\r\n";
            }
            camerasInfo.put("Cameras", cameras);
            profiles.add(camerasInfo);
        }

        return profiles;
    }


    /**
     * Goes through MainApplication on every call instead of caching the result in this fragment.
     */
    private AppRegInfo getAppRegInfo(){
        return MainApplication.getAppRegInfo();
    }

    @Override
    protected void onEditNicknameAction(){
        // Called by ProfileFragment when the nickname edit is requested; the editor is opened
        // through EditNickNameActivity's own static starter.
        EditNickNameActivity.startActivity(
                getActivity(),
                true,
                new Intent(getActivity(), EditNickNameActivity.class));
    }

    @Override
    protected void onEditPasswordAction(){
        // Opens the password editor through EditPasswordActivity's static starter, with the same
        // arguments as the nickname action.
        EditPasswordActivity.startActivity(
                getActivity(),
                true,
                new Intent(getActivity(), EditPasswordActivity.class));
    }
}
