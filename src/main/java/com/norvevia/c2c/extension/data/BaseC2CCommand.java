package com.norvevia.c2c.extension.data;

import android.text.TextUtils;

import java.util.Random;

/**
 * Base of the text commands sent to a camera ("TAG=seq;channel;...;") and of their acks: the
 * random sequence that pairs an ack with its request, and the item helpers the parsers share.
 */
public class BaseC2CCommand {

    private static final Random RANDOM = new Random();

    /**
     * Returns a random decimal number of the given count of digits (at most 9, so it fits an int).
     * With nonZeroLeading the first digit is 1..9, so the text keeps its length when read back as a
     * number; e.g. (5, true) gives "10000".."99999".
     */
    protected String getRandomSequence(int digits, boolean nonZeroLeading) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            result.append((i == 0 && nonZeroLeading) ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return result.toString();
    }

    /**
     * An ack can be parsed only when it has text after its first '=' (the parsers take
     * split("=")[1]); "GET_DIR_ERROR=..." passes like any other tag.
     */
    protected boolean checkCommandAck(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        int index = msg.indexOf('=');
        return index >= 0 && index < msg.length() - 1;
    }

    /**
     * The int at index, or -1 (the app's "not supported") when the item is missing, empty or not a
     * number.
     */
    protected int getItemValue(int index, String[] items) {
        try {
            return Integer.parseInt(getItemString(index, items).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The text at index, or "" when the item is missing.
     */
    protected String getItemString(int index, String[] items) {
        return (items != null && index >= 0 && index < items.length && items[index] != null) ? items[index] : "";
    }
}
