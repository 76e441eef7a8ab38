package app.editor;

import android.view.View;

import actions.Action;

/** Runs a symbol's action and gives the focus back to the editor. */
public final class ActionClickListener implements View.OnClickListener {
  public final Action action;
  public final SymbolBar owner;

  public ActionClickListener(Action action, SymbolBar owner) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    action.run();
    owner.editor.requestFocus();
  }

}
