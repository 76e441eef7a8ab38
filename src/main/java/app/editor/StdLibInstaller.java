/*
 * Installs a std library shipped in the app assets into a std folder under the files directory. It
 * decides whether an install is needed by comparing a .version marker there with the bundled
 * std.version asset. installStd extracts std.zip into std.tmp, writes the marker, then replaces
 * std by rename or copy. Checked exceptions are rethrown unchecked through sneakyThrow.
 */
package app.editor;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.io.FilesKt;
import kotlin.io.OnErrorAction;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class StdLibInstaller {
   public static final StdLibInstaller instance = new StdLibInstaller();
   /** Reads the version of the std library bundled in the assets. */
   public static String readStdVersion(Context context) {
      try {
         InputStream in = context.getAssets().open("std.version");
         String version;
         try {
            // The text is trimmed, so a trailing newline in the asset cannot cause a mismatch with
            // the marker, which is written from this same trimmed value.
            version = StringsKt.trim(new String(SalamUtils.readAllBytes(in), Charsets.UTF_8)).toString();
         } catch (Throwable e) {
            try {
               throw e;
            } finally {
               SalamUtils.closeSafely(in, e);
            }
         }
         in.close();
         return version;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }
   public static boolean isStdInstalled(Context context) {
      // Calling getClass acts as a null check on context.
      context.getClass();
      File marker = new File(new File(context.getFilesDir(), "std"), ".version");
      return marker.isFile() && FilesKt.readText(marker, Charsets.UTF_8).equals(readStdVersion(context));
   }
   /** Installs the bundled std library into internal storage, extracting it when the installed version differs. */
   public synchronized File installStd(Context context) {
      try {
         context.getClass();
         File filesDir = context.getFilesDir();
         File installDir = new File(filesDir, "std");
         if (isStdInstalled(context)) {
            return installDir;
         }
         // std.tmp is wiped first so leftovers from an earlier failed run are not included; the
         // method is synchronized, so calls on the same object never fill this folder at the same
         // time.
         File tmp = new File(context.getFilesDir(), "std.tmp");
         FilesKt.deleteRecursively(tmp);
         tmp.mkdirs();
         // root ends with the separator so that a sibling path such as std.tmpx cannot pass the
         // startsWith test below.
         String root = tmp.getCanonicalPath() + File.separator;
         InputStream inputStream = context.getAssets().open("std.zip");
         try {
            // An existing BufferedInputStream is reused; any other stream is wrapped with an
            // 8192-byte buffer.
            ZipInputStream zin = new ZipInputStream(inputStream instanceof BufferedInputStream ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream, 8192));
            try {
               while (true) {
                  ZipEntry entry = zin.getNextEntry();
                  if (entry == null) {
                     break;
                  }
                  String name = entry.getName();
                  File outFile = new File(tmp, name);
                  String canonicalPath = outFile.getCanonicalPath();
                  // Skip entries that would land outside the extraction folder
                  if (!canonicalPath.startsWith(root)) {
                     continue;
                  }
                  if (entry.isDirectory()) {
                     outFile.mkdirs();
                     continue;
                  }
                  // Parent folders are also created for file entries, since a zip need not list
                  // directory entries before the files inside them.
                  File parent = outFile.getParentFile();
                  if (parent != null) {
                     parent.mkdirs();
                  }
                  FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                  try {
                     SalamUtils.copyStream(zin, fileOutputStream);
                  } catch (Throwable copyError) {
                     try {
                        throw copyError;
                     } finally {
                        SalamUtils.closeSafely(fileOutputStream, copyError);
                     }
                  }
                  fileOutputStream.close();
               }
            } catch (Throwable zipError) {
               try {
                  throw zipError;
               } finally {
                  SalamUtils.closeSafely(zin, zipError);
               }
            }
            zin.close();
         } catch (Throwable readError) {
            try {
               throw readError;
            } finally {
               SalamUtils.closeSafely(inputStream, readError);
            }
         }
         inputStream.close();
         // The marker is written only after every entry has been extracted, so a failed extraction
         // leaves no marker in std.tmp.
         FilesKt.writeText(new File(tmp, ".version"), readStdVersion(context), Charsets.UTF_8);
         FilesKt.deleteRecursively(installDir);
         // If the rename fails, tmp is copied into installDir and then deleted; a copy error stops
         // the copy.
         if (!tmp.renameTo(installDir)) {
            FilesKt.copyRecursively(tmp, installDir, false, (file, error) -> OnErrorAction.TERMINATE);
            FilesKt.deleteRecursively(tmp);
         }
         return installDir;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }
   /**
    * Throws any Throwable without declaring it, because the cast to T is erased; the return type
    * only lets callers write throw sneakyThrow(t).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
