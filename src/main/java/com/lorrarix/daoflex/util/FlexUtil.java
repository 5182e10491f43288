package com.lorrarix.daoflex.util;

/**
 * Name checks for the generated Java and ActionScript code.
 */
public class FlexUtil {

    /**
     * A letter, '_' or '$', then letters, digits, '_' or '$'.
     */
    public static boolean isIdentifier(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            boolean valid = Character.isLetter(ch) || ch == '_' || ch == '$' || (i > 0 && Character.isDigit(ch));
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateMethodName(String name) {
        return isIdentifier(name);
    }
}
