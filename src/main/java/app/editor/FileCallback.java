/*
 * Serves as a Function1 callback that receives an integer exit code. On zero, if file is a regular
 * file, it resolves labelRes to text and opens the file in the editor's viewer. Both modes run the
 * same code.
 */
package app.editor;

import ir.cymevia.app.EditorActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Opens [file] in the viewer under the label [labelRes] when the run ends with code 0. */
public final class FileCallback implements Function1 {
  public final int mode;
  public final File file;
  public final EditorActivity activity;
  public final int labelRes;

  public FileCallback(File file, EditorActivity activity, int labelRes, int mode) {
    this.mode = mode;
    this.file = file;
    this.activity = activity;
    this.labelRes = labelRes;
  }

  @Override
  public final Object invoke(Object p0) {
    switch (mode) {
      case 0:
        {
          int code = (Integer) p0;
          // A nonzero code or a missing file opens nothing, but Unit is still returned.
          if (code == 0 && file.isFile()) {
            String itemText = activity.getString(labelRes);
            itemText.getClass();
            activity.openViewer(file, itemText);
          }
          return Unit.INSTANCE;
        }
      default:
        {
          int code = (Integer) p0;
          if (code == 0 && file.isFile()) {
            String text_res = activity.getString(labelRes);
            text_res.getClass();
            activity.openViewer(file, text_res);
          }
          return Unit.INSTANCE;
        }
    }
  }

}
