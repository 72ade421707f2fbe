/*
 * Runs every submitted task on a newly started thread, with no pooling or queueing.
 */
package com.calratec.pdfviewer.task;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
