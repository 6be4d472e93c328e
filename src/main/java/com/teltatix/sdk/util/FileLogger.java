/*
 * Appends text to a named file under the external storage root, opening and closing the file on
 * every call. Both methods are static synchronized, so writes from different threads in this
 * process do not interleave. Exceptions are traced and swallowed, so callers never see a failure.
 */
package com.teltatix.sdk.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helper class for appending logs to files on external storage
 */
public class FileLogger {

    public static synchronized void writeLine(String fileName, String log) {

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, fileName);

        FileWriter fWriter = null;
        BufferedWriter bWriter = null;

        try {
            // Opening with true means append mode, which keeps earlier lines and creates the file
            // if it is missing.
            fWriter = new FileWriter(file, true);
            bWriter = new BufferedWriter(fWriter);

            bWriter.append(log);
            bWriter.newLine();
            bWriter.flush();
        }
        catch (Exception ex) {
            // Catching Exception covers I/O errors and any runtime failure, so a logging call
            // never throws.
            Logger.traceClass(FileLogger.class, "Exception: " + ex.getMessage());
        }
        finally {

            try {
                if (bWriter != null) {
                    // Closing the BufferedWriter also closes the FileWriter, so the second close
                    // that follows has no effect.
                    bWriter.close();
                }

                if (fWriter != null) {
                    fWriter.close();
                }
            }
            catch (IOException ex) {
                // ignore
            }
        }
    }

    public static synchronized void writeChar(String fileName, Character ch) {

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, fileName);

        FileWriter fWriter = null;
        BufferedWriter bWriter = null;

        try {
            fWriter = new FileWriter(file, true);
            bWriter = new BufferedWriter(fWriter);

            // No newline is written, so successive characters accumulate on one line. A null
            // Character fails unboxing and lands in the catch block.
            bWriter.write(ch);
            bWriter.flush();
        }
        catch (Exception ex) {
            Logger.traceClass(FileLogger.class, "Exception: " + ex.getMessage());
        }
        finally {

            try {
                if (bWriter != null) {
                    bWriter.close();
                }

                if (fWriter != null) {
                    fWriter.close();
                }
            }
            catch (IOException ex) {
                // ignore
            }
        }
    }
}
