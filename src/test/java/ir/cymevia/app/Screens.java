package ir.cymevia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.editor.SalamUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the tests do as a user: open screens through their callers, touch views, read the screen. */
final class Screens {
    private Screens() {
    }

    static File workspaceFile(String name, String text) throws Exception {
        File file = new File(SalamUtils.getWorkspaceDir(RuntimeEnvironment.getApplication()), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static void settle(BooleanSupplier done) throws Exception {
        assertTrue("the screen did not get there in time", AndroidHost.settle(done));
    }

    /** Starts the launcher, taps the file's row and starts the editor with the intent the tap sent. */
    static EditorActivity openEditor(String text) throws Exception {
        File file = workspaceFile("main.salam", text);
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        int row = main.workspaceFiles.indexOf(file);
        list.performItemClick(list.getChildAt(row), row, row);
        return openEditor(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the editor with the intent a screen sent and waits for its first analysis. */
    static EditorActivity openEditor(Intent intent) throws Exception {
        EditorActivity editor = AndroidHost.start(EditorActivity.class, intent);
        // the language detection comes back from the analyzer thread
        settle(() -> editor.subtitle.getText().length() > 0 && editor.editor.styleVersion == editor.editor.version);
        return editor;
    }

    /** Opens the editor's "more" menu and picks the item with this id. */
    static void menu(EditorActivity editor, int id) {
        described(editor, editor.getString(R.string.more)).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    static View described(Activity activity, String description) {
        return described(activity.getWindow().getDecorView(), description);
    }

    static View described(View root, String description) {
        View view = search(root, v -> description.contentEquals(String.valueOf(v.getContentDescription())));
        assertTrue("no view described as " + description, view != null);
        return view;
    }

    static TextView text(Activity activity, String text) {
        View view = search(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertTrue("no view shows " + text, view != null);
        return (TextView) view;
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(search(root, type::isInstance));
    }

    interface Match {
        boolean test(View view);
    }

    static View search(View view, Match match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
