/*
 * Shows MainActivity's workspaceFiles as rows with a file icon, the file name and a line giving
 * the file's age and size. Count, items and rows all read that list on each call, so the adapter
 * keeps no copy of its own. getView builds a row once and afterwards only rebinds the two text
 * views it finds by tag.
 */
package app.editor;

import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.cymevia.app.MainActivity;
import ir.cymevia.app.R;

import java.io.File;

public final class FileListAdapter extends BaseAdapter {
    public final MainActivity activity;

    public FileListAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.workspaceFiles.size();
    }

    @Override
    public final Object getItem(int i) {
        return (File) activity.workspaceFiles.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, so an id does not follow its file when the list changes.
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = null;
        // Only a LinearLayout is reused as a recycled row; anything else, or null, makes a fresh
        // one.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        }
        if (row == null) {
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(0);
            card.setGravity(16);
            card.setPadding(activity.dpToPx(14), activity.dpToPx(12), activity.dpToPx(14), activity.dpToPx(12));
            card.setBackground(ThemedActivity.createRipple(activity, activity.getPalette().background, 14.0f));
            card.setDuplicateParentStateEnabled(true);
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.ic_file);
            imageView.setImageTintList(ColorStateList.valueOf(-41984));
            card.addView(imageView, new LinearLayout.LayoutParams(activity.dpToPx(24), activity.dpToPx(24)));
            LinearLayout text = new LinearLayout(activity);
            text.setOrientation(1);
            text.setPadding(activity.dpToPx(14), 0, 0, 0);
            TextView name = activity.newTextView("", 15.0f, activity.getPalette().consoleText, true);
            // The tags "name" and "meta" are how getView finds these views again on recycled rows,
            // so each must stay unique within a row.
            name.setTag("name");
            name.setTextDirection(5);
            name.setTextAlignment(5);
            name.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            text.addView(name);
            TextView meta = activity.newTextView("", 12.0f, activity.getPalette().dimText, false);
            meta.setTag("meta");
            meta.setTextDirection(5);
            meta.setTextAlignment(5);
            meta.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            text.addView(meta);
            ThemedActivity.fillWeight(activity, text);
            card.addView(text);
            // The outer wrapper adds 3 dp above and below to space the cards; it, not the card, is
            // the row that is returned and recycled.
            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setPadding(0, activity.dpToPx(3), 0, activity.dpToPx(3));
            wrapper.addView(card, new LinearLayout.LayoutParams(-1, -2));
            row = wrapper;
        }
        File file = (File) activity.workspaceFiles.get(position);
        TextView nameView = (TextView) row.findViewWithTag("name");
        nameView.setText(file.getName());

        TextView metaView = (TextView) row.findViewWithTag("meta");
        long lastModified = file.lastModified();

        // The meta line joins the relative time and the short size with a middle dot, as in "5
        // minutes ago · 2.1 kB".
        CharSequence relative = DateUtils.getRelativeTimeSpanString(lastModified);
        String size = Formatter.formatShortFileSize(activity, file.length());
        metaView.setText(relative + " \u00b7 " + size);
        return row;
    }
}
