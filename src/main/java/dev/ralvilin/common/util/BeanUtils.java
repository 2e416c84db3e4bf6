package dev.ralvilin.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks for any value. Null, an empty CharSequence, an empty Collection and an
 * empty Map are empty. Any other non-null value, including a number 0 or Boolean false, is not.
 */
public class BeanUtils {

    public static boolean isEmpty(Object object) {
        if (object == null)
            return true;

        // Whitespace counts as content: " " has length 1, so it is not empty.
        if (object instanceof CharSequence)
            return ((CharSequence) object).length() == 0;

        if (object instanceof Collection)
            return ((Collection<?>) object).isEmpty();

        if (object instanceof Map)
            return ((Map<?, ?>) object).isEmpty();

        // Arrays are not inspected, so an empty array is not empty here.
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
