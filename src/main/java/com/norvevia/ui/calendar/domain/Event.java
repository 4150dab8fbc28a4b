package com.norvevia.ui.calendar.domain;

/**
 * Something that happened at a time; the calendar marks its day with a dot of its colour.
 */
public class Event {

    private final int color;
    private final long timeInMillis;

    public Event(int color, long timeInMillis) {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
