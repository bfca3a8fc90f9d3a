package im.wangchao.weexmodule.util;

public class CommonUtils {

    /**
     * Throws exception when object is null.
     */
    public static void throwIfNull(Object object, RuntimeException exception) {
        // The caller builds the exception even when object is not null; it is thrown only on null.
        if (object == null) {
            throw exception;
        }
    }
}
