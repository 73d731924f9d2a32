/*
 * A TextView that shortens its text to fit its maxLines, ending it with "...", and keeps the full
 * text so it can be shown again after a resize. A text change runs isEllipsisNecessary and then
 * truncateText, which measures the text against width times maxLines and sets the cut text. A
 * later size change sets the stored full text, which runs onTextChanged and cuts it again for the
 * new width. The atomic flag stops truncateText's own setText from starting a second cut or
 * overwriting the stored text.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

public class EllipsisTextView extends TextView {
    /**
     * Set while truncateText runs, so the onTextChanged that its own setText triggers neither cuts
     * again nor stores the shortened text as originalText.
     */
    private final AtomicBoolean truncateTextLock = new AtomicBoolean();

    private int maxLines;
    private CharSequence originalText;

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        // Falls back to -1 when the attribute is absent, and isEllipsisNecessary treats that as no
        // limit.
        this.maxLines = array.getInt(0, -1);
        array.recycle();
        this.originalText = getText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (isEllipsisNecessary()) {
            truncateText(text);
        } else if (this.truncateTextLock != null && !this.truncateTextLock.get()) {
            // Text that needs no cut is kept too, so a resize restores it rather than an older text.
            this.originalText = text;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies only to a resize after the first layout: setting the full text runs
        // onTextChanged, which cuts it again for the new size.
        if (oldw > 0 && oldh > 0) {
            restoreEllipsizedText();
        } else if (isEllipsisNecessary()) {
            truncateText(getText());
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    // Ellipsizing is done by truncateText instead.
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        return;
    }

    private void restoreEllipsizedText() {
        setText(this.originalText);
    }

    private boolean isEllipsisNecessary() {
        // Uses the current layout's line count, so a maxLines of zero or less never cuts.
        return this.maxLines > 0 && getLineCount() > this.maxLines;
    }

    private void truncateText(final CharSequence text) {

        if (this.truncateTextLock == null || !this.truncateTextLock.compareAndSet(false, true)) {
            return;
        }

        try {
            String newText = text.toString();

            // Treats all lines as one run, e.g. a width of 300 px and 2 lines gives 600 px; the
            // break positions of words across lines are not measured.
            final int maxWidth = getWidth() * maxLines;
            Paint textPaint = getPaint();
            int maxLength = textPaint.breakText(newText, true, maxWidth, null);

            if (maxLength < newText.length()) {
                int textWidth = (int) textPaint.measureText("...");
                // If "..." alone is as wide as the budget, the whole text becomes just "...".
                if (maxWidth <= textWidth) {
                    newText = "...";
                } else {
                    // Measures again with room left for "...", so the cut text plus "..." still
                    // fits the budget.
                    maxLength = textPaint.breakText(newText, true, maxWidth - textWidth, null);
                    newText = newText.substring(0, maxLength) + "...";
                }
                // The full text, which a resize restores.
                this.originalText = text;
                setText(newText);
            }
        } finally {
            this.truncateTextLock.set(false);
        }
    }
}
