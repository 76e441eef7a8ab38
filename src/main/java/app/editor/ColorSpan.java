/*
 * Foreground colour span type that only hands its colour to ForegroundColorSpan.
 */
package app.editor;

import android.text.style.ForegroundColorSpan;

public final class ColorSpan extends ForegroundColorSpan {
    public ColorSpan(int color) {
        super(color);
    }
}
