package com.norvevia.ui.calendar.domain;

/**
 * The element type of the calendar's Events lists. The app marks no events on the calendar, so it
 * carries nothing.
 */
public class Event {
}
