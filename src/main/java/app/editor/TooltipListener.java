package app.editor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

/** Shows the button's content description as a toast on long press. */
public final class TooltipListener implements View.OnLongClickListener {
  public final ImageButton button;

  public TooltipListener(ImageButton button) {
    this.button = button;
  }

  @Override
  public final boolean onLongClick(View it) {
    Toast.makeText(button.getContext(), button.getContentDescription(), Toast.LENGTH_SHORT).show();
    return true;
  }
}
