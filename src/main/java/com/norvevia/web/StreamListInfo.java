/*
 * Carries the result of a native stream list query: a state code, event and page counts, and a
 * data string.
 */
package com.norvevia.web;

public class StreamListInfo {
    /**
     * These defaults mark a result that was never filled: state SYSTEM_ABNORMALITIES, counts -1
     * and empty data. Nothing in this class sets StateMessage.
     */
    private int State = StreamListState.STATE.SYSTEM_ABNORMALITIES;
    private int EventCount = -1;
    private int Count = -1;
    private String Data = "";

    private String StateMessage;

    public int getState() {
        return State;
    }

    public void setState(int state){
        State = state;
    }

    public int getEventCount() {
        return EventCount;
    }

    public void setEventCount(int event_count){
        EventCount = event_count;
    }

    public int getPageCount() {
        return Count;
    }

    public void setPageCount(int page_count){
        Count = page_count;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data){
        Data = data;
    }

    public String getStateMessage() {
        return StateMessage;
    }
}
