/*
 * Holds the input patterns used by form checks and tests a whole string against one of them.
 */
package com.midalor.worker.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtility {

    /**
     * The pattern is compiled on every call, and matches() means the entire input must fit, not
     * just a part of it.
     */
    public static boolean match(String strInput, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strInput);
        return matcher.matches();
    }

    public static String getPhoneRegex() {
        // Eleven digits, and the first one must be 1.
        return "1\\d{10}";
    }

    public static String getCheckNoRegex() {
        return "[0-9]{6}";
    }

    public static String getServerRegex() {
        return "[a-zA-Z0-9]{4}";
    }

    public static String getPswRegex() {
        return "[a-zA-Z0-9]{6,15}";
    }

    public static String getCardNumberRegex() {
        return "[0-9]{16,19}";
    }

    public static String getIDNumberRegex() {
        // Seventeen digits followed by one digit or an X in either case.
        return "[0-9]{17}[0-9Xx]{1}";
    }
}
