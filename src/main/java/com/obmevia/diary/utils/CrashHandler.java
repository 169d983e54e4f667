/*
 * Installed once through init, it keeps the application context and the previous default handler.
 * On a crash it first writes the report, catching any failure so the chain continues. It then
 * delegates to the previous handler or kills the process itself. Without a context from init no
 * report is written, but delegation still happens.
 */
package com.obmevia.diary.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide handler for uncaught exceptions. It writes the stack trace, with the time and
 * device, to a file under the app's files dir ("crash/crash-&lt;time&gt;.txt") and then hands the
 * exception on to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so getInstance never returns null and all callers share one previous
     * handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so the handler does not hold on to an activity; a context
        // without an application context is kept as given.
        this.context = context == null ? null : (context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            // Installing twice must not chain this handler to itself.
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure here is only logged, so the exception still reaches the previous handler or
        // the kill below.
        try {
            writeReport(thread, ex);
        } catch (Throwable writeError) {
            Log.e(TAG, "could not write crash report", writeError);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process ends itself rather than staying alive after an
            // uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private void writeReport(Thread thread, Throwable ex) throws Exception {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "crash");
        // If the folder is missing and cannot be created, no report is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        // Milliseconds in the name keep two crashes within the same second in separate files; the
        // US locale keeps the digits ASCII.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
        File file = new File(dir, "crash-" + stamp + ".txt");

        // The trace is rendered in memory first, so the file gets a short header followed by the
        // whole trace.
        StringWriter trace = new StringWriter();
        PrintWriter tracePrinter = new PrintWriter(trace);
        ex.printStackTrace(tracePrinter);
        tracePrinter.flush();

        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "\n");
            out.write("thread: " + (thread == null ? "" : thread.getName()) + "\n");
            out.write("device: " + Build.MANUFACTURER + " " + Build.MODEL
                    + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n\n");
            out.write(trace.toString());
        } finally {
            // Closed in finally, so the file handle is released even if a write throws.
            out.close();
        }
        // Also logs the exception with the report's path.
        Log.e(TAG, "crash written to " + file.getAbsolutePath(), ex);
    }
}
