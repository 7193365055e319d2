package app.radio.ui;

import android.content.DialogInterface;

import app.data.radio.GenreTags;
import app.util.AppUtils;

public class GenreDialogClickListener implements DialogInterface.OnClickListener {
  public final CategoryNavigator panel;
  public final GenreTags tags;

  public GenreDialogClickListener(CategoryNavigator panel, GenreTags tags) {
    this.panel = panel;
    this.tags = tags;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which must be a valid index into tags.tags, because it is logged before anything else.
    System.out.println(AppUtils.newStringBuilder("SELECT::").append(tags.tags.get(which)).toString());
    String genre;
    String label;
    
    // Index 0 is the "all" entry and sends title plus allKey. Any other index sends its tag text
    // as both label and genre.
    if (which == 0) {
      label = tags.title;
      genre = tags.allKey;
    } else {
      label = tags.tags.get(which);
      genre = tags.tags.get(which);
    }
    
    panel.callback.onGenreChosen(label, genre);
    // The genre popup is dismissed only after the callback runs, and only if it is still showing.
    if (panel.popup.isShowing()) {
      panel.popup.dismiss();
    }
  }
}
