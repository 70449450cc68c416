/*
 * Number parsing that gives null instead of throwing on text that is not a number.
 */
package app.core;

public final class Parsers {
    public static Integer parseInt(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLong(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }
}
