package ir.cymevia.app;

import app.editor.ServiceMessageHandler;
import app.editor.OutputReader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Runs engine commands sent by the editor. Messages are handled on its own control thread, and
 * replies go back through replyTo.
 */
public final class EngineService extends Service {
    public FileOutputStream stdinPipe;
    public volatile boolean running;
    public boolean started;
    public volatile Messenger replyTo;
    public Messenger messenger;
    public final HandlerThread controlThread;

    /**
     * adoptFd hands ownership of the descriptor to the ParcelFileDescriptor, which the stream keeps,
     * so it is not finalized and closed under the reader. The reader is a daemon thread, so it
     * never keeps the process alive.
     */
    public final void startPipeReader(int fd, int requestId, boolean collectOutput) {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
        FileInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        Thread worker = new Thread(new OutputReader(stream, collectOutput, this, requestId), "salam-pipe-" + requestId);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * When no client has registered replyTo, or sending fails, the reply is dropped.
     */
    public final void sendMessage(int requestId, Bundle data) {
        Messenger target = this.replyTo;
        if (target != null) {
            try {
                Message response = Message.obtain(null, requestId);
                Message message = response;
                response.setData(data);
                target.send(message);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public EngineService() {
        super();
        // The thread is started in the constructor, so its looper exists by the time onCreate
        // builds the handler.
        HandlerThread thread = new HandlerThread("salam-control");
        thread.start();
        this.controlThread = thread;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The messenger is created in onCreate, which runs before onBind.
        Messenger binder = this.messenger;
        return binder.getBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Looper looper = this.controlThread.getLooper();
        Handler handler = new Handler(looper, new ServiceMessageHandler(0, this));
        this.messenger = new Messenger(handler);
    }

    @Override
    public final void onDestroy() {
        // Each instance starts its own control thread, so it ends with the instance.
        this.controlThread.quitSafely();
        super.onDestroy();
    }
}
