/*
 * Validates a StreamListData request and forwards it to the native StreamListLib, adding this
 * handle's app name, host and port. Both query methods run their checks and the native call while
 * holding the per-instance Lock, so calls on one handle run one at a time. If any check fails, the
 * method returns a new StreamListInfo without calling native code, so its state keeps the default
 * SYSTEM_ABNORMALITIES (503). Invalid host or port values are ignored and the previous ones kept.
 */
package com.norvevia.web;

import android.content.Context;
import android.util.Log;

public class StreamListHandle implements IStreamListHandle{
	private static final String TAG = StreamListHandle.class.getSimpleName() ;
    /* Debug flag */
    private static boolean DEBUG = false;//日志开关

	
	//For stream list
	private Context mContext  = null;
	protected Object Lock = null; 
	private StreamListLib mStreamListLib = null;
	private String AppName = "test";
    private String Host = "";
    private String Port = "443";

    /**
     * The setters run in turn. A rejected host leaves Host empty, and a rejected port leaves
     * "443".
     */
    public StreamListHandle(Context context, String app_name, String host, int port){
        mContext = context;
        Lock = new Object();
        mStreamListLib = new StreamListLib();
        setAppName(app_name);
        setHost(host);
        setPort(port);
    }
    
    /**
     * Uses the given name when it is non-empty, otherwise the application's label from the package
     * manager. With neither available, the default "test" stays.
     */
    private void setAppName(String appname){
		if(appname != null && !appname.isEmpty()){
    	   AppName = appname;
		}
		else if(mContext != null){
    		AppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
		}
    }

	@Override
    public void setHost(String host){
       if(host != null && !host.isEmpty() && CheckRule.domainValidate(host)){
          Host = host;
       }
    }

    @Override
    public void setPort(int port){
       // The port is stored as decimal text, so 8080 becomes "8080". A port that fails the check
       // leaves the previous value in place.
       if(CheckRule.checkLessLimit(65535, port)){
    	   Port = "" + port;
       }
    }

	@Override
	public StreamListInfo getCVREventList(StreamListData request) {
		StreamListInfo mStreamListInfo = new StreamListInfo();
   	    if(request == null)
   	    	return mStreamListInfo; //state: SYSTEM_ABNORMALITIES;
	   	    
  		synchronized(Lock){ 
			if(!CheckRule.checkLength(128, request.C2CTokenInfo)){			
				 Log.e(TAG, "token length error.");
                 return mStreamListInfo;
			}	
			
			if(!CheckRule.checkLength(95, request.CamDomain)){
		         Log.e(TAG, "CamDomain length error.");
                 return mStreamListInfo;
 		    }
		   
		    if(!CheckRule.checkLength(160, request.CamAccount)){
                 Log.e(TAG, "CamAccount length error.");
                 return mStreamListInfo;
		    }
		    
		    // Concatenation turns a null time into the text "null", so the length and digit checks
		    // still receive a string rather than null.
		    if(!CheckRule.checkLength(13, "" + request.StartTime)){
                Log.e(TAG, "StartTime length error.");
                return mStreamListInfo;
		    }

            if(!CheckRule.checkLength(13, "" + request.EndTime)){
                Log.e(TAG, "EndTime length error.");
                return mStreamListInfo;
            }
		
		    if (!CheckRule.domainValidate(request.CamDomain)) {
		        Log.e(TAG, "CamDomain length error.");
                return mStreamListInfo;
		    }	

		    if (!CheckRule.checkDigits("" + request.StartTime)) {
		        Log.e(TAG, "StartTime Digits error.");
                return mStreamListInfo;
		    }


		    if (!CheckRule.checkDigits("" + request.EndTime)) {
		        Log.e(TAG, "EndTime Digits error.");
                return mStreamListInfo;
		    }

		    if (!CheckRule.domainValidate(Host)) {
		    	Log.e(TAG, "Host domainValidate error.");
                return mStreamListInfo;
	    	}
			
			// These values are written into the caller's own request object, so that object still
			// carries them after the call returns.
			request.AppName = AppName;
			request.Host = Host;
			request.Port = Port;

			// The native call runs inside the lock, so a slow query blocks other list and
			// video-list calls on this handle until it returns.
			mStreamListInfo = mStreamListLib.getEventList(request);

    	}
	  	
    	return mStreamListInfo;
	}

	@Override
	public StreamListInfo getCVREventVideoList(StreamListData request) {
		StreamListInfo mStreamListInfo = new StreamListInfo();
   	    if(request == null)
   	    	return mStreamListInfo; 
	   	    
  		synchronized(Lock){ 
			if(!CheckRule.checkLength(128, request.C2CTokenInfo))
				return mStreamListInfo;
			
			if(!CheckRule.checkLength(95, request.CamDomain))
		        return mStreamListInfo;
		   
		    if(!CheckRule.checkLength(160, request.CamAccount))
                return mStreamListInfo;

            if(!CheckRule.checkLength(128, request.SessionId))
                return mStreamListInfo;

            if(!CheckRule.checkLength(13, "" + request.EventTime))
                return mStreamListInfo;


    
		    if (!CheckRule.domainValidate(request.CamDomain))
                return mStreamListInfo;
		

            if (!CheckRule.checkDigits("" + request.EventTime))
                return mStreamListInfo;

		    if (!CheckRule.domainValidate(Host))
		    	return mStreamListInfo;
			
			request.AppName = AppName;
			request.Host = Host;
			request.Port = Port;

			 if(DEBUG){
                Log.d(TAG, "getCVREventVideoList >> sessionId=" + request.SessionId);
             }

		  	mStreamListInfo = mStreamListLib.getEventVideoList(request);
    	}
	  	
    	return mStreamListInfo;
	}
    
	@Override
	public void setDebugOn(boolean enable) {
		// DEBUG is static, so this switches the Java-side logging for every handle, not just this
		// one, and also sets the native flag.
		DEBUG = enable;
		mStreamListLib.setDebugOn(enable);
	}

	public void setFakeResponse(String fake_response) {
		mStreamListLib.setFakeResponse(fake_response);
	}

    public void setFakeResponse2(String fake_response) {
        mStreamListLib.setFakeResponse2(fake_response);
    }

	public String getRequest() {
		return mStreamListLib.getRequest();
	}
}
