/*
 * Turns a Function1 into a view click listener that calls it with the clicked view; both mode
 * branches make the same call, so mode does not change the behaviour.
 */
package app.editor;

import android.view.View;

import kotlin.jvm.functions.Function1;

/** Passes a click on to [listener] with the clicked view. */
public final class ClickDelegate implements View.OnClickListener {
  public final int mode;
  public final Function1 listener;

  public ClickDelegate(Function1 listener, int mode) {
    this.mode = mode;
    this.listener = listener;
  }

  @Override
  public final void onClick(View p0) {
    switch (mode) {
      case 0:
        {
          listener.invoke(p0);
          return;
        }
      default:
        {
          listener.invoke(p0);
          return;
        }
    }
  }
}
