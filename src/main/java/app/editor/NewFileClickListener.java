/*
 * Creates a new source file from the new-file dialog and opens it in the editor. The language,
 * Persian when the given option is checked and English otherwise, is saved as new_lang for the
 * next time. The file gets given content, or a hello-world template in that language when content
 * is null.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.MainActivity;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NewFileClickListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final MainActivity activity;
    public final RadioGroup group;
    public final RadioButton option;
    public final String content;

    public NewFileClickListener(RadioGroup group, RadioButton option, MainActivity activity,
            EditText nameInput, String content) {
        this.group = group;
        this.option = option;
        this.activity = activity;
        this.nameInput = nameInput;
        this.content = content;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any checked button other than option, including none at all, counts as English.
        String lang = group.getCheckedRadioButtonId() == option.getId() ? "fa" : "en";
        SharedPreferences prefs = activity.getSharedPreferences("salam", 0);
        prefs.edit().putString("new_lang", lang).apply();
        String name = nameInput.getText().toString();
        // An empty or whitespace-only name falls back to "main".
        if (StringsKt.isBlank(name)) {
            name = "main";
        }
        Context ctx = activity;
        // SalamUtils.uniqueFile picks the target file from the name, and its absolute path is
        // passed to EditorActivity under "path".
        File file = SalamUtils.uniqueFile(ctx, name);
        String body = content;
        if (body == null) {
            if (lang.equals("fa")) {
                body = "تابع main:\n    چاپ «درود، سلام!»\nپایان\n";
            } else {
                body = "func main:\n    println \"Hello, Salam!\"\nend\n";
            }
        }
        FilesKt.writeText(file, body, Charsets.UTF_8);
        ctx.startActivity(
                new Intent(ctx, EditorActivity.class)
                        .putExtra("path", file.getAbsolutePath()));
    }
}
