/*
 * Client side of a Messenger link to EngineService, owned by the editor activity. Outgoing
 * messages are sent directly when a service Messenger is available. Otherwise they are queued in
 * `pending` while bindEngine starts a connection, and EngineConnection flushes that queue once
 * connected. Replies arrive on the main thread through `replyTo`. onRunFinished closes a run by
 * clearing `runningId`, updating the console status and firing the run's registered callback.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.EngineService;
import ir.cymevia.app.R;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EngineClient {
    public final EditorActivity editor;
    public final EditorActivity context;
    public Messenger service;
    public final Messenger replyTo;
    public final ArrayList<Message> pending = new ArrayList<>();
    public int nextToken = 1;
    public boolean bound;
    /**
     * Id of the active run; 0 means no run is active, and both the run button and requestStop rely
     * on that.
     */
    public int runningId;
    public final EngineConnection connection;
    public EngineClient(EditorActivity context, EditorActivity editor) {
        this.context = context;
        this.editor = editor;
        // Replies are handled on the main looper, so the handler may touch views directly.
        replyTo = new Messenger(new Handler(Looper.getMainLooper(), new ServiceMessageHandler(1, this)));
        connection = new EngineConnection(this);
    }
    public final void requestStop() {
        if (runningId == 0) return;
        // Message code 3 is the stop request; the reply Messenger is attached only when the
        // message is sent here or when queued messages are flushed.
        Message msg = Message.obtain(null, 3);
        if (service == null) { bindEngine(); pending.add(msg); return; }
        msg.replyTo = replyTo;
        // On a failed send the message is queued again and the connection state is reset, so
        // bindEngine will bind afresh and deliver it.
        try { service.send(msg); } catch (Exception e) { pending.add(msg); service = null; bound = false; bindEngine(); }
    }
    public final void onRunFinished(int runId, int code, long ms) {
        // Ignores reports for runs other than the current one, so a late reply from an earlier run
        // cannot reset the state of a newer run.
        if (runId == 0 || runId != runningId) return;
        runningId = 0;
        EditorConsole console = editor.console;
        if (console == null) Intrinsics.throwUninitializedPropertyAccessException("console");
        console.setRunning(false);
        editor.setRunning(false);
        String status;
        int color;
        if (code == 0) {
            status = editor.getString(R.string.finished, EditorActivity.formatDuration(ms));
            color = editor.getPalette().codeKeyword;
        } else if (code == 130) {
            status = editor.getString(R.string.stopped);
            color = editor.getPalette().warning;
        } else {
            status = editor.getString(R.string.exit_code, Integer.valueOf(code), EditorActivity.formatDuration(ms));
            color = editor.getPalette().error;
        }
        TextView statusView = console.statusLabel;
        statusView.setText(status);
        statusView.setTextColor(color);
        // Each callback fires at most once, because it is removed from the map by run id before
        // being invoked with the exit code.
        Function1 cb = (Function1) editor.callbacks.remove(Integer.valueOf(runId));
        if (cb != null) cb.invoke(Integer.valueOf(code));
    }
    public final void bindEngine() {
        if (bound) return;
        // `bound` guards against binding twice and is set from bindService's result, so a failed
        // bind allows a later retry.
        bound = context.bindService(new Intent(context, EngineService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
