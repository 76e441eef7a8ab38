/*
 * Pinch-zooms the editor font, keeping the size between 9 and 34 sp and saving it as font_size.
 */
package app.editor;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ScaleGestureDetector;

import ir.cymevia.app.EditorActivity;

public final class FontScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CodeEditor editor;

    public FontScaleListener(CodeEditor ed) {
        this.editor = ed;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        detector.getClass();
        CodeEditor ed = editor;
        DisplayMetrics metrics = ed.getResources().getDisplayMetrics();
        // The current size in sp is the pixel size divided by scaledDensity, times this step's
        // scale factor; for example 14 sp at factor 1.1 gives 15.4 sp.
        float sp = (ed.getTextSize() / metrics.scaledDensity) * detector.getScaleFactor();
        if (sp < 9.0f) {
            sp = 9.0f;
        } else if (sp > 34.0f) {
            sp = 34.0f;
        }
        ed.setTextSize(2, sp);
        ed.updateGutter();
        EditorListener listener = ed.getListener();
        if (listener != null) {
            SharedPreferences prefs = ((EditorActivity) listener).getSharedPreferences("salam", 0);
            prefs.edit().putFloat("font_size", sp).apply();
        }
        // Returning true tells the detector the step was used, so the next factor is measured from
        // this size.
        return true;
    }
}
