/*
 * Checked exception with an empty message that carries a Template, which callers read back through
 * getTemplate.
 */
package com.calratec.pdfviewer.exception;

import com.calratec.signing.model.Template;

public class IncompletedRequiredFieldsException extends Exception {

    private Template template;

    public IncompletedRequiredFieldsException(Template _template) {
        super("");
        template = _template;
    }

    public Template getTemplate() {
        return template;
    }
}
