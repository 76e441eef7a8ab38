/*
 * Opens the tapped workspace file in EditorActivity, passing its absolute path in the "path"
 * extra.
 */
package app.editor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.MainActivity;

import java.io.File;

public final class FileClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public FileClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        MainActivity activity = this.activity;
        Object obj = activity.workspaceFiles.get(position);
        File file = (File) obj;
        // A null entry in workspaceFiles fails here with a NullPointerException before any intent
        // is built.
        file.getClass();
        activity.startActivity(new Intent(activity, EditorActivity.class).putExtra("path", file.getAbsolutePath()));
    }
}
