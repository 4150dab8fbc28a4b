/*
 * Holds the parameters of one stream list request as public fields, which StreamListHandle
 * validates and then hands to the native StreamListLib query. Two factories each build a fresh
 * request: one for an event list with a time range and page, one for the videos of a single event
 * session. A separate static pair keeps one shared instance that setStreamListData overwrites in
 * place. Unset numbers stay -1 and unset strings stay null. AppName, Host and Port are filled in
 * by the handle just before the native call.
 */
package com.norvevia.web;

public class StreamListData {
	
	public String ViewerBranch = null;
	
	public String C2CTokenInfo = null;
	
	public String CamDomain = null;
	
	public String CamAccount = null;

	public int Limit = -1;
	
	public String StartTime = null;
	public String EndTime = null;
	public String EventTime = null;
	
    public String SessionId = null;  
    public int Page = -1; 
	
	public String AppName = null;
	public String Host = null;
	public String Port = null;

	/**
	 * Shared instance. getStreamListData creates it on first use and returns the same object
	 * afterwards, and setStreamListData writes into it.
	 */
	private static StreamListData mStreamListData = null;

    public static void setStreamListData(String viewerBranch, String c2cTokenInfo,
                                         String camDomain, String camAccount, int limit,
                                         String startTime, String endTime, int page, String sessionId, String eventTime) {

        StreamListData manager = StreamListData.getStreamListData();

        manager.ViewerBranch = viewerBranch;
        manager.C2CTokenInfo = c2cTokenInfo;
        manager.CamDomain = camDomain;
        manager.CamAccount = camAccount;
        manager.Limit = limit;
        manager.StartTime = startTime;
        manager.EndTime =  endTime;
        manager.EventTime = eventTime;
        manager.SessionId = sessionId;
        manager.Page = page;
    }

    public static StreamListData getStreamListData() {
		if(mStreamListData == null) {
			 mStreamListData = new StreamListData();
		}
    	return mStreamListData;
    }

    public static StreamListData forCVREventList(String viewerBranch, String c2cTokenInfo,
                                                       String camDomain, String camAccount, int limit,
                                                       long startTime, long endTime, int page){
        StreamListData request = new StreamListData();

        request.ViewerBranch = viewerBranch;
        request.C2CTokenInfo = c2cTokenInfo;
        request.CamDomain = camDomain;
        request.CamAccount = camAccount;
        request.Limit = limit;
        // Times are stored as decimal text. For example, 1500000000000L becomes "1500000000000",
        // which is thirteen characters and matches the 13 passed to the handle's length check.
        request.StartTime = "" + startTime;
        request.EndTime =  "" + endTime;
        request.Page = page;

        return request;
    }

    public static StreamListData forCVREventVideoList(String viewerBranch, String c2cTokenInfo,
                                                            String camDomain, String camAccount,
                                                            String sessionId, long eventTime){
        StreamListData request = new StreamListData();

        request.ViewerBranch = viewerBranch;
        request.C2CTokenInfo = c2cTokenInfo;
        request.CamDomain = camDomain;
        request.CamAccount = camAccount;
        // Limit, Page, StartTime and EndTime are left unset here, and the handle's video-list
        // checks don't look at them.
        request.EventTime = "" + eventTime;
        request.SessionId = sessionId;

        return request;
    }
}
