/*
 * Writes SDK diagnostics to logcat and, through one background thread per message, to a log file.
 * The info, debug, warn and error methods and debugJson do nothing unless TeltaTix.DEBUG_MODE is
 * set, and debugJson also needs SHOW_JSON. Each message goes to LogFileWriter, which checks
 * storage permissions before appending a timestamped line through FileLogger. The trace, print and
 * dump methods are no-ops, so calls to them produce no output.
 */
package com.teltatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltatix.sdk.IntegrationChecker;
import com.teltatix.sdk.TeltaTix;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {
    /**
     * debugTag and logFileName are built from logTag when the class initialises, so reassigning
     * logTag later leaves both unchanged.
     */
    public static String logTag = "TeltaTix";
    public static String debugTag = (logTag + "/DEBUG");
    public static String logFileName = (logTag + ".txt");
    public static int jsonIndent = 4;

    // Appends a timestamped message to the log file when the storage permissions are in place.
    private static class LogFileWriter extends Thread {
        public Context context;
        public String message;

        public LogFileWriter(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        public void run() {
            try {
                // pInfo is fetched with GET_PERMISSIONS and handed to checkStoragePermissions.
                // Without storage permission the message is skipped silently. If the package
                // lookup fails, only the exception is logged.
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (new IntegrationChecker(this.context).checkStoragePermissions(pInfo)) {
                    this.message = DateFormatter.formatDate("yyyy-MM-dd HH:mm:ss.S", System.currentTimeMillis()) + ": " + this.message;
                    FileLogger.writeLine(Logger.logFileName, this.message);
                }
            } catch (PackageManager.NameNotFoundException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    // Copies every byte to the wrapped stream, standard output and the log file.
    public static class LogTeeStream extends OutputStream {
        private OutputStream wrapped;

        public LogTeeStream(OutputStream wrap) {
            this.wrapped = wrap;
        }

        public void close() throws IOException {
            if (this.wrapped != null) {
                this.wrapped.close();
            }
        }

        public void flush() throws IOException {
            if (this.wrapped != null) {
                this.wrapped.flush();
            }
        }

        /**
         * Each byte goes to three sinks in order. Because the int is cast to char, a multi-byte
         * character reaches the file as separate chars.
         */
        public void write(int oneByte) throws IOException {
            this.wrapped.write(oneByte);
            System.out.write(oneByte);
            FileLogger.writeChar(Logger.logFileName, (char) oneByte);
        }
    }

    public static int info(Context context, String msg) {
        if (!TeltaTix.DEBUG_MODE) {
            // Returns 0 when debugging is off; otherwise it returns the result of the
            // android.util.Log call.
            return 0;
        }
        writeToLogFile(context, msg);
        return Log.i(debugTag, msg);
    }

    public static int debug(Context context, String msg) {
        if (!TeltaTix.DEBUG_MODE) {
            return 0;
        }
        writeToLogFile(context, msg);
        return Log.d(debugTag, msg);
    }

    public static int warn(Context context, String msg) {
        if (!TeltaTix.DEBUG_MODE) {
            return 0;
        }
        writeToLogFile(context, msg);
        return Log.w(debugTag, msg);
    }

    public static int error(Context context, String msg) {
        if (!TeltaTix.DEBUG_MODE) {
            return 0;
        }
        writeToLogFile(context, msg);
        return Log.e(debugTag, msg);
    }

    public static void debugJson(Context context, String jsonContent) {
        if (TeltaTix.DEBUG_MODE && TeltaTix.SHOW_JSON) {
            printJsonContent(debugTag, jsonContent);
            writeToLogFile(context, jsonContent);
        }
    }

    /**
     * Each message starts a new thread, so lines land in the file in thread-scheduling order, not
     * necessarily in call order.
     */
    private static void writeToLogFile(Context context, String message) {
        new LogFileWriter(context, message).start();
    }

    private static void printJsonContent(String tag, String payload) {
        if (TextUtils.isEmpty(payload)) {
            Log.d(tag, "Empty/Null json content");
            return;
        }
        try {
            // Only payloads starting with { or [ are pretty-printed, indented by jsonIndent
            // spaces. Anything else prints nothing, and invalid JSON prints the parser message
            // followed by the raw text.
            if (payload.startsWith("{")) {
                Log.d(tag, new JSONObject(payload).toString(jsonIndent));
            } else if (payload.startsWith("[")) {
                Log.d(tag, new JSONArray(payload).toString(jsonIndent));
            }
        } catch (JSONException e) {
            Log.d(tag, e.getMessage() + "\n" + payload);
        }
    }

    public static int traceObject(Object o, String where) {
        return 0;
    }

    public static int traceStrings(String justTag, String message) {
        return 0;
    }

    public static int traceClass(Class<?> c, String where) {
        return 0;
    }

    public static void printObject(Object o, String type) {
    }

    public static int dumpObject(Object o, String type) {
        return 0;
    }
}
