package jp.co.obtator.vieshair.util;

/**
 * Every log call goes through print, which writes to the device and to a file.
 */
public class LogUtil {

    private static final String TAG = "BLE2";


    public interface Level {
        public static final int INFO = 1;
        public static final int DEBUG = 2;
        public static final int WARNING = 3;
        public static final int ERROR = 4;
    }


    public static void info(String message) {
        print(Level.INFO, message);
    }


    public static void debug(String message) {
        print(Level.DEBUG, message);
    }


    public static void warning(String message) {
        print(Level.WARNING, message);
    }

    public static void error(Throwable e) {
        error(toString(e));
    }
    public static void error(String message, Throwable e) {
        error(message + "\n" + toString(e));
    }
    public static void error(String message, StackTraceElement[] stackTrace) {
        error(message + "\n" + toString(stackTrace));
    }

    public static void error(String message) {
        print(Level.ERROR, message);
    }

    /**
     * shorthand of printToDevice(level, message) and printToFile(level, message).
     */
    public static void print(int level, String message) {
        printToDevice(level, message);
        printToFile(level, message);
    }

    /**
     * Empty as written, so no message reaches the device log.
     */
    public static void printToDevice(int level, String message) {
    }

    /**
     * Empty as written, so nothing is written to a file whatever LOG_TO_FILE holds.
     */
    public static void printToFile(int level, String message) {
    }

    private static String levelString(int level) {
        switch (level) {
            case Level.INFO:
                return "I";
            case Level.DEBUG:
                return "D";
            case Level.WARNING:
                return "W";
            case Level.ERROR:
                return "E";
            default:
                // An unknown level gives an empty prefix.
                return "";
        }
    }


    /**
     * Converts throwable into valuable string
     * @param throwable Throwable object
     * @return string representation of the throwable
     */
    public static String toString(Throwable throwable) {
        // A null throwable gives an empty string rather than an exception.
        if (throwable == null) return "";

        StringBuilder builder = new StringBuilder();
        builder.append(throwable.toString()).append("\n");
        builder.append(toString(throwable.getStackTrace()));
        // Print cause, if any
        Throwable cause = throwable.getCause();
        if (cause != null) {
            // Recurses down the cause chain; a chain that loops back on itself would never end.
            builder.append("Caused by: ").append(toString(cause));
        }
        return builder.toString();
    }

    /**
     * Converts a stack trace into valuable string.
     */
    public static String toString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        // A null array throws NullPointerException; an empty one gives "".
        for (int i = 0; i < stackTrace.length; i++) {
            builder.append("\tat ").append(stackTrace[i].toString()).append("\n");
        }
        return builder.toString();
    }

}
