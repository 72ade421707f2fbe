// Stands in for the native PDF engine's Java binding; the work is handed on to Apache PDFBox 3.0.8.
package com.calratec.pdfviewer.core;

/** An alert raised by document JavaScript. PDFBox runs no JavaScript, so none is ever raised. */
public class PDFAlert {
    public enum IconType {}
    public enum ButtonGroupType { Ok, OkCancel, YesNo, YesNoCancel }
    public enum ButtonPressed { None, Ok, Cancel, No, Yes }

    public String title;
    public String message;
    public IconType iconType;
    public ButtonGroupType buttonGroupType;
    public ButtonPressed buttonPressed;
}
