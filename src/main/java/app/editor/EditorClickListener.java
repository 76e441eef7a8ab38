package app.editor;

import android.view.View;

import ir.cymevia.app.EditorActivity;

/** Kind 0 moves the caret to the problem the status line names; kind 1 switches the file's language. */
public final class EditorClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public final int kind;

    public EditorClickListener(EditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                CodeEditor editor = activity.editor;
                // The status names the first error, or the first diagnostic when there is none.
                Diagnostic target = null;
                for (Diagnostic d : editor.getDiagnostics()) {
                    if (d.isError) {
                        target = d;
                        break;
                    }
                }
                if (target == null && !editor.getDiagnostics().isEmpty()) target = editor.getDiagnostics().get(0);
                if (target == null) return;
                int length = editor.getText().length();
                int start = SalamUtils.coerceIn(target.start, 0, length);
                editor.requestFocus();
                editor.setSelection(start, SalamUtils.coerceIn(target.end, start, length));
                editor.bringPointIntoView(start);
                return;
            }
            default:
                new EditorMenuHandler(activity, 7).invoke("fa".equals(activity.language) ? "en" : "fa");
        }
    }
}
