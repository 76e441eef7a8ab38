/*
 * Copies a bundled example, picked by position in a list dialog, into a new file and opens it in
 * the editor. The example is read in Persian or English according to persian, with English as the
 * fallback. If neither version exists the click does nothing.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.MainActivity;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileChooserClickListener implements DialogInterface.OnClickListener {
    public final Object items;
    public final boolean persian;
    public final MainActivity activity;

    public FileChooserClickListener(List entries, boolean persian, MainActivity host) {
        this.items = entries;
        this.persian = persian;
        this.activity = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes the same list shown in the dialog, whose entries are FileItem objects.
        FileItem item = (FileItem) ((List) items).get(which);
        String lang = persian ? "fa" : "en";
        String label = item.name;
        Context ctx = activity;
        String source = SalamUtils.readExample(ctx, label, lang);
        if (source == null) {
            source = SalamUtils.readExample(ctx, label, "en");
            if (source == null) {
                return;
            }
        }
        // The file is named after the example's name through SalamUtils.uniqueFile and its path is
        // passed to EditorActivity under "path".
        File file = SalamUtils.uniqueFile(ctx, label);
        FilesKt.writeText(file, source, Charsets.UTF_8);
        ctx.startActivity(
                new Intent(ctx, EditorActivity.class)
                        .putExtra("path", file.getAbsolutePath()));
    }
}
