package com.norvevia.c2c.extension;

import com.norvevia.c2c.C2CEvent;

/**
 * Unchecked, so the throws clauses in IViewer do not force callers to catch it.
 */
public class ViewerException extends RuntimeException{

    /**
     * Stays 0 unless set by a constructor or by setReasonCode, so a value of 0 can also mean no
     * code was given.
     */
    private int mReasonCode = 0;

    /**
     * Null unless supplied. Each constructor sets at most one of the reason code and the event;
     * the setters can add the other.
     */
    private C2CEvent mEvent = null;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public ViewerException() {
        super();
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public ViewerException(String detailMessage) {
        super(detailMessage);
    }

    public ViewerException(String detailMessage, int reasonCode){
        super(detailMessage);
        mReasonCode = reasonCode;
    }

    public ViewerException(String detailMessage, C2CEvent event){
        super(detailMessage);
        mEvent = event;
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public ViewerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public ViewerException(Throwable throwable) {
        super(throwable);
    }

    public void setReasonCode(int reasonCode){
        mReasonCode = reasonCode;
    }

    public int getReasonCode(){
        return mReasonCode;
    }

    public void setEvent(C2CEvent event){
        mEvent = event;
    }

    public C2CEvent getEvent(){
        return mEvent;
    }

    @Override
    public String toString(){
        // With no event the text reads "Event=null". The standard class name and message follow on
        // the last line.
        String info = "ReasonCode=" + mReasonCode + "\n"
                +"Event=" + mEvent + "\n"
                + super.toString();
        return info;
    }
}
