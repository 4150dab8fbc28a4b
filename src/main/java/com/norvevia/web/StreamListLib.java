/*
 * Java side of the native stream list code. Every method is native, and the handle reaches the
 * query methods through one instance it owns.
 */
package com.norvevia.web;

class StreamListLib {
    final String TAG = "StreamListLib";
    static {
        // The libraries load once, when the class is first initialized, before any native method
        // here can be called.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("secretWebPost");
        System.loadLibrary("eac");
        System.loadLibrary("streamlist"); // C library
        System.loadLibrary("streamlistjni"); // JNI library
    }

    public native void setDebugOn(boolean enable);

    public native StreamListInfo getEventList(StreamListData req);

    public native StreamListInfo getEventVideoList(StreamListData req);

    native void setFakeResponse(String fake_response);

    native void setFakeResponse2(String fake_response);

    native String getRequest();
}
