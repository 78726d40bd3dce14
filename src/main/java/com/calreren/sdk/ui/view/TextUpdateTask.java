/*
 * Runnable that refreshes a StyledTextView from a TextBox. It uses spanned markup text when the
 * box supports markup, and transformed plain text otherwise.
 */
package com.calreren.sdk.ui.view;

import com.calreren.sdk.box.TextBox;
import com.calreren.sdk.parsers.ParseContext;

final class TextUpdateTask implements Runnable {
    final StyledTextView target;
    final TextBox box;

    @Override
    public final void run() {
        // Every call passes ParseContext.EMPTY, so no caller context affects the choice or the
        // text.
        if (box.isMarkupSupported(ParseContext.EMPTY)) {
            target.setText(box.getSpannedText(ParseContext.EMPTY));
        } else {
            target.setText(box.getTransformedText(ParseContext.EMPTY));
        }
        // Forces a redraw after the text changes.
        target.invalidate();
    }

    TextUpdateTask(StyledTextView target, TextBox box) {
        super();
        this.target = target;
        this.box = box;
    }
}
