/*
 * Resizes the console by dragging its handle: each move changes the activity's stored console
 * height by the vertical distance since the last touch event, within bounds, and has the activity
 * reapply it.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import ir.cymevia.app.EditorActivity;

import kotlin.jvm.internal.Ref;

public final class ConsoleResizeListener implements View.OnTouchListener {
    public final Ref.FloatRef dragState;
    public final EditorConsole console;

    public ConsoleResizeListener(Ref.FloatRef dragState, EditorConsole console) {
        this.dragState = dragState;
        this.console = console;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.dragState.element = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                ConsoleListener listener = console.getListener();
                if (listener != null) {
                    // Dragging upward lowers rawY and gives a positive delta that grows the
                    // console; moving from 500 to 470 adds 30 px.
                    float delta = this.dragState.element - event.getRawY();
                    EditorActivity editor = (EditorActivity) listener;
                    int content = editor.findViewById(android.R.id.content).getHeight();
                    // The upper bound is 80% of the content height but never below 120 dp, so a
                    // 1000 px content area allows 800 px; coerceIn gets 90 dp as its lower bound.
                    int maxHeight = (int) (((float) content) * 0.8f);
                    int minHeight = editor.dpToPx(120);
                    if (maxHeight < minHeight) {
                        maxHeight = minHeight;
                    }
                    editor.consoleHeight = SalamUtils.coerceIn(editor.consoleHeight + ((int) delta), editor.dpToPx(90), maxHeight);
                    View root = editor.findViewById(android.R.id.content);
                    editor.adjustConsoleHeight(root.getHeight());
                }
                // Resetting the reference on each move makes every delta incremental rather than a
                // total from the first touch.
                this.dragState.element = event.getRawY();
                break;
            }
        }
        // Returning true consumes the gesture, so the later move events keep arriving here.
        return true;
    }
}
