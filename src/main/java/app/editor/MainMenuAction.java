/*
 * Handles the main screen's actions, chosen by kind. Kind 0 writes a trimmed version string into
 * the tagline view, 1 opens settings, 2 starts the new-file dialog and 3 launches the system
 * document picker. Any other kind offers a dialog of bundled examples. That path reads a
 * tab-separated asset index, picks the fa or en titles from the saved or device language, and
 * passes the list and that choice to FileChooserClickListener.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.cymevia.app.MainActivity;
import ir.cymevia.app.R;
import ir.cymevia.app.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class MainMenuAction implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainMenuAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String v = (String) arg;
                TextView view = activity.taglineView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("version");
                    throw null;
                }
                // Trimming drops surrounding whitespace, such as a trailing newline, before the
                // value is placed into the version_line format.
                view.setText(activity.getString(R.string.version_line, StringsKt.trim(v).toString()));
                return Unit.INSTANCE;
            }
            case 1: {
                View it = (View) arg;
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return Unit.INSTANCE;
            }
            case 2: {
                View it = (View) arg;
                activity.showNewFileDialog("", null);
                return Unit.INSTANCE;
            }
            case 3: {
                View it = (View) arg;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                try {
                    // Request code 10 identifies the picker's result when it returns to the
                    // activity; if starting fails, for example because no app handles the intent,
                    // only a toast is shown.
                    activity.startActivityForResult(intent, 10);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.no_picker, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            default: {
                View it = (View) arg;
                List examples;
                try {
                    InputStream inputStream = activity.getAssets().open("examples/index.tsv");
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    ArrayList lines = SalamUtils.readLines(bufferedReader);
                    ArrayList result = new ArrayList();
                    examples = result;
                    java.util.Iterator it2 = lines.iterator();
                    while (it2.hasNext()) {
                        String line = (String) it2.next();
                        FileItem ex = null;
                        // Splitting with limit 0 keeps every column; a line with fewer than four,
                        // like "a\tb\tc", is skipped, and any columns past the fourth are ignored.
                        List cols = StringsKt.split(line, new char[]{'\t'}, false, 0);
                        if (cols.size() >= 4) {
                            ex = new FileItem((String) cols.get(0), (String) cols.get(1), (String) cols.get(2), (String) cols.get(3));
                        }
                        if (ex != null) {
                            result.add(ex);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing asset, leaves the list empty, and an empty
                    // list shows no dialog at all.
                    examples = CollectionsKt.emptyList();
                }
                if (!examples.isEmpty()) {
                    SharedPreferences prefs = activity.getSharedPreferences("salam", 0);
                    // A saved ui_lang wins; with none saved, "en" is used only for an English
                    // device locale, and every other locale falls back to "fa".
                    String saved = prefs.getString("ui_lang", "");
                    if (saved == null) saved = "";
                    String uiLang;
                    if (saved.length() > 0) {
                        uiLang = saved;
                    } else {
                        String language = Locale.getDefault().getLanguage();
                        uiLang = Intrinsics.areEqual(language, "en") ? "en" : "fa";
                    }
                    // Any saved value other than "fa" selects the English titles.
                    boolean fa = uiLang.equals("fa");
                    ArrayList titles = new ArrayList(examples.size());
                    java.util.Iterator it3 = examples.iterator();
                    while (it3.hasNext()) {
                        // Only one branch of the conditional runs, so next() is called once per
                        // item and the titles line up with examples index for index.
                        titles.add(fa ? ((FileItem) it3.next()).titleFa : ((FileItem) it3.next()).titleEn);
                    }
                    String[] items = (String[]) titles.toArray(new String[0]);
                    new AlertDialog.Builder(activity).setTitle(R.string.examples).setItems(items, new FileChooserClickListener(examples, fa, activity)).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
