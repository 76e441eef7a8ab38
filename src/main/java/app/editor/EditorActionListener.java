package app.editor;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public EditorActionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter comes as key down, then key up; the key up of one whose key down was
        // taken is only consumed, so each press sends or finds once.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
        switch (kind) {
            case 0: {
                EditorConsole console = (EditorConsole) target;
                // A hardware Enter submits even without the soft-keyboard action.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    console.submitInput();
                    return true;
                }
                // Returning false leaves other actions to default handling.
                return false;
            }
            default: {
                EditorActivity activity = (EditorActivity) target;
                CodeEditor codeEditor = activity.editor;
                if (codeEditor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("editor");
                    throw null;
                }
                EditText editText = activity.findQuery;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("findQuery");
                    throw null;
                }
                if (!codeEditor.findText(editText.getText().toString(), true)) {
                    activity.showToast(R.string.not_found);
                }
                // The action is consumed even when nothing was found. The toast is the only
                // feedback.
                return true;
            }
        }
    }
}
