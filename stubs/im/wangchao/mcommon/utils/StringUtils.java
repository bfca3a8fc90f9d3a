/*
 * Replacement for the string helpers of the maker's mcommon library, which is not served here:
 * only the members this project calls.
 */
package im.wangchao.mcommon.utils;

public class StringUtils {

    /** Null and "" are empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
