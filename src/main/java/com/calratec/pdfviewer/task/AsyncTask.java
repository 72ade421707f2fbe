package com.calratec.pdfviewer.task;

/**
 * The viewer's background task: work off the main thread, result delivered on the main thread.
 * Status, execute, executeOnExecutor, cancel and THREAD_POOL_EXECUTOR come from the platform's.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
