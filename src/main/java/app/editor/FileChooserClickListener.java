package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.MainActivity;

import java.io.File;
import java.util.List;

public final class FileChooserClickListener implements DialogInterface.OnClickListener {
    public final Object items;
    public final boolean useAlt;
    public final MainActivity activity;

    public FileChooserClickListener(List entries, boolean alt, MainActivity host) {
        this.items = entries;
        this.useAlt = alt;
        this.activity = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileItem item = (FileItem) ((List) items).get(which);
        String lang = useAlt ? "" : "";
        String label = item.name;
        Context ctx = activity;
        String source = SalamUtils.readExample(ctx, label, lang);
        if (source == null) {
            source = SalamUtils.readExample(ctx, label, "");
            if (source == null) {
                return;
            }
        }
        File file = SalamUtils.uniqueFile(ctx, label);
        f.m.v(file, source);
        ctx.startActivity(
                new Intent(ctx, EditorActivity.class)
                        .putExtra("path", file.getAbsolutePath()));
    }
}
