package app.editor;

import ir.cymevia.app.EditorActivity;

import java.io.File;
import java.io.FileFilter;

/** Mode 0 accepts files by name suffix; other modes accept regular files that are not hidden. */
public final class VisibleFileFilter implements FileFilter {
  public final int mode;

  public VisibleFileFilter(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean accept(File file) {
    switch (mode) {
      case 0:
        {
          String sName = file.getName();
          sName.getClass();
          return sName.endsWith(".c");
        }
      default:
        if (file.isFile()) {
          String name = file.getName();
          name.getClass();
          if (!name.startsWith(".")) return true;
        }
        return false;
    }
  }

}
