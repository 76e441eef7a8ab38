package app.editor;

import android.view.View;

/** Runs a symbol's action and gives the focus back to the editor. */
public final class ActionClickListener implements View.OnClickListener {
  public final Runnable action;
  public final SymbolBar owner;

  public ActionClickListener(Runnable action, SymbolBar owner) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    action.run();
    owner.editor.requestFocus();
  }

}
