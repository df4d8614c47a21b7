package daltavel;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /** The whole stream as a string in that charset, UTF-8 where none is named. */
    public static String readString(InputStream in, String charset) throws IOException {
        return new String(in.readAllBytes(), charset == null ? "UTF-8" : charset);
    }
}
