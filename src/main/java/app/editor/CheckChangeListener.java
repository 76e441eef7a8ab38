/*
 * Forwards each checked-state change of a compound button to a Kotlin function as a boxed Boolean.
 */
package app.editor;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final Function1 callback;
   public CheckChangeListener(Function1 callback) { this.callback = callback; }
   @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) { callback.invoke(isChecked); }
}
