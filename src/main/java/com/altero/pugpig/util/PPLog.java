/*
 * Logs formatted messages to the system log in development mode and to a file in app-private
 * storage. Log formats on the caller's thread and queues the text; one background thread takes
 * messages in order and appends them with a UTC timestamp. The file opens lazily on the first
 * write and is rotated to a ".1" copy if it is over 512K at that moment. LogString closes the file
 * and returns both copies, and the next write reopens it.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PPConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PPLog {

    private final String logName;
    private FileOutputStream logFileStream;
    private static final byte[]spaceBytes = { ' ' };
    private static final byte[]newLineBytes = { '\n' };
    private boolean initialised;
    /**
     * Shared timestamp format, switched to UTC each time the log file is opened and used only
     * inside the synchronized writeToFile.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static PPLog sharedInstance = null;
    /**
     * Unbounded hand-off from callers to the writer thread, so logging does not wait on file I/O.
     */
    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    private PPLog(@NonNull String fileName){

        logFileStream=null;
        initialised=false;

        if (fileName.isEmpty()) {
            throw new IllegalArgumentException("Log file name cannot be empty");
        } else {
            this.logName = fileName;
        }

        // Single consumer thread, started per instance and looping for the life of the process. It
        // writes messages in arrival order and flushes only once the queue drains, so a burst of
        // messages shares one flush.
        new Thread(new Runnable () {
            @Override
            public void run() {

                while(true) {

                    try {
                        String message = messages.take();
                        writeToFile(message);

                        try {
                            if (messages.isEmpty()) {
                                logFileStream.flush();
                            }
                        } catch (Exception e) {

                            // Ignored
                        }

                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
            }
        }).start();
    }

    /**
     * Lazily creates the one instance; it is synchronized so that concurrent first calls don't
     * start two writer threads on the same file.
     */
    private static synchronized PPLog sharedManager()  {

        if (sharedInstance == null) {
            sharedInstance = new PPLog("KGLogAnalytics.log");
        }

        return sharedInstance;
    }

    /**
     * Replaces the non-number arguments in the caller's array with their strings before
     * formatting, so the array passed in is modified.
     */
    private void log(String fmt, Object... objects) {

        for (int i=0; i<objects.length; ++i) {

            // Keep numbers as they are, convert everything else to strings and nulls to "(null)".
            if (!(objects[i] instanceof Number)) {
                objects[i] = (objects[i] == null ? "(null)" : objects[i].toString());
            }
        }

        String message = String.format(fmt, objects);

        // Write to the system log
        if (PPConfig.isDevelopmentMode()) {

            Log.w("PugpigProducts", message);
        }

        messages.offer(message);
    }

    /**
     * Synchronized with logString so the stream can't be closed or swapped in the middle of a
     * write. The first write after start-up, or after logString, opens the file, rotating it first
     * if it is over 512K.
     */
    final synchronized void writeToFile(String message) {

        if (!initialised) {
            initialised = true;
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String status;

            File logFile = new File(Application.context().getFilesDir(), logName);
            if (logFile.exists()) {

                status = "(" + Long.toString(logFile.length()) + " bytes)";

                if (logFile.length() > 512 * 1024) {   // 512K size limit
                    // Move to .1
                    File rotatedFile = new File(Application.context().getFilesDir(), logName + ".1");
                    if (rotatedFile.exists()) {
                        rotatedFile.delete();
                    }
                    logFile.renameTo(rotatedFile);
                    status += " (rotated)";
                }

                try {
                    logFileStream = Application.context().openFileOutput(logName, Context.MODE_APPEND);

                } catch (FileNotFoundException e) {

                    // Ignored
                }

            } else {

                status = "(created)";

                try {
                    logFileStream = Application.context().openFileOutput(logName, Context.MODE_PRIVATE);

                } catch (FileNotFoundException e) {

                    // Ignored
                }
            }

            // The recursive call sees initialised already set to true, so it writes the header
            // line once and returns; the outer call then writes the message after it.
            writeToFile("=== Log started " + status);
        }

        // If opening failed, the stream is null and messages are dropped until logString resets
        // the state and a later write retries.
        if (logFileStream != null) {

            try {
                logFileStream.write(dateFormat.format(new Date()).getBytes());
                logFileStream.write(spaceBytes);
                logFileStream.write(message.getBytes());
                logFileStream.write(newLineBytes);

            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * Closing and clearing the stream makes the next write reopen the file and check rotation
     * again. Returns the rotated file's text followed by the current file's text, oldest first; a
     * missing file contributes nothing.
     */
    private synchronized String logString() {

        if (logFileStream != null) {
            try {
                logFileStream.close();
            } catch (IOException e) {}
        }

        logFileStream = null;
        initialised = false;

        StringBuilder logContents = new StringBuilder();
        appendFileContents(logName + ".1", logContents);
        appendFileContents(logName, logContents);

        return logContents.toString();
    }

    private void appendFileContents(String fileName, StringBuilder fileContent) {

        try {
            InputStreamReader reader = new InputStreamReader(Application.context().openFileInput(fileName));
            // Reads in 16K-character chunks using the platform default charset, the same charset
            // getBytes used when writing.
            char[] buffer = new char[16384];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                fileContent.append(buffer, 0, length);
            }

            reader.close();

        } catch (FileNotFoundException e) {

            // Ignore - no file

        } catch (IOException e) {

            // Ignore
        }
    }

    public static void Log(String fmt, Object... objects) {
        sharedManager().log(fmt, objects);
    }

    public static String LogString() {
        return sharedManager().logString();
    }
}
