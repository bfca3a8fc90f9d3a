/*
 * Replacement for the file helpers of the maker's mcommon library, which is not served here:
 * only the members this project calls.
 */
package im.wangchao.mcommon.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /** The whole file at path as UTF-8 text. */
    public static String readUtf8(String path) throws IOException {
        return new String(readBytes(new File(path)), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
