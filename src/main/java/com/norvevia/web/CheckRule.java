/*
 * Static input checks used before requests are sent: string length in code points, digit-only and
 * email patterns, URL shape through Android's Patterns.WEB_URL, positive limit tests, an inclusive
 * Range test, and a millisecond-to-second timestamp string.
 */
package com.norvevia.web;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CheckRule {
	private static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	public static String getGeneralTimeStamp(long timestamp) {
		// Integer division truncates, e.g. 1699 ms gives "1".
		String result = timestamp / 1000 + "";
		return result;
	}
	
	public static boolean checkDigits(String str) {
		// The pattern allows zero digits, so an empty string passes.
		Matcher matcher = VALID_DIGIT_REGEX.matcher(str);
		return matcher.find();
	}
	
	public static boolean checkLength(int limit, String info) {
		// Null and empty fail; length counts code points, so a surrogate pair counts once toward
		// limit.
		return (info != null && info.isEmpty() == false && 
		info.codePointCount(0, info.length()) <= limit);
	}

	public static boolean emailvalidate(final String hex) {
		// Case-insensitive, anchored at both ends, with a final label of 2 to 6 letters after the
		// last dot.
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(hex);
		return matcher.find();
	}

	public static boolean domainValidate(final String hex) {
		return Patterns.WEB_URL.matcher(hex).matches();
	}

	public static boolean checkLessLimit(int limit, int value) {
		// True only for 0 < value <= limit; a zero or negative limit always fails.
		return value <= limit && value > 0 && limit > 0;
	}

	public static boolean checkOverLimit(int limit, int value) {
		// True for value >= limit with both positive, e.g. limit 5 accepts 5 and 9 but not 4.
		return value >= limit && value > 0 && limit > 0;
	}

	public static boolean checkRange(Range range, int value) {
        // Both bounds are inclusive.
        return (value >= range.bottomBound && 
        		value <= range.topBound);
	}

	private static final Pattern VALID_DIGIT_REGEX =
	Pattern.compile("^[0-9]*$", Pattern.CASE_INSENSITIVE);

	public static class Range {
		private int bottomBound = -1;
		private int topBound = -1;
		public Range(int bottom , int top) {
			this.bottomBound = bottom;
			this.topBound = top;
		}
	}
}
