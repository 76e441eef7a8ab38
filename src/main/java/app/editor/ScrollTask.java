/*
 * Finishes the console's batched refresh in two posted steps. Kind 0 clears the scheduled flag,
 * copies the buffer into the output view and posts kind 1, which runs fullScroll on the scroll
 * view.
 */
package app.editor;

import android.widget.ScrollView;

public final class ScrollTask implements Runnable {
    public final int kind;
    public final EditorConsole console;

    public ScrollTask(EditorConsole console, int kind) {
        this.kind = kind;
        this.console = console;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Clearing the flag first lets output appended after this point post a fresh
                // refresh.
                this.console.scheduled = false;
                this.console.outputView.setText(this.console.output);
                ScrollView scrollView = this.console.scroll;
                scrollView.post(new ScrollTask(console, 1));
                return;
            }
            default: {
                this.console.scroll.fullScroll(130);
                return;
            }
        }
    }
}
