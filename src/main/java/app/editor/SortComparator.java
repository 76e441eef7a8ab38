/*
 * Compares either Diagnostic objects or Files, as mode picks; it boxes each key and compares the
 * boxed values.
 */
package app.editor;

import java.io.File;
import java.util.Comparator;

/** Mode 0 orders diagnostics by start, mode 1 files by name, other modes files newest first. */
public final class SortComparator implements Comparator {
  public final int mode;

  public SortComparator(int mode) {
    this.mode = mode;
  }

  @Override
  public final int compare(Object p0, Object p1) {
    switch (mode) {
      case 0:
        {
          Integer i = ((Diagnostic) p0).start;
          Integer y = ((Diagnostic) p1).start;
          // == on the boxes just short-cuts identical objects, and compareTo decides the rest;
          // starts 4 and 9 give a negative result.
          return i == y ? 0 : i.compareTo(y);
        }
      case 1:
        {
          int i = 0;
          String nx = ((File) p0).getName();
          String ny = ((File) p1).getName();
          // Identical name references return 0 early; otherwise a null name sorts first.
          if (nx == ny) {
            return 0;
          } else {
            if (nx == null) i = -1;
            else if (ny == null) i = 1;
            else i = nx.compareTo(ny);
            return i;
          }
        }
      default:
        {
          Long y = ((File) p1).lastModified();
          Long x = ((File) p0).lastModified();
          // The arguments are swapped, so a file modified later sorts ahead of an older one.
          return y == x ? 0 : y.compareTo(x);
        }
    }
  }

}
