/*
 * Turns a view click into one of three effects picked by kind: hiding a LinearLayout target, or
 * finishing a PreviewActivity or ViewerActivity target. The target is cast to match kind, so the
 * two must be paired correctly at construction. The clicked view gets only a null check.
 */
package app.editor;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.PreviewActivity;
import ir.cymevia.app.ViewerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Click actions chosen by [kind]: hide a layout, or close the preview or the viewer. */
public final class EditorAction implements Function1 {
  public final int kind;
  public final KeyEvent.Callback target;

  public EditorAction(KeyEvent.Callback target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object invoke(Object p0) {
    switch (kind) {
      case 0:
        {
          LinearLayout layout = (LinearLayout) target;
          View view = (View) p0;
          view.getClass();
          layout.setVisibility(View.GONE);
          return Unit.INSTANCE;
        }
      case 1:
        {
          PreviewActivity activity = (PreviewActivity) target;
          View val = (View) p0;
          val.getClass();
          activity.finish();
          return Unit.INSTANCE;
        }
      // Any kind other than 0 or 1 treats the target as a ViewerActivity, and a mismatched target
      // fails the cast.
      default:
        {
          ViewerActivity activity = (ViewerActivity) target;
          View val = (View) p0;
          val.getClass();
          activity.finish();
          return Unit.INSTANCE;
        }
    }
  }

}
