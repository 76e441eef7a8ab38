/*
 * Maps popup menu item ids to actions on the EditorActivity: checking, formatting, inspecting,
 * emitting code, building a preview, translating, find, go-to-line, sharing, showing the console,
 * saving and opening settings. Commands go through editor.runCommand with an argument list, a
 * working directory and a result handler. The working directory is the file's parent folder, or
 * the app files directory when the file has no parent. Every id, known or not, returns true, so
 * the click always counts as handled.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;
import ir.cymevia.app.SettingsActivity;

import java.io.File;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class EditorMenuListener implements PopupMenu.OnMenuItemClickListener {
   public final EditorActivity editor;
   public EditorMenuListener(EditorActivity editor) { this.editor = editor; }
   @Override public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
      case 6:
         editor.checkSource();
         break;
      case 2:
         File parent = editor.file.getParentFile();
         if (parent == null) {
            parent = editor.getFilesDir();
         }
         // Passes only the file name, not the absolute path, so the command depends on parent
         // being its working directory.
         editor.runCommand(CollectionsKt.listOf(new String[] {"format", editor.file.getName()}), parent, false, new EditorMenuHandler(editor, 6));
         break;
      case 21:
         editor.runInspect(R.string.inspect_ast, "--emit-ast");
         break;
      case 22:
         editor.runInspect(R.string.inspect_symbols, "--emit-symbol");
         break;
      case 20:
         editor.runInspect(R.string.inspect_tokens, "--emit-tokens");
         break;
      case 23:
         editor.runEmit("js", "js", R.string.inspect_js);
         break;
      case 24:
         editor.runEmit("llvm", "ll", R.string.inspect_llvm);
         break;
      case 25:
         // The c folder is wiped and recreated before each build, so files from an earlier run are
         // not mixed in; the folder is then handed to BuildCallback with kind 1.
         File dir = new File(new File(editor.getCacheDir(), "salam"), "c");
         FilesKt.deleteRecursively(dir);
         dir.mkdirs();
         editor.runCommand(CollectionsKt.listOf(new String[] {"build", "--backend=c", "--emit-c", editor.file.getAbsolutePath(), "--output=" + new File(dir, "program").getAbsolutePath()}), dir, false, new BuildCallback(dir, editor, 1));
         break;
      case 7:
         File parent2 = new File(editor.getCacheDir(), "salam");
         parent2.mkdirs();
         File output = new File(parent2, "preview.html");
         // The old preview.html is removed before the build, so any file found there afterwards
         // comes from this run.
         output.delete();
         File parent3 = editor.file.getParentFile();
         if (parent3 == null) {
            parent3 = editor.getFilesDir();
         }
         editor.runCommand(CollectionsKt.listOf(new String[] {"layout", "build", editor.file.getName(), "--inline", "--output=" + output.getAbsolutePath()}), parent3, false, new BuildCallback(output, editor, 0));
         break;
      case 3:
         // Toggles between two languages: fa goes to en, and any other value, including en, goes
         // to fa.
         editor.translateTo(Intrinsics.areEqual(editor.language, "fa") ? "en" : "fa");
         break;
      case 4:
         View barView = editor.findBar;
         if (barView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("findBar");
            throw null;
         }
         barView.setVisibility(View.VISIBLE);
         View query = editor.findQuery;
         if (query == null) {
            Intrinsics.throwUninitializedPropertyAccessException("findQuery");
            throw null;
         }
         query.requestFocus();
         break;
      case 5:
         EditText field = new EditText(editor);
         // Input type 2 is the number class, so the keyboard offers digits.
         field.setInputType(2);
         CodeEditor codeEditor = editor.editor;
         if (codeEditor != null) {
            // indexNewlines refreshes lineCount before the hint reads it; for example, a lineCount
            // of 4 gives the hint 1 - 5.
            codeEditor.indexNewlines();
            field.setHint("1 - " + (codeEditor.lineCount + 1));
            LinearLayout container = new LinearLayout(editor);
            container.setPadding(editor.dpToPx(20), editor.dpToPx(8), editor.dpToPx(20), 0);
            container.addView(field, new LinearLayout.LayoutParams(-1, -2));
            new AlertDialog.Builder(editor).setTitle(R.string.go_to_line).setView(container).setPositiveButton(R.string.go, new FileActionListener(field, editor, 2)).setNegativeButton(R.string.cancel, null).show();
            break;
         }
         Intrinsics.throwUninitializedPropertyAccessException("editor");
         throw null;
      case 9:
         // Saving first makes the shared text match the saved file; the file name goes in the
         // subject and the editor's full text in the body.
         editor.saveIfModified();
         Intent shareIntent = new Intent("android.intent.action.SEND").setType("text/plain");
         Intent shareText = shareIntent.putExtra("android.intent.extra.SUBJECT", editor.file.getName());
         CodeEditor editText = editor.editor;
         if (editText != null) {
            Intent intent = shareText.putExtra("android.intent.extra.TEXT", editText.getText().toString());
            editor.startActivity(Intent.createChooser(intent, editor.getString(R.string.share)));
            break;
         }
         Intrinsics.throwUninitializedPropertyAccessException("editor");
         throw null;
      case 10:
         View console = editor.console;
         if (console != null) {
            console.setVisibility(View.VISIBLE);
            break;
         }
         Intrinsics.throwUninitializedPropertyAccessException("console");
         throw null;
      case 1:
         // The saved toast appears only when saveIfModified returns true.
         if (editor.saveIfModified()) {
            editor.showToast(R.string.saved);
         }
         break;
      case 11:
         editor.startActivity(new Intent(editor, SettingsActivity.class));
         break;
      default:
         break;
      }
      return true;
   }
}
