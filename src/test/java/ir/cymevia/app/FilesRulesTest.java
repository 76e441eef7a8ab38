/*
 * Checks two file rules in a Robolectric app context. SalamUtils turns raw input into a workspace
 * file name and picks a free name when the file exists. StdLibInstaller rebuilds a std directory
 * whose .version file does not match the one it installs.
 */
package ir.cymevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.editor.SalamUtils;
import app.editor.StdLibInstaller;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File names in the workspace and the installed standard library. */
@RunWith(RobolectricTestRunner.class)
public class FilesRulesTest {
    @Test
    public void namesAreCleanedAndKeptUnique() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The input is trimmed, the slash and colon become underscores, and .salam is added
        // because the name has no extension.
        assertEquals("a_b_c.salam", SalamUtils.sanitizeFileName(" a/b:c "));
        assertEquals("notes.txt", SalamUtils.sanitizeFileName("notes.txt"));
        // A blank name falls back to the default main.salam.
        assertEquals("main.salam", SalamUtils.sanitizeFileName("  "));
        Screens.workspaceFile("notes.v1.txt", "");
        // notes.v1.txt now exists, so the suffix -2 goes before the last extension only, not after
        // the first dot.
        assertEquals("notes.v1-2.txt", SalamUtils.uniqueFile(context, "notes.v1.txt").getName());
    }

    @Test
    public void aChangedVersionReinstallsTheStandardLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File std = new File(context.getFilesDir(), "std");
        std.mkdirs();
        Files.write(new File(std, ".version").toPath(), "0.9".getBytes());
        Files.write(new File(std, "old.salam").toPath(), "x".getBytes());
        // The directory and its marker exist, but the marker value 0.9 does not count as
        // installed.
        assertFalse(StdLibInstaller.isStdInstalled(context));

        assertEquals(std, StdLibInstaller.instance.installStd(context));
        assertEquals("1.0", Screens.read(new File(std, ".version")));
        assertTrue(new File(std, "text.salam").isFile());
        // The stale file is gone, so installing clears the directory rather than writing over it.
        assertFalse(new File(std, "old.salam").exists());
        assertTrue(StdLibInstaller.isStdInstalled(context));
    }
}
