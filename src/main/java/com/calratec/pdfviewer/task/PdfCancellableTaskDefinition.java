/*
 * Ties a background task to one PDFCore cookie created at construction, and routes cancel, cleanup
 * and validity checks through that cookie. Subclasses implement the cookie-taking doInBackground.
 * The final varargs version calls it only while the cookie exists and is still valid, and returns
 * null otherwise.
 */
package com.calratec.pdfviewer.task;

import com.calratec.pdfviewer.core.PDFCore;

public abstract class  PdfCancellableTaskDefinition<Params,Result> implements CancellableTaskDefinition<Params, Result> {

    private PDFCore.Cookie cookie;

    public PdfCancellableTaskDefinition(PDFCore core) {
        try {
            cookie = core.new Cookie();
        } catch (OutOfMemoryError e) {
            cookie = null;
        }
    }

    @Override
    public void doCancel() {
        if (cookie == null) return;
        cookie.abort();
    }

    @Override
    public void doCleanup() {
        if (cookie == null) return;
        cookie.destroy();
        cookie = null;
    }

    @Override
    public final Result doInBackground(Params... params) {
        if (cookie == null || !cookie.isValid()) return null;
        return doInBackground(cookie, params);
    }

    @Override
    public boolean isTaskValid() {
        return cookie != null && cookie.isValid();
    }

    @Override
    public boolean isOutOfMemory() {
        return cookie == null;
    }

    public abstract Result doInBackground(PDFCore.Cookie cookie, Params... params);

}
