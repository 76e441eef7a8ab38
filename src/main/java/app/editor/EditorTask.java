/*
 * Runnable that calls one EditorActivity method chosen by its `action` code. 0 rescans tokens, 1
 * checks the source and any other value saves if modified, so it can be posted to a handler for
 * deferred work.
 */
package app.editor;

import ir.cymevia.app.EditorActivity;

public final class EditorTask implements Runnable {
    public final int action;
    public final EditorActivity activity;
    public EditorTask(EditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override public void run() {
        switch (action) {
            case 0: activity.scanTokens(); break;
            case 1: activity.checkSource(); break;
            default: activity.saveIfModified(); break;
        }
    }
}
