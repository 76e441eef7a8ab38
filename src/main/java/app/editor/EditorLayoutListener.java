/*
 * On every global layout pass, passes the container's current height in pixels to
 * adjustConsoleHeight, so the console height follows the layout as it changes.
 */
package app.editor;

import ir.cymevia.app.EditorActivity;

public final class EditorLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
   public final EditorActivity editor; public final android.widget.LinearLayout container;
   public EditorLayoutListener(EditorActivity editor, android.widget.LinearLayout container) { this.editor = editor; this.container = container; }
   @Override public void onGlobalLayout() { editor.adjustConsoleHeight(container.getHeight()); }
}
