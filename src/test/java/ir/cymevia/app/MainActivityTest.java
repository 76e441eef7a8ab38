/*
 * Drives MainActivity's file list through its views and dialogs as a user would, and reads back
 * what it shows or starts. The rows helper renders each adapter row into a "name | meta" string.
 * The started helper takes the next intent the activity sent, so each check sees only the latest
 * start. The longPress helper opens a row's action menu and returns whatever dialog that action
 * shows. Files are written into the workspace before the launcher starts, because the list is read
 * from disk when the screen appears.
 */
package ir.cymevia.app;

import static ir.cymevia.app.Screens.find;
import static ir.cymevia.app.Screens.press;
import static ir.cymevia.app.Screens.read;
import static ir.cymevia.app.Screens.settle;
import static ir.cymevia.app.Screens.text;
import static ir.cymevia.app.Screens.workspaceFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The file list's jobs, each as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Builds every row through the adapter rather than the on-screen children, so rows outside the
     * visible area are included too. It joins the views tagged name and meta.
     */
    static List<String> rows(MainActivity main) {
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewWithTag("name")).getText() + " | " + ((TextView) row.findViewWithTag("meta")).getText());
        }
        return names;
    }

    /**
     * Each call consumes one started intent, so two calls in a row return different starts.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesTheWorkspaceNewestFirstAndRefreshesOnResume() throws Exception {
        // Fixed modification times make the newest-first order predictable: new.salam is later
        // than old.salam.
        workspaceFile("old.salam", "func main:\nend\n").setLastModified(1_000_000_000_000L);
        workspaceFile("new.salam", "x").setLastModified(1_500_000_000_000L);
        // A dot-file in the workspace must not appear as a row, which is why only two rows are
        // expected.
        workspaceFile(".hidden", "x");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        List<String> rows = rows(controller.get());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("new.salam | ") && rows.get(0).endsWith(" \u00b7 1 B"));
        // The meta text ends with the size: "func main:\n" is 11 bytes and "end\n" is 4 bytes,
        // giving 15 B.
        assertTrue(rows.get(1), rows.get(1).startsWith("old.salam | ") && rows.get(1).endsWith(" \u00b7 15 B"));

        workspaceFile("newest.salam", "x");
        // A file added while the screen is open only appears after a pause and resume, which
        // reloads the list.
        controller.pause().resume();
        assertTrue(rows(controller.get()).get(0).startsWith("newest.salam | "));
    }

    @Test
    public void tappingARowOpensTheEditor() throws Exception {
        File file = workspaceFile("a.salam", "x");
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        // A null view is enough because the click handler uses the position, and the first row is
        // the only file.
        find(main.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Intent intent = started(main);
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("path"));
    }

    @Test
    public void newFileTakesADefaultOrUniqueNameAndTheChosenTemplate() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        // On the first pass a blank name takes the default main.salam. On the second pass "main"
        // gets .salam added, and since main.salam now exists it becomes main-2.salam.
        for (String expected : new String[]{"main.salam", "main-2.salam"}) {
            text(main, main.getString(R.string.new_file)).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View box = shadowOf(dialog).getView();
            find(box, EditText.class).setText(expected.equals("main.salam") ? " " : "main");
            ((RadioButton) Screens.search(box, v -> v instanceof RadioButton && ((RadioButton) v).getText().toString().equals("English"))).setChecked(true);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent intent = started(main);
            File file = new File(intent.getStringExtra("path"));
            assertEquals(expected, file.getName());
            assertEquals("func main:\n    println \"Hello, Salam!\"\nend\n", read(file));
        }
        // The last language chosen is stored under new_lang, presumably so the next new-file
        // dialog starts with it.
        assertEquals("en", main.getSharedPreferences("salam", 0).getString("new_lang", ""));

        text(main, main.getString(R.string.new_file)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String persian = main.getString(R.string.lang_fa);
        ((RadioButton) Screens.search(shadowOf(dialog).getView(), v -> v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(persian))).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The editor's subtitle shows the language the file was created in, so picking Persian
        // gives the lang_fa label.
        assertEquals(persian, Screens.openEditor(started(main)).subtitle.getText().toString());
    }

    @Test
    public void anExampleIsCopiedIntoTheWorkspaceAndOpened() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        text(main, main.getString(R.string.examples)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the examples list is the echo example, which is copied under the name
        // echo.salam.
        assertEquals("Echo a line", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        File file = new File(started(main).getStringExtra("path"));
        assertEquals("echo.salam", file.getName());
        assertTrue(read(file).contains("readln"));
    }

    @Test
    public void importPutsThePickedDocumentIntoTheNewFileDialog() throws Exception {
        File picked = File.createTempFile("notes", ".salam");
        Files.write(picked.toPath(), "println 1\n".getBytes());
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        text(main, main.getString(R.string.import_file)).performClick();
        // Import asks the system picker for a document and waits for its result, instead of
        // starting an activity directly.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picked document comes back as a file URI, and its name fills the new-file dialog.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picked.getName(), find(shadowOf(dialog).getView(), EditText.class).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("println 1\n", read(new File(started(main).getStringExtra("path"))));
    }

    /**
     * Finds the row by walking workspaceFiles, so it relies on the list and adapter sharing one
     * order. Menu items are 0 rename, 1 duplicate, 2 export, 3 share and 4 delete.
     */
    static AlertDialog longPress(MainActivity main, String name, int item) {
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        int row = 0;
        while (!main.workspaceFiles.get(row).getName().equals(name)) row++;
        // Calls the listener directly so the row position is exact, whatever rows are drawn.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idling the main looper lets the chosen action show its own dialog before the latest one
        // is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fileActionsOnLongPress() throws Exception {
        File taken = workspaceFile("taken.salam", "t");
        workspaceFile("a.salam", "a");
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        AlertDialog rename = longPress(main, "a.salam", 0);
        // The typed "taken" becomes taken.salam, which already exists, so the rename is refused
        // with a toast.
        find(shadowOf(rename).getView(), EditText.class).setText("taken");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.name_taken), ShadowToast.getTextOfLatestToast());
        rename = longPress(main, "a.salam", 0);
        find(shadowOf(rename).getView(), EditText.class).setText("b");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows(main).toString().contains("b.salam"));

        longPress(main, "b.salam", 1);
        // Duplicating b.salam yields b-2.salam with the same bytes, "a".
        assertEquals("a", read(main.workspaceFiles.stream().filter(f -> f.getName().equals("b-2.salam")).findFirst().get()));

        longPress(main, "b.salam", 2);
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        // Export suggests the file's current name as the title of the document to create.
        assertEquals("b.salam", create.getStringExtra(Intent.EXTRA_TITLE));
        File exported = File.createTempFile("export", ".salam");
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        assertEquals("a", read(exported));

        longPress(main, "b.salam", 3);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, and that
        // intent carries the file's text.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a", share.getStringExtra(Intent.EXTRA_TEXT));

        // Delete first asks for confirmation, and only the positive button removes the file and
        // its row.
        AlertDialog confirm = longPress(main, "taken.salam", 4);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(taken.exists());
        assertFalse(rows(main).toString().contains("taken.salam"));
    }

    @Test
    public void theLoadingLineHidesAndTheVersionShowsOnceTheEngineIsReady() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        // The tagline fills in only after the engine replies, so the check waits until loading is
        // hidden and the text is set.
        settle(() -> main.loadingView.getVisibility() == View.GONE && main.taglineView.length() > 0);
        assertEquals("Salam 0.1-standin", main.taglineView.getText().toString());
    }
}
