/*
 * Acts as a Handler.Callback in two roles, picked by mode. In mode 0 the target is an
 * EngineService, and three message codes drive it: 1 starts a run and, the first time, also sets
 * up the CA bundle, environment, native library, boot and pipes. Code 2 writes text to the
 * engine's input and 3 asks for a stop. In any other mode the target is an EngineClient: 10 and 11
 * print output and error text to its editor, 12 reports a finished run with token, code and time,
 * and 13 ends the current run with code 130. Both roles report every message as handled.
 */
package app.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.Engine;
import ir.cymevia.app.EngineService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Mode 0 handles the engine service's requests; other modes the messages an editor gets back. */
public final class ServiceMessageHandler implements Handler.Callback {
  public final int mode;
  public final Object target;

  public ServiceMessageHandler(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final boolean handleMessage(Message msg) {
    switch (mode) {
      case 0:
        {
          int what;

          EngineService service = (EngineService) target;

          msg.getClass();
          Messenger messenger = msg.replyTo;
          // A message that carries replyTo replaces the stored messenger; a message without one
          // leaves it in place.
          if (messenger != null) {
            service.replyTo = messenger;
          }

          what = msg.what;

          if (what != 1) {
            if (what != 2) {
              // The stop is sent only while running is set; at any other time message 3 does
              // nothing.
              if (what == 3 && service.running) {
                Engine.nativeStop();
                Handler handler = new Handler(service.controlThread.getLooper());

                // Follows the stop request after 1.5 s on the control thread.
                handler.postDelayed(new DeferredAction(2, service), 1500L);
              }
            } else {
              // Text for the engine's input, written only while the stream is open.
              String text = msg.getData().getString("text");

              // A missing text writes zero bytes but still flushes.
              if (text == null) text = "";

              try {

                // stdinPipe stays null unless the first start got exactly three descriptors, and
                // write or flush errors are swallowed.
                FileOutputStream out = service.stdinPipe;
                if (out != null) {

                  byte[] bytes = text.getBytes(Charsets.UTF_8);
                  bytes.getClass();

                  out.write(bytes);
                }

                OutputStream stream = service.stdinPipe;

                if (stream != null) {
                  stream.flush();
                }

              } catch (Exception e) {
              }
            }
          } else {
            // Starts a run; the engine is loaded and booted only the first time.
            Bundle data = msg.getData();
            data.getClass();

            // A start that arrives while running is set is dropped, and its args, cwd and token
            // are ignored.
            if (!service.running) {
              if (!service.started) {
                File file = StdLibInstaller.instance.installStd(service);

                // An exception anywhere in this block skips the rest of the certificate and
                // environment setup, but not the engine boot below.
                try {
                  // Collects the system CA certificates into one PEM file, rebuilt after a week.
                  File certs = new File(service.getFilesDir(), "cacerts.pem");
                  if (!certs.isFile() || System.currentTimeMillis() - certs.lastModified() > 604800000L) {
                    File caDir = new File("/system/etc/security/cacerts");

                    StringBuilder caBundle = new StringBuilder();

                    File[] listFiles = caDir.listFiles();

                    // Sorting by file name with SortComparator mode 1 keeps the bundle order
                    // stable from one rebuild to the next.
                    if (listFiles != null) for (File pem : (List<File>) ArraysKt.sortedWith(listFiles, new SortComparator(1))) {

                      pem.getClass();

                      String certText = FilesKt.readText(pem, Charsets.UTF_8);

                      int begin = StringsKt.indexOf(certText, "-----BEGIN CERTIFICATE-----", 0, false);
                      int end = StringsKt.indexOf(certText, "-----END CERTIFICATE-----", 0, false);
                      if (begin >= 0 && end > begin) {
                        // end + 25 takes in the 25-character END marker itself, and just the first
                        // certificate of each file is copied.
                        caBundle.append((CharSequence) certText, begin, end + 25);
                        caBundle.append('\n');
                      }
                    }

                    // An empty bundle writes nothing, so any older file stays in place.
                    if (caBundle.length() > 0) FilesKt.writeText(certs, caBundle.toString(), Charsets.UTF_8);
                  }

                  if (certs.isFile()) {

                    Os.setenv("SSL_CERT_FILE", certs.getAbsolutePath(), true);
                  }

                  // HOME and TMPDIR point into the app's own directories.
                  Os.setenv("HOME", service.getFilesDir().getAbsolutePath(), true);
                  Os.setenv("TMPDIR", service.getCacheDir().getAbsolutePath(), true);

                } catch (Exception ignored) {
                }

                Engine engine = Engine.INSTANCE;

                // This locks on Engine.INSTANCE just as Analyzer.ensureEngine does, so the library
                // is loaded once whichever path gets there first.
                synchronized (engine) {
                  if (!Engine.loaded) {
                    System.loadLibrary("salam");
                    Engine.loaded = true;
                  }
                }

                String absolutePath = file.getAbsolutePath();
                absolutePath.getClass();

                Engine.nativeBoot(absolutePath);

                // Descriptors for the engine's output, its errors and its input.
                int[] fds = Engine.nativeRedirect();
                // A null result counts as no descriptors; any count other than three leaves the
                // pipes unset, and the engine is still marked as started.
                if (fds == null) fds = new int[0];

                if (fds.length == 3) {
                  // The codes 10 and 11 given here match the what values the client mode prints as
                  // normal and error text.
                  service.startPipeReader(fds[0], 10, true);
                  service.startPipeReader(fds[1], 11, false);

                  // AutoCloseOutputStream takes over the input descriptor and closes it together
                  // with the stream.
                  service.stdinPipe = new ParcelFileDescriptor.AutoCloseOutputStream(ParcelFileDescriptor.adoptFd(fds[2]));
                }

                service.started = true;
              }

              service.running = true;

              ArrayList<String> list = data.getStringArrayList("args");

              if (list == null) {
                list = new ArrayList();
              }

              String cwd = data.getString("cwd");

              // Without a cwd the run starts in the app's files directory, and a missing token
              // reads as 0.
              if (cwd == null) cwd = service.getFilesDir().getAbsolutePath();

              int token = data.getInt("token");

              // The run gets its own thread with a 64 MiB stack.
              new Thread(null, new EngineRunTask(cwd, list, token), "salam-run", 67108864L).start();
            }
          }

          return true;
        }
      default:
        {
          EngineClient client = (EngineClient) target;
          EditorActivity activity = client.editor;
          String empty = "";
          msg.getClass();
          switch (msg.what) {
            case 10:
              {
                String text = msg.getData().getString("text");
                // Null text prints as empty, and the boolean is true only for the error stream on
                // code 11.
                activity.printToConsole(text != null ? text : empty, false);
                break;
              }
            case 11:
              {
                String text = msg.getData().getString("text");
                activity.printToConsole(text != null ? text : empty, true);
                break;
              }
            case 12:
              client.onRunFinished(msg.getData().getInt("token"), msg.getData().getInt("code"),
                  msg.getData().getLong("ms"));
              break;
            case 13:
              // Code 13 ends the client's current runningId with exit code 130 and zero elapsed
              // time.
              client.onRunFinished(client.runningId, 130, 0L);
              break;
            default:
              break;
          }
          return true;
        }
    }
  }
}
