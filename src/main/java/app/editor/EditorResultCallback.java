/*
 * Applies results from background analysis to the editor, but only while the editor's version
 * still equals the version captured when the work began, so stale results are dropped. Kind 0
 * takes an int array of style spans; kind 1 takes a list of Diagnostic objects and updates both
 * the editor's diagnostics and the status line. The two constructors differ only in argument
 * order, and that order sets the kind.
 */
package app.editor;

import android.widget.TextView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EditorResultCallback implements Function1 {
   public final int kind; public final EditorActivity editor; public final int version;
   public EditorResultCallback(EditorActivity editor, int version) { this.kind = 0; this.editor = editor; this.version = version; }
   public EditorResultCallback(int version, EditorActivity editor) { this.kind = 1; this.version = version; this.editor = editor; }
   @Override public Object invoke(Object o) {
      switch (kind) {
      case 0:
         int[] spans = (int[]) o;
         CodeEditor codeEditor = editor.editor;
         if (codeEditor != null) {
            if (version == codeEditor.version) {
               // styleVersion records which edit these spans belong to, and spanVersion is reset
               // to -1 before updateStyleSpans runs.
               codeEditor.styleSpans = spans;
               codeEditor.styleVersion = version;
               codeEditor.spanVersion = -1;
               codeEditor.updateStyleSpans();
            }
            return Unit.INSTANCE;
         }
         Intrinsics.throwUninitializedPropertyAccessException("editor");
         throw null;
      default:
         List diags = (List) o;
         CodeEditor codeEditor2 = editor.editor;
         if (codeEditor2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
         }
         if (version == codeEditor2.getVersion()) {
            CodeEditor codeEditor3 = editor.editor;
            if (codeEditor3 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("editor");
               throw null;
            }
            codeEditor3.setDiagnostics(diags);
            if (!diags.isEmpty()) {
               // Counts isError entries with Kotlin's overflow check; every other entry counts as
               // a warning, so 5 diagnostics with 2 errors give 2 errors and 3 warnings.
               int errors = 0;
               for (Object d : diags) {
                  if (((Diagnostic) d).isError && ++errors < 0) {
                     throw new ArithmeticException("Count overflow has happened.");
                  }
               }
               int warnings = diags.size() - errors;
               // The status line names the first error, or the first diagnostic when none is an
               // error.
               Diagnostic first = null;
               for (Object d : diags) {
                  if (((Diagnostic) d).isError) {
                     first = (Diagnostic) d;
                     break;
                  }
               }
               Diagnostic diag = (Diagnostic) first;
               if (diag == null) diag = (Diagnostic) diags.get(0);
               // The summary joins the error and warning plurals with a middle dot and leaves out
               // a part whose count is zero, so with 0 errors only the warnings text appears.
               StringBuilder sb = new StringBuilder();
               if (errors > 0) sb.append(editor.getResources().getQuantityString(R.plurals.n_errors, errors, errors));
               if (warnings > 0) { if (sb.length() > 0) sb.append(" \u00b7 "); sb.append(editor.getResources().getQuantityString(R.plurals.n_warnings, warnings, warnings)); }
               String summary = sb.toString();
               editor.status.setText(editor.getString(R.string.problem_line, summary, diag.line, diag.message));
               TextView textView = editor.status;
               if (textView != null) {
                  ThemeColors palette = editor.getPalette();
                  // The text takes the error colour when any error exists, otherwise the warning colour.
                  textView.setTextColor(errors > 0 ? palette.error : palette.warning);
               } else { Intrinsics.throwUninitializedPropertyAccessException("problems"); throw null; }
            } else {
               // An empty list shows the no-problems text in the keyword colour.
               TextView textView2 = editor.status;
               if (textView2 != null) {
                  textView2.setText(editor.getString(R.string.no_problems));
                  TextView textView3 = editor.status;
                  if (textView3 != null) {
                     textView3.setTextColor(editor.getPalette().codeKeyword);
                  } else { Intrinsics.throwUninitializedPropertyAccessException("problems"); throw null; }
                  return Unit.INSTANCE;
               } else { Intrinsics.throwUninitializedPropertyAccessException("problems"); throw null; }
            }
         }
         return Unit.INSTANCE;
      }
   }
}
