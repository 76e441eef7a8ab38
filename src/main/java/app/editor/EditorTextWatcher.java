/*
 * Watches every change to the editor text to keep undo history, apply auto-indent and drive the
 * activity's delayed tasks. beforeTextChanged saves the text about to be replaced in previousText.
 * onTextChanged turns that and the new text into an undo record, and notes whether a newline or a
 * letter was just typed. afterTextChanged acts on that note by indenting or dedenting, then
 * refreshes the gutter and restarts the activity's timers. The editor's ignoreChanges flag turns
 * recording off, and pendingRehighlight marks edits the watcher makes itself so they are not
 * indented again.
 */
package app.editor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import ir.cymevia.app.EditorActivity;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class EditorTextWatcher implements TextWatcher {
    public final CodeEditor editor;

    public EditorTextWatcher(CodeEditor owner) {
        this.editor = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int offset, int replacing, int after) {
        text.getClass();
        CodeEditor view = this.editor;
        // replacing becomes the end index of the replaced range; when nothing is replaced, or
        // changes are ignored, it stays zero and the snapshot is empty.
        if (view.ignoreChanges) {
            replacing = 0;
        } else if (replacing != 0) {
            replacing = offset + replacing;
        }
        String snapshot = replacing == 0 ? "" : text.subSequence(offset, replacing).toString();
        // onTextChanged reads previousText as the removed text of its undo record, so this
        // snapshot has to be taken first, which TextWatcher's call order provides.
        view.previousText = snapshot;
    }

    @Override
    public final void onTextChanged(CharSequence text, int offset, int removed, int added) {
        String inserted;
        ArrayList<EditRecord> undos;
        long stamp;
        EditRecord last;
        text.getClass();
        CodeEditor view = this.editor;
        if (!view.ignoreChanges) {
            if (added == 0) {
                inserted = "";
            } else {
                inserted = text.subSequence(offset, offset + added).toString();
            }
            String prior = view.previousText;
            undos = view.undoStack;
            record:
            if (prior.length() != 0 || inserted.length() != 0) {
                stamp = SystemClock.uptimeMillis();
                undos.getClass();
                if (undos.isEmpty()) {
                    last = null;
                } else {
                    last = undos.get(undos.size() - 1);
                }
                /**
                 * Any recorded edit discards the redo history.
                 */
                view.redoStack.clear();
                // Quick successive single-character edits are merged into the last undo record.
                if (last != null && stamp - last.time < 1500) {
                    // Typing case: last start=10 inserted "ab", then "c" typed at offset 12 = 10+2
                    // gives inserted "abc" in the same record; a newline always starts a new
                    // record.
                    if (prior.length() == 0 && inserted.length() == 1 && !inserted.equals("\n")
                            && last.removed.length() == 0
                            && offset == last.start + last.inserted.length()) {
                        last.inserted = last.inserted + inserted;
                        last.time = stamp;
                        break record;
                    } else {
                        // Backspace case: last start=10 removed "x", then "y" deleted at offset 9
                        // gives start 9 and removed "yx".
                        if (inserted.length() == 0 && prior.length() == 1
                                && last.inserted.length() == 0 && offset + 1 == last.start) {
                            last.start = offset;
                            last.removed = prior + last.removed;
                            last.time = stamp;
                            break record;
                        }
                    }
                }
                inserted.getClass();
                EditRecord created = new EditRecord();
                created.start = offset;
                created.removed = prior;
                created.inserted = inserted;
                created.time = stamp;
                undos.add(created);
                /**
                 * History is capped at 400 records by dropping the oldest one.
                 */
                if (undos.size() > 400) {
                    undos.remove(0);
                }
            }
            view.lastSelectionStart = -1;
            view.lastSelectionEnd = -1;
            // Only one user-typed character sets a marker; edits made by afterTextChanged run
            // while pendingRehighlight is true and are skipped. A newline marks its own offset for
            // indenting, a letter marks the offset after it for dedenting.
            if (!view.pendingRehighlight && removed == 0 && added == 1) {
                if (text.charAt(offset) == '\n') {
                    view.lastSelectionStart = offset;
                } else {
                    if (Character.isLetter(text.charAt(offset))) {
                        view.lastSelectionEnd = offset + 1;
                    }
                }
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable text) {
        text.getClass();
        CodeEditor view = this.editor;
        // version rises on every change, including the nested change caused by the indent insert
        // below.
        view.version = view.getVersion() + 1;
        if (!view.pendingRehighlight) {
            // Setting the flag before inserting makes the nested watcher calls skip this block;
            // finally clears it even if the insert throws.
            view.pendingRehighlight = true;
            try {
                int cursor = view.lastSelectionStart;
                if (cursor >= 0) {
                    int begin = CodeEditor.lineStart(text, cursor);
                    String before = text.subSequence(begin, cursor).toString();
                    // Example: the line "    func main:" has indent 4 and ends with ":", so with
                    // tabWidth 4 the new line gets 8 spaces; a line starting "//" gets no extra
                    // step.
                    int indent = CodeEditor.countIndent(before, 0);
                    String trimmed = StringsKt.trim(before).toString();
                    if (StringsKt.endsWith(trimmed, ":", false) && !trimmed.startsWith("//")) {
                        indent += view.tabWidth;
                    }
                    if (indent > 0) {
                        String pad = StringsKt.repeat(" ", indent);
                        // The padding goes right after the newline at cursor, so the caret's new
                        // line starts indented.
                        text.insert(cursor + 1, pad);
                    }
                } else {
                    int kw = view.lastSelectionEnd;
                    if (kw >= 0) {
                        // A just-typed letter hands the end of that word to the keyword dedent
                        // helper.
                        CodeEditor.dedentKeywordLine(view, text, kw);
                    }
                }
            } finally {
                view.pendingRehighlight = false;
            }
        }
        // Markers are cleared so a later change cannot act on them again.
        view.lastSelectionStart = -1;
        view.lastSelectionEnd = -1;
        view.updateGutter();
        EditorListener listener = view.getListener();
        if (listener != null) {
            // The listener is taken to be an EditorActivity; any other type fails this cast.
            EditorActivity activity = (EditorActivity) listener;
            Runnable idle = activity.autoSaveTask;
            Runnable liveCheck = activity.idleTask;
            Runnable refresh = activity.typingTask;
            Handler handler = activity.mainHandler;
            // The title is updated only on the first change while modified is still false.
            if (!activity.modified) {
                activity.modified = true;
                activity.updateTitle();
            }
            activity.scanVersion = -1;
            // Each removeCallbacks and postDelayed pair restarts its timer, so during steady
            // typing only the last edit's tasks run: typingTask 90 ms later, idleTask 800 ms later
            // and autoSaveTask 2000 ms later.
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, 90L);
            // idleTask is cancelled even when live_check is off, so no earlier one runs; it is
            // posted again only if that preference is on, which it is by default.
            handler.removeCallbacks(liveCheck);
            SharedPreferences prefs = activity.getSharedPreferences("salam", 0);
            if (prefs.getBoolean("live_check", true)) {
                handler.postDelayed(liveCheck, 800L);
            }
            handler.removeCallbacks(idle);
            handler.postDelayed(idle, 2000L);
        }
    }
}
