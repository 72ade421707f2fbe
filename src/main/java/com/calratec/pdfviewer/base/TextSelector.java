package com.calratec.pdfviewer.base;

import android.graphics.RectF;

import com.calratec.pdfviewer.core.TextWord;

/**
 * Walks the words inside a selection box, line by line, in page units. Lines between the box's top
 * and bottom are taken whole, except that the first starts at the box's left and the last ends at
 * its right. Nothing is selected while the text or the box is missing.
 */
public class TextSelector {
    private final TextWord[][] mText;
    private final RectF mSelectBox;

    public TextSelector(TextWord[][] text, RectF selectBox) {
        mText = text;
        mSelectBox = selectBox;
    }

    public void select(TextProcessor tp) {
        if (mText == null || mSelectBox == null)
            return;
        int first = -1, last = -1;
        for (int i = 0; i < mText.length; i++) {
            RectF line = lineBox(mText[i]);
            if (line != null && line.bottom > mSelectBox.top && line.top < mSelectBox.bottom) {
                if (first < 0) first = i;
                last = i;
            }
        }
        if (first < 0)
            return;
        // On a single line the box may have been dragged from right to left.
        float left = first == last ? Math.min(mSelectBox.left, mSelectBox.right) : mSelectBox.left;
        float right = first == last ? Math.max(mSelectBox.left, mSelectBox.right) : mSelectBox.right;
        for (int i = first; i <= last; i++) {
            if (lineBox(mText[i]) == null)
                continue;
            tp.onStartLine();
            for (TextWord word : mText[i]) {
                if ((i > first || word.right > left) && (i < last || word.left < right))
                    tp.onWord(word);
            }
            tp.onEndLine();
        }
    }

    private static RectF lineBox(TextWord[] line) {
        if (line == null || line.length == 0)
            return null;
        RectF box = new RectF(line[0]);
        for (TextWord word : line)
            box.union(word);
        return box;
    }
}
