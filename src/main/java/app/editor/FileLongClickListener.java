/*
 * Long-pressing a workspace file opens a dialog titled with its name, offering five actions
 * handled by a FileActionListener bound to that file.
 */
package app.editor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import ir.cymevia.app.MainActivity;
import ir.cymevia.app.R;

import java.io.File;

public final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MainActivity activity;

    public FileLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        MainActivity activity = this.activity;
        File file = (File) activity.workspaceFiles.get(position);
        // setItems reports the picked index, so this order is what FileActionListener receives: 0
        // is rename and 4 is delete.
        String[] items = {activity.getString(R.string.rename), activity.getString(R.string.duplicate), activity.getString(R.string.export), activity.getString(R.string.share), activity.getString(R.string.delete)};
        new AlertDialog.Builder(activity).setTitle(file.getName()).setItems(items, new FileActionListener(activity, file)).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
