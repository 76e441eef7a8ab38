package app.editor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import ir.cymevia.app.MainActivity;
import ir.cymevia.app.R;

import java.io.File;

/** Renames the file to the name entered in the dialog's text field. */
public final class RenameFileListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText nameField;
    public final File file;

    public RenameFileListener(MainActivity activity, EditText nameField, File file) {
        this.activity = activity;
        this.nameField = nameField;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity host = activity;
        // The target always lands in the workspace directory, whatever directory the file
        // currently sits in.
        File nf = new File(SalamUtils.getWorkspaceDir(host), SalamUtils.sanitizeFileName(nameField.getText().toString()));
        // A taken name is refused unless it is this same file, so confirming the dialog with the
        // unchanged name still goes on to the rename and the list refresh.
        if (nf.exists() && !nf.equals(file)) {
            Toast.makeText(host, R.string.name_taken, Toast.LENGTH_SHORT).show();
            return;
        }
        file.renameTo(nf);
        host.refreshFileList();
    }
}
