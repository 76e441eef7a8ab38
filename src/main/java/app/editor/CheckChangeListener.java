package app.editor;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final g.b_2 callback;
   public CheckChangeListener(g.b_2 callback) { this.callback = callback; }
   /**
    * Passes only the new checked state, boxed as a Boolean, to the callback.
    */
   @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) { callback.a(isChecked); }
}
