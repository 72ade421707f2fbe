package com.calratec.pdfviewer.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a CancellableTaskDefinition on the PDF core's executor, hands its result to onPostExecute
 * on the main thread and then cleans the definition up.
 */
public class CancellableAsyncTask<Params, Result> {
    /**
     * One background thread for all work on the PDF core, so core calls run one at a time and in
     * order.
     */
    public static final Executor MUPDF_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "pdf-core");
        thread.setDaemon(true);
        return thread;
    });

    private final AsyncTask<Params, Void, Result> asyncTask;

    public CancellableAsyncTask(final CancellableTaskDefinition<Params, Result> task) {
        asyncTask = new AsyncTask<Params, Void, Result>() {
            @Override
            protected Result doInBackground(Params... params) {
                return task.doInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                CancellableAsyncTask.this.onPreExecute();
            }

            @Override
            protected void onPostExecute(Result result) {
                CancellableAsyncTask.this.onPostExecute(result);
                task.doCleanup();
            }
        };
    }

    @SafeVarargs
    public final void execute(Params... params) {
        asyncTask.executeOnExecutor(MUPDF_EXECUTOR, params);
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }
}
