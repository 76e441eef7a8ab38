package ir.cymevia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.ViewGroup;

import app.editor.OutputReader;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** How a run's output, its end and the console follow the engine. */
@RunWith(RobolectricTestRunner.class)
public class RunRulesTest {
    @Test
    public void theEndOfRunMarkSplitAcrossReadsEndsTheRunAndKeepsTheTextAround() {
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        List<String> got = new ArrayList<>();
        service.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            Bundle data = msg.getData();
            got.add(msg.what == 12 ? "end " + data.getInt("token") + " " + data.getInt("code") + " " + data.getLong("ms") : msg.what + " " + data.getString("text"));
            return true;
        }));
        String[] reads = {"out\u0001salam-e", "xit:7:3:42\u0001\nmore"};
        new OutputReader(new FileInputStream(FileDescriptor.in) {
            int next;

            @Override
            public int read(byte[] buffer) {
                if (next == reads.length) return -1;
                byte[] bytes = reads[next++].getBytes(StandardCharsets.UTF_8);
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);
                return bytes.length;
            }
        }, true, service, 10).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("10 out", "end 7 3 42", "10 more"), got);
    }

    @Test
    public void aReportForAnotherRunIsIgnoredAndAFailedRunShowsItsCode() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        editor.runService.runningId = 5;
        for (int token : new int[]{4, 5}) {
            Message done = Message.obtain(null, 12);
            done.getData().putInt("token", token);
            done.getData().putInt("code", 3);
            done.getData().putLong("ms", 1500);
            editor.runService.replyTo.send(done);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(token == 4 ? 5 : 0, editor.runService.runningId);
        }
        assertEquals("Exit code 3 \u00b7 1.50 s", editor.console.statusLabel.getText().toString());
        assertEquals("999 ms", EditorActivity.formatDuration(999));
    }

    @Test
    public void aFailingRunStreamsItsErrorsAndShowsItsExitCode() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\n    println y\nend\n");
        editor.runButton.performClick();
        String error = "main.salam:2: unknown name 'y'\n";
        Screens.settle(() -> editor.runService.runningId == 0 && editor.console.outputView.getText().toString().equals(error));
        android.text.style.ForegroundColorSpan[] spans = editor.console.output.getSpans(0, 1, android.text.style.ForegroundColorSpan.class);
        assertEquals(editor.getPalette().error, spans[0].getForegroundColor());
        assertEquals(true, editor.console.statusLabel.getText().toString().startsWith("Exit code 1 \u00b7 "));
    }

    @Test
    public void aSecondCommandWhileOneRunsIsRefused() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        editor.runService.runningId = 1;
        Screens.menu(editor, 2);
        assertEquals(editor.getString(R.string.busy), ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.callbacks.size());
    }

    @Test
    public void theConsoleIsCappedLowerWhenTheScreenIsShort() throws Exception {
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        int display = editor.getResources().getDisplayMetrics().heightPixels;
        editor.consoleHeight = display;
        ViewGroup.LayoutParams params = editor.console.getLayoutParams();
        editor.adjustConsoleHeight(display / 2);
        assertEquals((int) (display / 2 * 0.35f), params.height);
        editor.adjustConsoleHeight(display);
        assertEquals(display / 2, params.height);
    }
}
