package app.radio.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.data.radio.Record;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.ArrayList;

/**
 * Spinner adapter over Record entries (regions) that shows each text and count.
 */
public class RegionAdapter extends ArrayAdapter<Record> {
  public final ArrayList<Record> items;
  public final LayoutInflater inflater;
  public final int layoutRes;

  public RegionAdapter(Context context, int layout, ArrayList<Record> items) {
    super(context, layout, 0, items);
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = layout;
    this.items = items;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createItemView(position, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return createItemView(position, parent);
  }

  /**
   * Inflates a fresh view on every call, so the closed spinner and the drop-down share one layout.
   * position must be within items.
   */
  public final View createItemView(int position, ViewGroup parent) {
    View view = inflater.inflate(layoutRes, parent, false);
    Record item = items.get(position);

    ((TextView) view.findViewById(R.id.selector_text_item)).setText(item.text);
    ((TextView) view.findViewById(R.id.selector_size)).setText(String.valueOf(item.count));

    // White is the default. Only the light theme switches the text to black.
    String colorStr = "#ffffffff";
    if (MainActivity.themeStyle == R.style.AppThemeLight) {
      colorStr = "#000000";
    }

    ((TextView) view.findViewById(R.id.selector_text_item)).setTextColor(Color.parseColor(colorStr));
    ((TextView) view.findViewById(R.id.selector_size)).setTextColor(Color.parseColor(colorStr));
    return view;
  }
}
