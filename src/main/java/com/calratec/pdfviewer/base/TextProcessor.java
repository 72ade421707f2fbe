/*
 * Callbacks for walking text as lines of TextWord objects, with a hook before and after each line.
 */
package com.calratec.pdfviewer.base;

import com.calratec.pdfviewer.core.TextWord;

public interface TextProcessor {
	void onStartLine();
	void onWord(TextWord word);
	void onEndLine();
}
