/*
 * Contract for a client that fetches CVR event lists and event-video lists, with host, port and
 * debug setters.
 */
package com.norvevia.web;

public abstract interface IStreamListHandle {
    void setDebugOn(boolean on);

    void setHost(String host);

    void setPort(int port);

    StreamListInfo getCVREventList(StreamListData streamData);

    StreamListInfo getCVREventVideoList(StreamListData streamData);
}
