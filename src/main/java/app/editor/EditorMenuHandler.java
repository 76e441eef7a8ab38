/*
 * Carries out one of several editor actions as a Kotlin function object, where the fixed `action`
 * code chosen at construction picks the branch and `arg` is cast to whatever that branch expects:
 * a View for click handlers, an Integer for case 6 and a String for case 7. The branches read and
 * change fields on the owning EditorActivity, such as the editor, find and replace fields,
 * console, file and run service. Each branch returns Unit so that Kotlin callers can use the
 * handler as a lambda.
 */
package app.editor;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * One class serves many callbacks: each instance is bound to a single branch by `action`, so an
 * unknown code falls through to the default run/stop branch.
 */
public final class EditorMenuHandler implements Function1 {
    public final int action;
    public final EditorActivity activity;
    public EditorMenuHandler(EditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public Object invoke(Object arg) {
        switch (action) {
            // Builds and shows the overflow popup menu; item ids 1 to 11 and submenu ids 20 to 25
            // are what EditorMenuListener receives, so renumbering here must be matched there.
            case 0:
                View view = (View) arg;
                PopupMenu popup = new PopupMenu(activity, view);
                Menu menu = popup.getMenu();
                menu.add(0, 1, 0, R.string.save);
                menu.add(0, 2, 0, R.string.format);
                // Item 3's label depends on the current language: "fa" offers translation to
                // English, and any other value offers translation to Persian.
                menu.add(0, 3, 0, Intrinsics.areEqual(activity.language, "fa") ? R.string.translate_to_en : R.string.translate_to_fa);
                menu.add(0, 4, 0, R.string.find_replace);
                menu.add(0, 5, 0, R.string.go_to_line);
                menu.add(0, 6, 0, R.string.check_now);
                menu.add(0, 7, 0, R.string.preview_page);
                // Id 8 is a submenu holding the six inspect views, ids 20 to 25.
                SubMenu inspect = menu.addSubMenu(0, 8, 0, R.string.inspect);
                inspect.add(0, 20, 0, R.string.inspect_tokens);
                inspect.add(0, 21, 0, R.string.inspect_ast);
                inspect.add(0, 22, 0, R.string.inspect_symbols);
                inspect.add(0, 23, 0, R.string.inspect_js);
                inspect.add(0, 24, 0, R.string.inspect_llvm);
                inspect.add(0, 25, 0, R.string.inspect_c);
                menu.add(0, 9, 0, R.string.share);
                menu.add(0, 10, 0, R.string.console);
                menu.add(0, 11, 0, R.string.settings);
                popup.setOnMenuItemClickListener(new EditorMenuListener(activity));
                popup.show();
                return Unit.INSTANCE;
            // Find next: searches forward from the caret for the find field's text and shows a
            // not-found toast when findText returns false.
            case 1:
                View view2 = (View) arg;
                CodeEditor codeEditor = activity.editor;
                // The Kotlin helper throws when the lateinit field has not been set yet, so this
                // branch must only run after the editor view is created.
                if (codeEditor == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                EditText editText = activity.findQuery;
                if (editText == null) Intrinsics.throwUninitializedPropertyAccessException("findQuery");
                if (!codeEditor.findText(editText.getText().toString(), false)) activity.showToast(R.string.not_found);
                return Unit.INSTANCE;
            // Same as case 1, except that the second findText argument is true.
            case 2:
                View view3 = (View) arg;
                CodeEditor codeEditor2 = activity.editor;
                if (codeEditor2 == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                EditText editText2 = activity.findQuery;
                if (editText2 == null) Intrinsics.throwUninitializedPropertyAccessException("findQuery");
                if (!codeEditor2.findText(editText2.getText().toString(), true)) activity.showToast(R.string.not_found);
                return Unit.INSTANCE;
            case 3:
                View view4 = (View) arg;
                View view5 = activity.replaceRow;
                if (view5 == null) Intrinsics.throwUninitializedPropertyAccessException("replaceRow");
                // Toggles the replace row between VISIBLE (0) and GONE (8). Any non-visible state,
                // including INVISIBLE, becomes visible.
                view5.setVisibility(view5.getVisibility() != 0 ? 0 : 8);
                return Unit.INSTANCE;
            // Replace one: the current selection is replaced only if it equals the query, ignoring
            // case, and then the next match is sought. If nothing matches, this simply acts as
            // find next.
            case 4:
                View view6 = (View) arg;
                CodeEditor codeEditor3 = activity.editor;
                if (codeEditor3 == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                EditText editText3 = activity.findQuery;
                if (editText3 == null) Intrinsics.throwUninitializedPropertyAccessException("findQuery");
                String queryText = editText3.getText().toString();
                EditText editText4 = activity.replaceQuery;
                if (editText4 == null) Intrinsics.throwUninitializedPropertyAccessException("replaceText");
                String replaceVal = editText4.getText().toString();
                Editable text = codeEditor3.getText();
                if (text != null) {
                    // Normalises the selection, because start can exceed end when the user
                    // selected backwards.
                    int selStart = Math.min(codeEditor3.getSelectionStart(), codeEditor3.getSelectionEnd());
                    int selEnd = Math.max(codeEditor3.getSelectionStart(), codeEditor3.getSelectionEnd());
                        if (selEnd > selStart) {
                            String selStr = text.subSequence(selStart, selEnd).toString();
                            // The empty branch skips replacement when the selected text differs
                            // from the query.
                            if (!(selStr != null) || !selStr.equalsIgnoreCase(queryText)) {}
                            else {
                                    text.replace(selStart, selEnd, replaceVal);
                                    // Places the caret after the inserted text so that the
                                    // following findText cannot match inside the replacement. For
                                    // example, replacing "ab" at 10 with "xyz" puts the caret at
                                    // 13.
                                    codeEditor3.setSelection(selStart + replaceVal.length());
                                }
                        }
                    codeEditor3.findText(queryText, true);
                }
                return Unit.INSTANCE;
            // Replace all: case-insensitive, across the whole document, and reports the count in a
            // toast even when it is zero.
            case 5:
                View view7 = (View) arg;
                CodeEditor codeEditor4 = activity.editor;
                if (codeEditor4 == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                EditText editText5 = activity.findQuery;
                if (editText5 == null) Intrinsics.throwUninitializedPropertyAccessException("findQuery");
                String queryText2 = editText5.getText().toString();
                EditText editText6 = activity.replaceQuery;
                if (editText6 == null) Intrinsics.throwUninitializedPropertyAccessException("replaceText");
                String replaceVal2 = editText6.getText().toString();
                Editable editable = codeEditor4.getText();
                int replaceCount = 0;
                // An empty query is skipped, since indexOf would match at every position and the
                // loop would never advance past the insertions.
                if (editable != null && !queryText2.isEmpty()) {
                        // Searching resumes after each inserted replacement.
                        int idx = StringsKt.indexOf(editable.toString(), queryText2, 0, true);
                        while (idx >= 0) {
                            editable.replace(idx, queryText2.length() + idx, replaceVal2);
                            replaceCount++;
                            // For example, in "aAa" with query "a" and replacement "bb", the first
                            // match at 0 gives "bbAa", and the next search starts at 2 and finds
                            // "A".
                            idx = StringsKt.indexOf(editable.toString(), queryText2, replaceVal2.length() + idx, true);
                        }
                        }
                Toast.makeText(activity, activity.getString(R.string.replaced_n, replaceCount), Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            // Result callback for a format run: only exit code 0 applies the change. The
            // formatter's output is read back from the file on disk as UTF-8.
            case 6:
                int checkId = ((Integer) arg).intValue();
                if (checkId == 0) {
                    File file = activity.file;
                    if (file == null) Intrinsics.throwUninitializedPropertyAccessException("file");
                    String freshSource = FilesKt.readText(file, Charsets.UTF_8);
                    EditText sourceEditor = activity.editor;
                    if (sourceEditor == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                    String editorSrc = sourceEditor.getText().toString();
                        // The editor text is replaced and saved only when the formatted file
                        // differs, which avoids an edit and a save when nothing changed.
                        if (!freshSource.equals(editorSrc)) {
                            activity.replaceEditorText(freshSource);
                            activity.saveIfModified();
                        }
                    View consoleView = activity.console;
                    if (consoleView == null) Intrinsics.throwUninitializedPropertyAccessException("console");
                    // Hides the console (GONE) after a successful format, then confirms with a
                    // toast.
                    consoleView.setVisibility(8);
                    activity.showToast(R.string.formatted);
                }
                return Unit.INSTANCE;
            // Language change: only "fa" is kept as is, and anything else is stored as "en".
            // Tokens are rescanned so highlighting follows the new language.
            case 7:
                String selectedLang = (String) arg;
                activity.setLanguage(!selectedLang.equals("fa") ? "en" : "fa");
                activity.scanTokens();
                SharedPreferences prefs = activity.getSharedPreferences("salam", 0);
                // Rechecking also depends on the "live_check" preference, which counts as on when
                // it has never been set.
                if (prefs.getBoolean("live_check", true)) activity.checkSource();
                return Unit.INSTANCE;
            // Cases 8, 9 and 10 are close, redo and undo; the clicked View is not used.
            case 8:
                View closeView = (View) arg;
                activity.finish();
                return Unit.INSTANCE;
            case 9:
                View redoView = (View) arg;
                CodeEditor codeEditor5 = activity.editor;
                if (codeEditor5 == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                codeEditor5.redo();
                return Unit.INSTANCE;
            case 10:
                View undoView = (View) arg;
                CodeEditor codeEditor6 = activity.editor;
                if (codeEditor6 == null) Intrinsics.throwUninitializedPropertyAccessException("editor");
                codeEditor6.undo();
                return Unit.INSTANCE;
            // Run button: acts as a toggle depending on whether a run is active.
            default:
                View runView = (View) arg;
                EngineClient engineRun = activity.runService;
                if (engineRun == null) Intrinsics.throwUninitializedPropertyAccessException("run");
                // A non-zero runningId means a run is in progress, so this press asks the engine
                // to stop instead of starting another.
                if (engineRun.runningId != 0) {
                    EngineClient runEngine = activity.runService;
                    if (runEngine == null) Intrinsics.throwUninitializedPropertyAccessException("run");
                    runEngine.requestStop();
                } else {
                    File runFile = activity.file;
                    if (runFile == null) Intrinsics.throwUninitializedPropertyAccessException("file");
                    // Passes only the file name, so the command relies on the working directory
                    // being the file's folder.
                    List args = CollectionsKt.listOf(new String[]{"run", runFile.getName(), "--backend=vm"});
                    File parent = activity.file;
                    if (parent == null) Intrinsics.throwUninitializedPropertyAccessException("file");
                    File workDir = parent.getParentFile();
                    // Falls back to the app's files directory when the file path has no parent.
                    if (workDir == null) workDir = activity.getFilesDir();
                    activity.runCommand(args, workDir, true, null);
                }
                return Unit.INSTANCE;
        }
    }
}
