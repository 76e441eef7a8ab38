/*
 * Handles dialog clicks for the file list and for the go-to-line box, choosing the action by mode.
 * Mode 1 is the per-file menu, where which picks rename, duplicate, export, share or delete. Its
 * delete entry opens a confirmation whose positive button is a new mode-0 listener, and that
 * listener deletes the file and refreshes the list. Any other mode reads a line number from an
 * EditText and moves the editor caret to that line. target and owner are cast by mode, so the
 * constructor arguments must match it.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.MainActivity;
import ir.cymevia.app.R;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class FileActionListener implements DialogInterface.OnClickListener {
    /**
     * A File in modes 0 and 1, or an EditText holding the line number in any other mode.
     */
    public final Object target;
    /**
     * 0 deletes, 1 shows the file menu, anything else goes to a line.
     */
    public final int mode;
    public final ThemedActivity owner;

    public FileActionListener(Object source, ThemedActivity holder, int mode) {
        this.mode = mode;
        this.target = source;
        this.owner = holder;
    }

    /**
     * Shortcut constructor for the per-file menu, always mode 1.
     */
    public FileActionListener(MainActivity host, File source) {
        mode = 1;
        this.owner = host;
        this.target = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String content;
        String text;
        int target;
        switch (mode) {
            case 0: {
                File file = (File) this.target;
                MainActivity activity = (MainActivity) owner;
                // The list is refreshed whatever delete returns.
                file.delete();
                activity.refreshFileList();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner;
                File file = (File) this.target;
                switch (which) {
                    case 0:
                        // Rename dialog: a single-line box prefilled with the current name, padded
                        // 20dp at the sides and 8dp on top; RenameFileListener gets the box and
                        // the file for the OK button.
                        EditText nameBox = new EditText(activity);
                        nameBox.setSingleLine(true);
                        nameBox.setText(file.getName());
                        LinearLayout wrap = new LinearLayout(activity);
                        int pad = activity.dpToPx(20);
                        wrap.setPadding(pad, activity.dpToPx(8), pad, 0);
                        wrap.addView(nameBox, new LinearLayout.LayoutParams(-1, -2));
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.rename)
                                .setView(wrap)
                                .setPositiveButton(
                                        R.string.ok, new RenameFileListener(activity, nameBox, file))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        return;
                    case 1:
                        String name = file.getName();
                        name.getClass();
                        // The copy goes to whatever file SalamUtils.uniqueFile gives for the same
                        // name and receives the original's full text, read and written as UTF-8.
                        File copy = SalamUtils.uniqueFile(activity, name);
                        FilesKt.writeText(copy, FilesKt.readText(file, Charsets.UTF_8), Charsets.UTF_8);
                        activity.refreshFileList();
                        return;
                    case 2:
                        // The file is kept in activity.exportFile, then the document picker is
                        // launched with request code 11; if no app can take it, a toast is shown
                        // instead.
                        activity.exportFile = file;
                        Intent create =
                                new Intent("android.intent.action.CREATE_DOCUMENT")
                                        .addCategory("android.intent.category.OPENABLE")
                                        .setType("text/plain")
                                        .putExtra("android.intent.extra.TITLE", file.getName());
                        create.getClass();
                        try {
                            activity.startActivityForResult(create, 11);
                        } catch (Exception e) {
                            Toast.makeText(activity, R.string.no_picker, 0).show();
                        }
                        return;
                    case 3:
                        // The whole file is read into memory and sent as the text extra, with the
                        // file name as subject.
                        content = FilesKt.readText(file, Charsets.UTF_8);
                        activity.startActivity(
                                Intent.createChooser(
                                        new Intent("android.intent.action.SEND")
                                                .setType("text/plain")
                                                .putExtra(
                                                        "android.intent.extra.SUBJECT",
                                                        file.getName())
                                                .putExtra("android.intent.extra.TEXT", content),
                                        activity.getString(R.string.share)));
                        return;
                    case 4:
                        // Deleting needs a second tap: the confirmation's positive button is a
                        // mode-0 listener on the same file.
                        new AlertDialog.Builder(activity)
                                .setMessage(
                                        activity.getString(
                                                R.string.delete_confirm, file.getName()))
                                .setPositiveButton(
                                        R.string.delete,
                                        new FileActionListener(file, activity, 0))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        return;
                    default:
                        return;
                }
            }
            default: {
                EditText line = (EditText) this.target;
                EditorActivity activity = (EditorActivity) owner;
                text = line.getText().toString();
                // Input that is not an integer closes the dialog without moving the caret.
                Integer n = StringsKt.toIntOrNull(text);
                if (n != null) {
                    target = n.intValue();
                    CodeEditor ed = activity.editor;
                    // editor is a late-set field; reaching here before it is set throws.
                    if (ed == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editor");
                        throw null;
                    }
                    CharSequence cs = ed.getText();
                    if (cs != null) {
                        // Move to the start of the requested 1-based line.
                        int current = 1;
                        int index = 0;
                        // Scans past newlines until the requested line is reached. For target 3
                        // and text "a\nb\nc" the index ends at 4, the start of "c"; a target of 1
                        // or less gives 0, and a target past the last line gives the text length.
                        while (current < target && index < cs.length()) {
                            if (cs.charAt(index) == '\n') {
                                current++;
                            }
                            index++;
                        }
                        ed.setSelection(index);
                        ed.bringPointIntoView(index);
                    }
                    CodeEditor view = activity.editor;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editor");
                        throw null;
                    }
                    // Focus goes back to the editor so typing resumes at the new caret.
                    view.requestFocus();
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
