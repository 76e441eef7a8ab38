/*
 * Runs the console's header and input buttons, picked by kind. Kind 0 asks the running program to
 * stop, kind 1 stops a program that is still running and then hides the console, and any other
 * value submits the typed input line. The stop and close paths reach the engine client through the
 * console's listener, which must be the EditorActivity; with no listener they do nothing.
 */
package app.editor;

import android.view.View;

import ir.cymevia.app.EditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConsoleButtonAction implements Function1 {
    public final int kind;
    public final EditorConsole console;

    public ConsoleButtonAction(EditorConsole console, int kind) {
        this.kind = kind;
        this.console = console;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                View it = (View) arg;
                // The listener is cast to EditorActivity, so any other ConsoleListener
                // implementation would fail here with a ClassCastException.
                ConsoleListener listener = console.getListener();
                if (listener != null) {
                    EngineClient run = ((EditorActivity) listener).runService;
                    if (run == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("run");
                        throw null;
                    }
                    run.requestStop();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                View it = (View) arg;
                ConsoleListener listener = console.getListener();
                if (listener != null) {
                    EditorActivity editor = (EditorActivity) listener;
                    EngineClient run = editor.runService;
                    if (run == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("run");
                        throw null;
                    }
                    // A nonzero runningId is taken as a program still running, so closing never
                    // leaves one running unseen; with no program, close only hides the view.
                    if (run.runningId != 0) {
                        if (run == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("run");
                            throw null;
                        }
                        run.requestStop();
                    }
                    View consoleView = editor.console;
                    if (consoleView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("console");
                        throw null;
                    }
                    consoleView.setVisibility(8);
                }
                return Unit.INSTANCE;
            }
            default: {
                View it = (View) arg;
                // Runs without checking the listener; submitInput itself echoes the line and skips
                // sending when no listener is set.
                console.submitInput();
                return Unit.INSTANCE;
            }
        }
    }
}
