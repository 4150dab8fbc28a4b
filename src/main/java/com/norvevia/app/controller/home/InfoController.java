/*
 * Shows a list of application facts: app version, C2C module version, registration server,
 * registration state and an EULA entry. It keeps the state row current. onActivityCreated loads
 * the titles from resources, fills the shared mAppInfos list through getAppInfos and installs the
 * adapter. It also attaches a registration listener once. Every registration or logout callback,
 * and every onStart, calls updateRegisterStatus, which rebuilds the rows on the main thread and
 * replaces the adapter. Clicking the row whose title is "EULA" opens EULAActivity.
 */
package com.norvevia.app.controller.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.activity.EULAActivity;
import com.norvevia.app.fragments.InfoListFragment;
import com.norvevia.app.view.adapter.InfoListAdapter;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoController extends InfoListFragment {
    private InfoListAdapter mAdapter = null;
    /**
     * The list is shared with whichever adapter is current; each row is a map that holds a single
     * label and its value.
     */
    private ArrayList<Map<String, String>> mAppInfos;

    private String[] mInfoTitleArray;

    /**
     * Stops the listener from being added a second time when onActivityCreated runs again for this
     * retained instance.
     */
    private boolean mListenerAdded = false;

    private IViewer.OnRegisterListener mOnRegisterListener = new ViewerCallbacks.OnRegisterListener() {
        @Override
        public void onSuccess() {
            updateRegisterStatus();
        }

        @Override
        public void onFailure() {
            updateRegisterStatus();
        }

        @Override
        public void onLogoutByServer() {
            updateRegisterStatus();
        }

        @Override
        public void onLogoutDone() {
            updateRegisterStatus();
        }
    };

    public InfoController(){
        mAdapter = null;
        mAppInfos = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        mInfoTitleArray = getResources().getStringArray(R.array.info_array);
        mAdapter = new InfoListAdapter(getActivity(), mInfoTitleArray, mAppInfos);
        // The adapter already holds mAppInfos, so filling it after construction is enough for the
        // rows to appear.
        getAppInfos();
        setListAdapter(mAdapter);
        if(!mListenerAdded){
            MainApplication.getViewer().addOnRegisterListener(mOnRegisterListener);
            mListenerAdded = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
        updateRegisterStatus();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Detaches the listener added in onActivityCreated.
        MainApplication.getViewer().removeOnRegisterListener(mOnRegisterListener);
    }

    private void getAppInfos(){
        // Clearing first means repeated calls rebuild the same five rows instead of appending
        // duplicates.
        mAppInfos.clear();

        Map<String, String> appVersionInfo = new HashMap<>();
        appVersionInfo.put("App Version", AppUtils.getAppVersion(getActivity()));
        mAppInfos.add(appVersionInfo);

        Map<String, String> c2cVersionInfo = new HashMap<>();
        c2cVersionInfo.put("C2C Module Version", MainApplication.getViewer().getSDKVersion());
        mAppInfos.add(c2cVersionInfo);

        Map<String, String> serverInfo = new HashMap<>();
        serverInfo.put("Registration Server", "Oregon Server");
        mAppInfos.add(serverInfo);

        Map<String, String> stateInfo = new HashMap<>();
        // The state is taken once when the rows are built: registered gives "Online", otherwise
        // "Offline". Later changes reach it only through updateRegisterStatus.
        if(MainApplication.getViewer().isRegistered()){
            stateInfo.put("Registration State", "Online");
        } else {
            stateInfo.put("Registration State", "Offline");
        }
        mAppInfos.add(stateInfo);

        stateInfo = new HashMap<>();
        stateInfo.put("EULA", "Click to view aggrement");
        mAppInfos.add(stateInfo);
    }

    private void updateRegisterStatus(){
        // Registration callbacks can arrive on any thread, so the rebuild is posted to the main
        // looper before it touches the list or the adapter.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the post executes, not when it is queued. A detached
                // fragment is skipped, and a null adapter means onActivityCreated has not run yet,
                // so mInfoTitleArray is not loaded.
                if(isAdded() && mAdapter != null) {
                    getAppInfos();
                    // A fresh adapter is built over the refilled list and set again, rather than
                    // notifying the existing one.
                    mAdapter = new InfoListAdapter(getActivity(), mInfoTitleArray, mAppInfos);
                    setListAdapter(mAdapter);
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id){
        super.onListItemClick(listView, view, position, id);
        // The click position indexes the title array from resources. Only the entry that is
        // exactly "EULA" opens the agreement, and it passes the flag true under the key
        // "IsOKButtonEnable".
        if(mInfoTitleArray[position].equals("EULA")){
            Intent intent = new Intent();
            intent.putExtra("IsOKButtonEnable", true);
            intent.setClass(getActivity(), EULAActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns four fixed rows in the same one-entry-map shape that getAppInfos uses, without the
     * EULA row.
     */
    private ArrayList<Map<String, String>> fakeInfos(){
        ArrayList<Map<String, String>> fakeinfos = new ArrayList<>();
        Map<String, String> appVersionInfo = new HashMap<>();
        appVersionInfo.put("App Version", "1.0.0");
        fakeinfos.add(appVersionInfo);

        Map<String, String> c2cVersionInfo = new HashMap<>();
        c2cVersionInfo.put("C2C Module Version", "2.1.6.3");
        fakeinfos.add(c2cVersionInfo);

        Map<String, String> serverInfo = new HashMap<>();
        serverInfo.put("Registration Server", "Oregon Server");
        fakeinfos.add(serverInfo);

        Map<String, String> stateInfo = new HashMap<>();
        stateInfo.put("Registration State", "Online");
        fakeinfos.add(stateInfo);

        return fakeinfos;
    }
}
