/*
 * ServiceConnection for EngineClient that stores the engine's Messenger when the service connects
 * and sends any messages queued while unbound. On disconnect, an active run is finished as
 * stopped.
 */
package app.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

public final class EngineConnection implements ServiceConnection {
    public final EngineClient owner;
    public EngineConnection(EngineClient owner) { this.owner = owner; }
    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.service = new Messenger(binder);
        // Works from a copy and clears the shared queue first, so messages that fail and are
        // re-added to `pending` do not disturb the loop.
        ArrayList<Message> queued = new ArrayList<>(owner.pending); owner.pending.clear();
        for (Message msg : queued) {
            msg.replyTo = owner.replyTo;
            try { if (owner.service != null) owner.service.send(msg); else owner.pending.add(msg); }
            catch (Exception e) { owner.pending.add(msg); owner.service = null; owner.bound = false; owner.bindEngine(); }
        }
    }
    @Override public void onServiceDisconnected(ComponentName name) {
        owner.service = null;
        // Reports an active run as stopped (code 130, 0 ms) so the UI leaves the running state.
        if (owner.runningId != 0) owner.onRunFinished(owner.runningId, 130, 0);
    }
}
