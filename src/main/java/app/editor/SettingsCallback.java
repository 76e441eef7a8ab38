/*
 * Callbacks for the settings screen, selected by kind. Kind 0 stores the UI language picked from a
 * list, kind 1 shows the engine version in a TextView, and other kinds open a URL. The
 * two-argument constructor always builds kind 1.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import ir.cymevia.app.R;
import ir.cymevia.app.SettingsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SettingsCallback implements Function1 {
   public final int kind; public final SettingsActivity activity; public final Object payload;
   public SettingsCallback(TextView payload, SettingsActivity activity) { this.kind = 1; this.payload = payload; this.activity = activity; }
   public SettingsCallback(SettingsActivity activity, Object payload, int kind) { this.kind = kind; this.activity = activity; this.payload = payload; }
   @Override public Object invoke(Object o) {
      switch (kind) {
      case 0:
         List langs = (List) payload;
         // o is the selected index into langs, so the stored ui_lang value is the list entry at
         // that position.
         int which = (Integer) o;
         String value = (String) langs.get(which);
         SharedPreferences prefs = activity.getSharedPreferences("salam", Context.MODE_PRIVATE);
         prefs.edit().putString("ui_lang", value).apply();
         // Recreate to apply locale
         activity.recreate();
         return Unit.INSTANCE;
      case 1:
         TextView currentVersion = (TextView) payload;
         String rawVersion = (String) o;
         // The raw version is trimmed so surrounding whitespace or newlines do not show in the
         // label.
         currentVersion.setText(activity.getString(R.string.engine_version, StringsKt.trim(rawVersion).toString()));
         return Unit.INSTANCE;
      default:
         String url = (String) payload;
         View v = (View) o;
         try {
            // Any exception from starting the view intent, such as no app handling the URL, is
            // swallowed.
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
         } catch (Exception ignored) {}
         return Unit.INSTANCE;
      }
   }
}
