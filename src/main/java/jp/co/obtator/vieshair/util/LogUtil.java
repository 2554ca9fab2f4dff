/*
 * Static logging helper in which each level method and each error overload ends in print. print
 * writes the message to the Android log under one tag and, when Constants.LOG_TO_FILE is true,
 * appends it to a file in app storage. The error overloads first turn a Throwable or a stack trace
 * into text, following the cause chain.
 */
package jp.co.obtator.vieshair.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jp.co.obtator.vieshair.BleApplication;

public class LogUtil {

    private static final String TAG = "BLE2";


    /**
     * Priorities passed to print. Any other number is logged with Log.v and written to the file
     * with an empty level letter.
     */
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

    /**
     * A null throwable is logged as an empty message, because toString(Throwable) returns "" for
     * null.
     */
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
     * Writes to the device log at the matching priority.
     */
    public static void printToDevice(int level, String message) {
        switch (level) {
            case Level.INFO:
                Log.i(TAG, message);
                break;
            case Level.DEBUG:
                Log.d(TAG, message);
                break;
            case Level.WARNING:
                Log.w(TAG, message);
                break;
            case Level.ERROR:
                Log.e(TAG, message);
                break;
            default:
                Log.v(TAG, message);
                break;
        }
    }

    /**
     * Appends the line to Constants.LOG_FILE_NAME in the app's files, when LOG_TO_FILE is set.
     */
    public static void printToFile(int level, String message) {
        if (!Constants.LOG_TO_FILE) {
            return;
        }
        File file = new File(BleApplication.getContext().getFilesDir(), Constants.LOG_FILE_NAME);
        // The file is opened in append mode for every line and closed by try-with-resources. A
        // line looks like "W/BLE2: message".
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(levelString(level) + "/" + TAG + ": " + message + "\n");
        } catch (IOException e) {
            // Write failures go only to the device log and are not rethrown, so logging never
            // passes an IOException to the caller.
            Log.e(TAG, "Cannot write the log file", e);
        }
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
                // Unknown levels get no letter, so the file line starts with "/BLE2: ".
                return "";
        }
    }


    /**
     * Converts throwable into valuable string
     * @param throwable Throwable object
     * @return string representation of the throwable
     */
    public static String toString(Throwable throwable) {
        if (throwable == null) return "";

        StringBuilder builder = new StringBuilder();
        builder.append(throwable.toString()).append("\n");
        // Causes are added recursively, each prefixed with "Caused by: " and followed by its own
        // frames, so a wrapped exception prints its whole chain.
        builder.append(toString(throwable.getStackTrace()));
        // Print cause, if any
        Throwable cause = throwable.getCause();
        if (cause != null) {
            builder.append("Caused by: ").append(toString(cause));
        }
        return builder.toString();
    }

    /**
     * Converts a stack trace into valuable string.
     */
    public static String toString(StackTraceElement[] stackTrace) {
        StringBuilder builder = new StringBuilder();
        // A null array throws NullPointerException here because its length is read, and an empty
        // array yields an empty string.
        for (int i = 0; i < stackTrace.length; i++) {
            builder.append("\tat ").append(stackTrace[i].toString()).append("\n");
        }
        return builder.toString();
    }

}
