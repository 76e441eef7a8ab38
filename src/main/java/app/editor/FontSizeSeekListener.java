/*
 * Turns seek bar progress into a font size, updating the label, the preview text and the stored
 * preference on every change.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.cymevia.app.R;
import ir.cymevia.app.SettingsActivity;

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
   public final TextView label; public final SettingsActivity activity; public final TextView sizePreview;
   public FontSizeSeekListener(TextView label, SettingsActivity activity, TextView sizePreview) { this.label = label; this.activity = activity; this.sizePreview = sizePreview; }
   @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress is offset by 10, so progress 0 gives size 10 and progress 8 gives 18.
      float size = 10 + progress;
      label.setText(activity.getString(R.string.font_size, (int) size));
      sizePreview.setTextSize(size);
      SharedPreferences prefs = activity.getSharedPreferences("salam", Context.MODE_PRIVATE);
      // The size is stored under font_size with apply, which writes in the background on each drag
      // step.
      prefs.edit().putFloat("font_size", size).apply();
   }
   @Override public void onStartTrackingTouch(SeekBar seekBar) {}
   @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
