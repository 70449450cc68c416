/*
 * Joins parts with a separator.
 */
package app.core;

public final class TextJoiner {
    public static String join(Iterable<?> parts, CharSequence separator, Object unused, int mask) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0) text.append(separator);
            text.append(part);
        }
        return text.toString();
    }
}
