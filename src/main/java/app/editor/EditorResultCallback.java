package app.editor;

import android.widget.TextView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;

import java.util.List;

public final class EditorResultCallback implements g.b_2 {
   public final int kind; public final EditorActivity editor; public final int version;
   public EditorResultCallback(EditorActivity editor, int version) { this.kind = 0; this.editor = editor; this.version = version; }
   public EditorResultCallback(int version, EditorActivity editor) { this.kind = 1; this.version = version; this.editor = editor; }
   /**
    * Kind 0 applies token style spans and kind 1 applies diagnostics. Both drop any result whose
    * version no longer matches the editor's current version.
    */
   @Override public Object a(Object o) {
      switch (kind) {
      case 0:
         int[] spans = (int[]) o;
         CodeEditor codeEditor = editor.editor;
         if (codeEditor != null) {
            // A result from an older edit is discarded, so spans never land on text that has since
            // changed.
            if (version == codeEditor.version) {
               codeEditor.styleSpans = spans;
               codeEditor.styleVersion = version;
               codeEditor.spanVersion = -1;
               codeEditor.updateStyleSpans();
            }
            return b.c_2.a;
         }
         h.a_2.b("editor");
         throw null;
      default:
         List diags = (List) o;
         CodeEditor codeEditor2 = editor.editor;
         if (codeEditor2 == null) {
            h.a_2.b("editor");
            throw null;
         }
         if (version == codeEditor2.getVersion()) {
            CodeEditor codeEditor3 = editor.editor;
            if (codeEditor3 == null) {
               h.a_2.b("editor");
               throw null;
            }
            codeEditor3.setDiagnostics(diags);
            if (!diags.isEmpty()) {
               int errors = 0;
               for (Object d : diags) {
                  // Counts only error diagnostics. The check throws if the count wraps past
                  // Integer.MAX_VALUE.
                  if (((Diagnostic) d).error && ++errors < 0) {
                     throw new ArithmeticException("Count overflow has happened.");
                  }
               }
               // Every non-error diagnostic counts as a warning, so 5 diagnostics with 2 errors
               // give 3 warnings.
               int warnings = diags.size() - errors;
               Diagnostic first = null;
               for (Object d : diags) {
                  if (((Diagnostic) d).error) {
                     first = (Diagnostic) d;
                     break;
                  }
               }
               // The status line names the first error, or the first diagnostic when there are no
               // errors.
               Diagnostic diag = (Diagnostic) first;
               if (diag == null) diag = (Diagnostic) diags.get(0);
               StringBuilder sb = new StringBuilder();
               if (errors > 0) sb.append(editor.getResources().getQuantityString(R.plurals.n_errors, errors, errors));
               // When both counts are present they are joined with " · ".
               if (warnings > 0) { if (sb.length() > 0) sb.append(" \u00b7 "); sb.append(editor.getResources().getQuantityString(R.plurals.n_warnings, warnings, warnings)); }
               String summary = sb.toString();
               editor.statusView.setText(editor.getString(R.string.problem_line, summary, diag.line, diag.message));
               TextView textView = editor.statusView;
               if (textView != null) {
                  ThemeColors palette = editor.getPalette();
                  // The text takes the stop tint when any error exists, otherwise the light border
                  // colour.
                  textView.setTextColor(errors > 0 ? palette.stopTint : palette.borderLight);
               } else { h.a_2.b("problems"); throw null; }
            } else {
               TextView textView2 = editor.statusView;
               if (textView2 != null) {
                  // An empty list shows the no-problems text in the keyword colour.
                  textView2.setText(editor.getString(R.string.no_problems));
                  TextView textView3 = editor.statusView;
                  if (textView3 != null) {
                     textView3.setTextColor(editor.getPalette().codeKeyword);
                  } else { h.a_2.b("problems"); throw null; }
                  return b.c_2.a;
               } else { h.a_2.b("problems"); throw null; }
            }
         }
         return b.c_2.a;
      }
   }
}
