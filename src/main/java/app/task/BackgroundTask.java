/*
 * Fixes AsyncTask's three type parameters to Object, so subclasses such as OpenFileTask cast their
 * own params and results; EXECUTOR is the same object as AsyncTask.SERIAL_EXECUTOR.
 */
package app.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A task that works in the background and reports on the main thread. Tasks started on EXECUTOR
 * run one after another.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {

    public static final Executor EXECUTOR = SERIAL_EXECUTOR;

    public BackgroundTask() {
    }

    /**
     * The name only labels the task for a reader; it changes nothing.
     */
    public BackgroundTask(String name) {
    }
}
