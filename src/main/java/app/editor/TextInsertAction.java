/*
 * Inserts the button's own text through CodeEditor.replaceSelection: modes 0 and 1 pass 0 as the
 * first argument, and any other mode passes 1.
 */
package app.editor;

/** Symbol-bar actions that insert their own [text] into the editor. */
public final class TextInsertAction implements Runnable {
  public final int mode;
  public final SymbolBar owner;
  public final String text;

  public TextInsertAction(SymbolBar owner, String text, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.text = text;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          CodeEditor editor = owner.editor;
          editor.replaceSelection(0, text);
          break;
        }
      case 1:
        {
          CodeEditor editor = owner.editor;
          editor.replaceSelection(0, text);
          break;
        }
      default:
        // SymbolBar uses this mode for the string-quote pair.
        owner.editor.replaceSelection(1, text);
        break;
    }
  }
}
