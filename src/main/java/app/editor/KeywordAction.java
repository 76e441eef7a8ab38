/*
 * Each mode maps one symbol-bar button to a single call on the owner SymbolBar's CodeEditor;
 * SymbolBar.setLang chooses which mode each button gets.
 */
package app.editor;

/** Symbol-bar actions that need no text of their own: indenting, comments, undo and fixed inserts. */
public final class KeywordAction implements Runnable {
  public final int mode;
  public final SymbolBar owner;

  public KeywordAction(SymbolBar owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // Mode 0 calls indentSelection(false) and mode 4 calls indentSelection(true); setLang
        // binds 0 to ⇥ and 4 to ⇤.
        owner.editor.indentSelection(false);
        break;
      case 1:
        {
          CodeEditor editor = owner.editor;
          // Modes 1, 5 and 6 pass 0 as replaceSelection's first argument, while the bracket pairs
          // in modes 7 and 8 pass 1.
          editor.replaceSelection(0, "// ");
          break;
        }
      case 2:
        owner.editor.redo();
        break;
      case 3:
        owner.editor.undo();
        break;
      case 4:
        owner.editor.indentSelection(true);
        break;
      case 5:
        {
          CodeEditor editor = owner.editor;
          editor.replaceSelection(0, ":");
          break;
        }
      case 6:
        {
          CodeEditor editor = owner.editor;
          editor.replaceSelection(0, " := ");
          break;
        }
      case 7:
        owner.editor.replaceSelection(1, "()");
        break;
      default:
        owner.editor.replaceSelection(1, "[]");
        break;
    }
  }
}
