package jp.co.obtator.vieshair.util;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * A null string counts as empty.
     */
    public static boolean isEmpty(String text) {
        // Whitespace counts as text: " " is not empty.
        return text == null || text.length() == 0;
    }
}
