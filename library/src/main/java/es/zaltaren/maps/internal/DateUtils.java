/*
 * Converts between Date and the text of PATTERN in both directions, with null passed straight
 * through. Both methods use the same pattern and locale, so parse reads back what format wrote,
 * down to the millisecond.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the dates stored with a saved map point, as ISO 8601 text with the offset,
 * for example "2024-05-17T09:30:00.000+0200".
 */
public final class DateUtils {

    public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private DateUtils() {
    }

    /**
     * Null for a null date.
     */
    @Nullable
    public static String format(@Nullable Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat keeps internal state.
        // Locale.US keeps the digits ASCII, and the default time zone supplies the offset, e.g.
        // +0200.
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    /**
     * Null for null or text that is not in the format of format.
     */
    @Nullable
    public static Date parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
