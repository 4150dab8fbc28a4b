/*
 * A started service that ties the app to the shared IViewer. onCreate attaches register, streaming
 * and service-info listeners plus a connectivity receiver, and onDestroy removes them all. Other
 * components drive it with sendCommand, which wraps a Command in a nested "bundle" extra;
 * onStartCommand unpacks it and dispatches to C2C registration, logout or EAC login.
 * ACTION_UPDATE_CAMERA_LIST is broadcast when the network comes back and for certain service-info
 * notices. Successful registration schedules RegisterNotificationJob, and incoming streams are
 * terminated immediately.
 */
package com.norvevia.app.service;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.norvevia.app.MainApplication;
import com.norvevia.app.data.AppRegInfo;
import com.norvevia.app.job.RegisterNotificationJob;
import com.norvevia.app.manager.EACTaskManager;
import com.norvevia.app.task.EACLoginTask;
import com.norvevia.c2c.extension.IViewer;
import com.norvevia.c2c.extension.ViewerCallbacks;
import com.norvevia.c2c.extension.ViewerException;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.task.Task;

public class MainService extends Service {
    private static final String TAG = MainService.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Key inside the nested "bundle" extra; sendCommand writes it and getCommand reads it.
     */
    private static final String COMMAND_KEY = "COMMAND";
    public enum Command {
        C2C_REGISTER,
        C2C_LOGOUT,
        EAC_LOGIN,
    }

    /**
     * Built from the fully qualified class name plus a suffix. Sent by onNetworkChangedReceiver
     * and onCSBCNotice.
     */
    public static String ACTION_UPDATE_CAMERA_LIST = MainService.class.getName() + ".updateCameraList";

    /**
     * Assigned in onCreate. The listeners and command handlers dereference it, so they rely on
     * onCreate having run.
     */
    private IViewer mViewer = null;


    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not running and stays up
     * while the binding exists. The connection object is not kept, so nothing here unbinds it.
     */
    public static void bindService(Application app) {
        Log.d(TAG, "bindService");
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "bindService >> onServiceConnected name=" + name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "bindService >> onServiceDisconnected name=" + name);
            }
        };

        Intent intent = new Intent(app, MainService.class);
        app.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * A plain Binder exposing no methods: bound clients get a connection but nothing to call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /**
     * The command goes into a Bundle stored under the "bundle" extra, not directly on the intent;
     * getCommand expects that nesting. startService delivers it to onStartCommand and creates the
     * service if needed.
     */
    public static void sendCommand(Context context, Command command) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(COMMAND_KEY, command);

        Intent intent = new Intent();
        intent.setClass(context, MainService.class);
        intent.putExtra("bundle", bundle);
        context.startService(intent);
    }

    /**
     * Registered for connectivity changes in onCreate. It broadcasts the camera-list update only
     * when MainApplication reports a network, so a loss of network sends nothing.
     */
    private BroadcastReceiver onNetworkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainApplication.hasNetwork()) {
                Log.d(TAG, "onNetworkChangedReceiver : Has Network");
                sendBroadcast(context, ACTION_UPDATE_CAMERA_LIST);
            }
        }
    };

    /**
     * Only onSuccess acts; the other callbacks just log while DEBUG is set.
     */
    private IViewer.OnRegisterListener onRegisterListener = new IViewer.OnRegisterListener() {

        @Override
        public void onRegistering() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onRegistering");
            }
        }

        @Override
        public void onSuccess() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onSuccess");
            }
            // Scheduled again after every successful registration.
            RegisterNotificationJob.scheduleJob();

        }

        @Override
        public void onFailure() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onFailure");
            }
        }

        @Override
        public void onLogoutByServer() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onLogoutByServer");
            }
        }

        @Override
        public void onLogoutDone() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onLogoutDone");
            }
        }

        @Override
        public void onLogoutFailed() {
            if (DEBUG) {
                Log.d(TAG, "onRegisterListener onLogoutFailed");
            }
        }

    };

    /**
     * Every incoming stream is ended at once by terminating the connection to that peer.
     */
    private IViewer.OnStreamingListener onIncomingListener = new ViewerCallbacks.OnStreamingListener() {
        @Override
        public void onIncoming(PeerInfo peerInfo) {
            Log.d(TAG, "onIncomingListener onIncoming");
            mViewer.terminateConnection(peerInfo);
        }
    };

    private IViewer.OnServiceInfoListener onServiceInfoListener = new IViewer.OnServiceInfoListener(){

        @Override
        public void onEvent(ServiceInfoProtocol serviceInfoProtocol) {
            Log.d(TAG, "onServiceInfoListener onEvent : " + serviceInfoProtocol.toString());

            // Unknown callback events are logged as warnings and otherwise ignored.
            switch (serviceInfoProtocol.getCallbackEvent()) {
                // callback event 2: CS notice
                case 2:
                    onCSBCNotice(serviceInfoProtocol);
                    break;

                default:
                    Log.w(TAG, "unhandled callback event=" + serviceInfoProtocol.getCallbackEvent());
                    break;
            }
        }
    };

    /**
     * Each listener is removed in onDestroy through the same field reference, so adds and removes
     * stay paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mViewer = MainApplication.getViewer();
        mViewer.addOnRegisterListener(onRegisterListener);
        mViewer.addOnStreamingListener(onIncomingListener);
        mViewer.addOnServiceInfoListener(onServiceInfoListener);

        registerReceiver(onNetworkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns null when the intent has no "bundle" extra or the bundle holds nothing under the
     * command key.
     */
    private Command getCommand(Intent intent) {
        Command command = null;

        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            command = null;
        } else {
            command = (Command)bundle.getSerializable(COMMAND_KEY);
        }

        return command;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is logged and ignored; no command runs.
        if (intent == null) {
            Log.d(TAG, "onStartCommand intent is null.");
        } else {

            Command command = getCommand(intent);
            Log.d(TAG, "onStartCommand command=" + command);

            if (command != null) {
                onCommand(command);
            } else {
                Log.d(TAG, "onStartCommand command is null.");
            }
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mViewer.removeOnRegisterListener(onRegisterListener);
        mViewer.removeOnStreamingListener(onIncomingListener);
        mViewer.removeOnServiceInfoListener(onServiceInfoListener);

        unregisterReceiver(onNetworkChangedReceiver);
    }

    private void onCommand(@NonNull  Command command) {
        switch (command) {
            case C2C_REGISTER:
                onCommand_StartC2CRegister();
                break;
            case C2C_LOGOUT:
                onCommand_StartC2CLogout();
                break;
            case EAC_LOGIN:
                onCommand_EACLogin();
                break;
            default:
                Log.w(TAG, "unhandled command=" + command);
                break;
        }
    }

    /**
     * Does nothing if the viewer is already registered. Otherwise it builds the C2C account from
     * the lowercased app account (e.g. "User" becomes "user"), the domain and the branch. The info
     * is saved to preferences before login, so FirmwareService can read it through loadC2CRegInfo.
     * A ViewerException is caught and printed; if login throws, the saved info remains.
     */
    private void onCommand_StartC2CRegister() {
        Log.d(TAG, "onCommand_StartC2CRegister");
        if (mViewer.isRegistered()) {
            Log.d(TAG, "onCommand_StartC2CRegister >> viewer is registered. ignore this request.");
        } else {
            try {
                AppRegInfo appRegInfo = MainApplication.getAppRegInfo();
                String c2cAccount = mViewer.generateAccountWithBranch(appRegInfo.getAccount().toLowerCase(), appRegInfo.getDomain(), appRegInfo.getAppBranch());
                Log.d(TAG, "onCommand_StartC2CRegister >> c2cAccount=" + c2cAccount);
                Log.d(TAG, "onCommand_StartC2CRegister >> server=" + appRegInfo.getDomain());
                C2CRegInfo c2cRegInfo = new C2CRegInfo(appRegInfo.getDomain(), c2cAccount, appRegInfo.getPassword());
                MainApplication.getAppPreferences().saveC2CRegInfo(c2cRegInfo);
                mViewer.login(c2cRegInfo);
            } catch (ViewerException e) {
                e.printStackTrace();
            }
        }
    }

    private void onCommand_StartC2CLogout() {
        Log.d(TAG, "onCommand_StartC2CLogout");
        mViewer.logout();
    }

    private void onCommand_EACLogin() {
        Log.d(TAG, "onCommand_EACLogin");
        executeEACLoginTask();
    }

    /**
     * createEACLoginTask may return null, in which case no login runs. When it does run, the
     * result is only logged.
     */
    private void executeEACLoginTask() {
        final EACLoginTask eacTask = EACTaskManager.createEACLoginTask();

        if (eacTask == null) {
            Log.d(TAG, "onCommand_EACLogin >> EACLoginTask is null. do nothing.");
        } else {
            eacTask.execute(new Task.Callback() {
                @Override
                public void onPreExecute(Task task) {

                }

                @Override
                public void onPostExecute(Task task, boolean success) {
                    onEACLoginResult(eacTask, success);
                }

                @Override
                public void onUpdateExecute(Task task, int progress) {

                }
            });
        }
    }

    private void onEACLoginResult(EACLoginTask eacTask, boolean success) {
        // The task's reason is logged as the response code.
        Log.d(TAG, "onEACLoginResult success=" + success + " responseCode=" + eacTask.getReason());
        // nothing to do.
    }


    /**
     * Static helper that sends a broadcast carrying only the action string.
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    private void onCSBCNotice(ServiceInfoProtocol serviceInfoProtocol) {
        Log.d(TAG, "onCSBCNotice notice event = " + serviceInfoProtocol.getNoticeEvent());
        // Only the two listed notice values trigger the camera-list broadcast; other notice events
        // are ignored without a log.
        switch (serviceInfoProtocol.getNoticeEvent()) {
            // notice events that change the camera list
            case 513:
            case 530:
                sendBroadcast(this, ACTION_UPDATE_CAMERA_LIST);
                break;

        }

    }

}
