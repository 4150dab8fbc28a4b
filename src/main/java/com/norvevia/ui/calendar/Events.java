/*
 * Holds a time in milliseconds together with a list of Event objects. Equality and hashing use
 * both fields, so two instances with the same time and equal lists match.
 */
package com.norvevia.ui.calendar;

import com.norvevia.ui.calendar.domain.Event;

import java.util.List;

class Events {

    private final long timeInMillis;
    private final List<Event> events;

    Events(long timeInMillis, List<Event> events) {
        this.timeInMillis = timeInMillis;
        // The list reference is stored as passed, so later changes the caller makes to it show
        // through here.
        this.events = events;
    }

    long getTimeInMillis() {
        return timeInMillis;
    }

    List<Event> getEvents() {
        return events;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Events events1 = (Events) o;

        if (timeInMillis != events1.timeInMillis) return false;
        // A null list equals only another null list.
        return events != null ? events.equals(events1.events) : events1.events == null;

    }

    @Override
    public int hashCode() {
        int result = events != null ? events.hashCode() : 0;
        // Folds the long into an int by XORing its high 32 bits into its low 32 bits, then
        // combines that with the list hash using the multiplier 31.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Events{" +
                "events=" + events +
                ", timeInMillis=" + timeInMillis +
                "}";
    }
}
