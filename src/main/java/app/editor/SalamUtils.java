package app.editor;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.EmptyList;
import kotlin.io.FilePathComponents;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class SalamUtils {
    public static File getWorkspaceDir(Context context) {
        File file = new File(context.getFilesDir(), "workspace");
        file.mkdirs();
        return file;
    }
    public static String sanitizeFileName(String name) {
        String clean = StringsKt.trim(name).toString().replaceAll("[\\\\/:*?\"<>|\\u0000-\\u001f]", "_");
        if (clean.isEmpty()) clean = "main";
        return clean.contains(".") ? clean : clean + ".salam";
    }
    public static int coerceIn(int value, int lo, int hi) {
        if (lo > hi) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + hi + " is less than minimum " + lo + ".");
        if (value < lo) return lo;
        if (value > hi) return hi;
        return value;
    }
    public static final boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }
    public static final void closeSafely(Closeable closeable, Throwable th) throws IOException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        if (closeable == null) {
            return;
        }
        if (th == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th2) {
            if (th != th2) {
                // Old platforms lack Throwable.addSuppressed, so it is called reflectively there.
                if (Build.VERSION.SDK_INT < 19) {
                    Method method = Throwable.class.getMethod("addSuppressed", Throwable.class);
                    if (method != null) method.invoke(th, th2);
                } else {
                    th.addSuppressed(th2);
                }
            }
        }
    }
    public static final long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n = input.read(buffer); n >= 0; n = input.read(buffer)) {
            output.write(buffer, 0, n);
            total += (long) n;
        }
        return total;
    }
    public static File uniqueFile(Context context, String name) {
        String clean = sanitizeFileName(name);
        File file = new File(getWorkspaceDir(context), clean);
        if (!file.exists()) return file;
        int dot = StringsKt.lastIndexOf(clean, '.', StringsKt.getLastIndex(clean), false);
        String base = dot == -1 ? clean : clean.substring(0, dot);
        int dot2 = StringsKt.lastIndexOf(clean, '.', StringsKt.getLastIndex(clean), false);
        String ext = dot2 == -1 ? "salam" : clean.substring(dot2 + 1, clean.length());
        int i = 2;
        while (file.exists()) {
            file = new File(getWorkspaceDir(context), base + "-" + i + "." + ext);
            i++;
        }
        return file;
    }
    public static String readExample(Context context, String name, String lang) {
        try (InputStream input = context.getAssets().open("examples/" + lang + "/" + name + ".salam")) {
            return readText(new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192));
        } catch (Exception e) {
            return null;
        }
    }
    public static String getUiLanguage(ThemedActivity activity) {
        String saved = activity.getSharedPreferences("salam", 0).getString("ui_lang", "");
        if (saved == null) saved = "";
        if (saved.length() > 0) return saved;
        return Intrinsics.areEqual(Locale.getDefault().getLanguage(), "en") ? "en" : "fa";
    }
    public static boolean isDarkTheme(ThemedActivity activity) {
        int mode = activity.getSharedPreferences("salam", 0).getInt("theme", 0);
        if (mode == 1) return false;
        if (mode == 2) return true;
        return (activity.getResources().getConfiguration().uiMode & 48) == 32;
    }
    public static final byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, input.available()));
        copyStream(input, output);
        return output.toByteArray();
    }
    // Splits a path into its root (drive, UNC share or leading separator) and the remaining segments.
    public static final FilePathComponents splitPath(File file) {
        String pathName = file.getPath();
        char sep = File.separatorChar;
        int firstSep = StringsKt.indexOf(pathName, sep, 0, false);
        int splitPos = 0;
        if (firstSep == 0) {
            if (pathName.length() > 1 && pathName.charAt(1) == sep) {
                int nextSep = StringsKt.indexOf(pathName, sep, 2, false);
                if (nextSep < 0) {
                    splitPos = 1;
                } else {
                    int driveSep = StringsKt.indexOf(pathName, sep, nextSep + 1, false);
                    splitPos = driveSep >= 0 ? driveSep + 1 : pathName.length();
                }
            } else {
                splitPos = 1;
            }
        } else if (firstSep <= 0 || pathName.charAt(firstSep - 1) != ':') {
            if (firstSep == -1) {
                if (pathName.length() > 0) {
                    char c = pathName.charAt(pathName.length() - 1);
                    if (SalamUtils.charsEqual(c, ':', false)) {
                        splitPos = pathName.length();
                    }
                }
            }
        } else {
            splitPos = firstSep + 1;
        }
        String rootName = pathName.substring(0, splitPos);
        String relPath = pathName.substring(splitPos);
        List segments;
        if (relPath.length() == 0) {
            segments = EmptyList.INSTANCE;
        } else {
            List<String> parts = StringsKt.split(relPath, new char[]{sep}, false, 0);
            ArrayList<File> fileList = new ArrayList<>(parts.size());
            for (String part : parts) {
                fileList.add(new File(part));
            }
            segments = fileList;
        }
        return new FilePathComponents(new File(rootName), segments);
    }
    public static final ArrayList<String> readLines(BufferedReader br) {
        try {
            ArrayList<String> list = new ArrayList<>();
            try {
                for (Iterator iterator = TextStreamsKt.lineSequence(br).iterator(); iterator.hasNext();) {
                    String line = (String) iterator.next();
                    list.add(line);
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    closeSafely(br, th);
                }
            }
            br.close();
            return list;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }
    public static final String readText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
            writer.write(buffer, 0, n);
        }
        String text = writer.toString();
        return text;
    }
    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
