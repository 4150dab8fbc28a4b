package com.norvevia.web;

public class StreamListState {
	
	/**
	 * Codes above 1000 carry WEB_EVENT_OFFSET, so 1006, 1007 and 1028 are underlying codes 6, 7
	 * and 28 plus 1000.
	 */
	public interface STATE{
		int EXECUTE_SUCCESS = 200;               //执行成功
		int EXECUTE_FAILED = 403;                //执行失败
		int PARMETER_FORMAT_FAILED = 400;        //参数格式逻辑错
		int NO_LIST_IN_TIME_INTERVAL = 404;      //查询时段无录像清单
		int BLOCK_BY_ADMINASTRATOR = 405;		 //帐号被停用
		int REACHED_MAXIMUM_DOWNLOAD_LIMIT = 406;//达到最大的下载限制
		int SYSTEM_ABNORMALITIES = 503;          //系统异常
		
		int COULDNT_RESOLVE_HOST = 1006;         //Couldn't resolve host name. The specified host could not be resolved to an IP address. If the error message is not enough, we recommend you retry with the CURLOPT_VERBOSE option to see more details about the connection attempt.
		int COULDNT_CONNECT = 1007;              //Connection Refused. Failed to connect to a host or proxy on a remote port. This could happen because there was no server running on that host and port but could also basically be anything in between.
		int OPERATION_TIMEDOUT = 1028;           //Operation timeout.
	}
	
	private static final int WEB_EVENT_OFFSET = 1000;
	
	/**
	 * Maps a state code to its name and never returns null.
	 */
	public static String getStateDescription(int stateCode){				
	    String state_description = "";
	    
        switch(stateCode) {
		    case STATE.EXECUTE_SUCCESS:
		    	state_description = "EXECUTE_SUCCESS"; 
		    	break;
		    case STATE.EXECUTE_FAILED:
		    	state_description = "EXECUTE_FAILED";
		      	break;
		    case STATE.PARMETER_FORMAT_FAILED:
		    	state_description = "PARMETER_FORMAT_FAILED"; 
		 	    break;
		    case STATE.NO_LIST_IN_TIME_INTERVAL:
			    state_description = "NO_LIST_IN_TIME_INTERVAL";
		 	    break;
		    case STATE.BLOCK_BY_ADMINASTRATOR:
		    	state_description = "BLOCK_BY_ADMINASTRATOR";
		 	    break;
		    case STATE.REACHED_MAXIMUM_DOWNLOAD_LIMIT:
		    	state_description = "REACHED_MAXIMUM_DOWNLOAD_LIMIT";
		 	    break;	    
		    case STATE.SYSTEM_ABNORMALITIES:
		    	state_description = "SYSTEM_ABNORMALITIES"; 
		 	    break;	    
	        case STATE.COULDNT_RESOLVE_HOST:
		        state_description = "COULDNT_RESOLVE_HOST"; 
		 	    break;
	        case STATE.COULDNT_CONNECT:
		    	state_description = "COULDNT_CONNECT"; 
		    	break;	   
	        case STATE.OPERATION_TIMEDOUT:
		    	state_description = "OPERATION_TIMEDOUT"; 
           	    break;		
		    default:
	    	    // Both ranges exclude their ends. 1101 to 1599 lose the offset, e.g. 1404 becomes
	    	    // "HTTP_STATUS_ERROR 404". 1001 to 1099 do the same, e.g. 1052 becomes "CURL_ERROR
	    	    // 52". Exactly 1000 or 1100 gives UNKNOWN_FAIL. 1006, 1007 and 1028 are caught by
	    	    // their named cases first.
	    	    if (stateCode > 1100 && stateCode < 1600){//errorCode+WEB_EVENT_OFFSET
	    		    stateCode -= WEB_EVENT_OFFSET;
	    		    state_description = "HTTP_STATUS_ERROR " + stateCode; 
	            }  
	            else if(stateCode > 1000 && stateCode < 1100 ){ //errorcode+WEB_EVENT_OFFSET
	    	        stateCode -= WEB_EVENT_OFFSET;
	    	        state_description = "CURL_ERROR " + stateCode; 
	            }
			    else{
		    	    state_description = "UNKNOWN_FAIL";
			    }
		        break;	    
	    }
	    
	    return state_description;
	}

}
