package com.calratec.pdfviewer.base;

/**
 * Three hit results: Nothing, Widget or Annotation.
 */
public enum Hit { Nothing, Widget, Annotation };
