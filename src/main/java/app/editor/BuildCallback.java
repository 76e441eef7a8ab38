/*
 * Receives a build's exit code as a boxed Integer and acts on it by mode: it either starts the
 * preview activity, or opens the generated C source in the editor's viewer. It returns Unit in
 * every branch, and a nonzero code leaves everything as it was.
 */
package app.editor;

import android.content.Intent;
import android.view.View;

import ir.cymevia.app.EditorActivity;
import ir.cymevia.app.PreviewActivity;
import ir.cymevia.app.R;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Mode 0 opens the preview for [file]; other modes show the C generated for it. */
public final class BuildCallback implements Function1 {
  public final int mode;
  public final File file;
  public final EditorActivity activity;

  public BuildCallback(File file, EditorActivity activity, int mode) {
    this.mode = mode;
    this.file = file;
    this.activity = activity;
  }

  @Override
  public final Object invoke(Object p0) {
    File source = null;
    // p0 has to be an Integer; any other type fails this cast.
    int code = (Integer) p0;
    switch (mode) {
      case 0:
        {

          // Both a zero code and a regular file are needed, so the console is hidden just before
          // the preview starts and at no other time.
          if (code == 0 && file.isFile()) {

            View console = activity.console;
            if (console == null) {
              // An unset console throws here, before any preview is launched.
              Intrinsics.throwUninitializedPropertyAccessException("console");
              throw null;
            }
            console.setVisibility(View.GONE);

            activity.startActivity(
                new Intent(activity, PreviewActivity.class).putExtra("path", file
                    .getAbsolutePath()));
          }

          return Unit.INSTANCE;
        }
      default:
        {

          // The generated main file, or else the first match in the build folder.
          File buildDir = new File(file, ".salam-build");
          File mainFile = new File(buildDir, "salam_mod_main.c");
          // mainFile is set to null when it is missing so the fallback search runs; listFiles
          // returns null for a missing build folder, which leaves source null.
          if (!mainFile.isFile()) {
            mainFile = null;
          }
          if (mainFile == null) {
            File[] files = buildDir.listFiles(new VisibleFileFilter(0));
            if (files != null && files.length != 0) {
              source = files[0];
            }
          } else {
            source = mainFile;
          }

          // Even on a zero code, nothing opens when no C file was found.
          if (code == 0 && source != null) {
            String label = activity.getString(R.string.inspect_c);
            label.getClass();
            activity.openViewer(source, label);
          }

          return Unit.INSTANCE;
        }
    }
  }

}
