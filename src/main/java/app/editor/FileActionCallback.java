/*
 * Handles the end of two file actions, with the kind chosen by constructor. Kind 0 reacts to a
 * translate command's exit code for an EditorActivity, and kind 1 copies text to the clipboard
 * from a ViewerActivity. In kind 0, file is the translation output and text is the target
 * language; in kind 1, the file only supplies the clip label.
 */
package app.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;
import ir.cymevia.app.ViewerActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class FileActionCallback implements Function1 {
   public final int kind; public final File file; public final ThemedActivity host; public final String text;
   public FileActionCallback(File file, EditorActivity host, String text) { this.kind = 0; this.file = file; this.host = host; this.text = text; }
   public FileActionCallback(ViewerActivity host, File file, String text) { this.kind = 1; this.host = host; this.file = file; this.text = text; }
   /**
    * Kind 0 takes the translate run's exit code. Any other kind copies the text to the
    * clipboard.
    */
   @Override public Object invoke(Object o) {
      switch (kind) {
      case 0:
         EditorActivity activity = (EditorActivity) host;
         int code = (Integer) o;
         // Only code 0 with an existing file loads the translation. Any other value, or a
         // missing file, shows the translate-failed toast.
         if (code == 0 && file.isFile()) {
            // After a successful run, the output replaces the editor text, the language becomes
            // text and the result is saved. The console is then hidden, and scanTokens and
            // checkSource run again on the new text.
            String content = FilesKt.readText(file, Charsets.UTF_8);
            activity.replaceEditorText(content);
            activity.setLanguage(text);
            activity.saveIfModified();
            View view = activity.console;
            if (view != null) {
               view.setVisibility(View.GONE);
               activity.scanTokens();
               activity.checkSource();
            } else { Intrinsics.throwUninitializedPropertyAccessException("console"); throw null; }
         } else {
            activity.showToast(R.string.translate_failed);
         }
         return Unit.INSTANCE;
      default:
         ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
         // The clip label is the file name and the clip text is text; a short toast confirms the
         // copy.
         cm.setPrimaryClip(ClipData.newPlainText(file.getName(), text));
         Toast.makeText(host, R.string.copied, Toast.LENGTH_SHORT).show();
         return Unit.INSTANCE;
      }
   }
}
