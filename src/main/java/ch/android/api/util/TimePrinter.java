/*
 * Formats date and time parts as text, padding every part except the year to two digits.
 */
package ch.android.api.util;

public class TimePrinter {
    public static String toDateString(int year, int month, int day) {
        String str = year + " / " + toTwoDigitString(month) + " / " + toTwoDigitString(day);
        return str;
    }

    public static String toTimeString(int hour, int min) {
        String str = toTwoDigitString(hour) + " : " + toTwoDigitString(min);
        return str;
    }

    public static String toTimeString(int hour, int min, int sec) {
        String str = toTimeString(hour, min) + " : " + toTwoDigitString(sec);
        return str;
    }

    /**
     * Pads values of 9 or less with one zero, so 5 gives "05" and -3 gives "0-3"; values above 99
     * keep all their digits.
     */
    private static String toTwoDigitString(int value) {
        String str = value > 9 ? String.valueOf(value) : "0" + value;
        return str;
    }
}
