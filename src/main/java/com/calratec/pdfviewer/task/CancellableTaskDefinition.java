/*
 * Contract for background work that can be cancelled and cleaned up, and can report validity or
 * memory failure.
 */
package com.calratec.pdfviewer.task;

public interface CancellableTaskDefinition<Params,Result> {
    public boolean isTaskValid();
    public boolean isOutOfMemory();
    public Result doInBackground(Params... params);
    public void doCancel();
    public void doCleanup();
}
