/*
 * Feeds a spinner or list with CityItem rows. Both the closed view and the drop-down call
 * createItemView, which inflates the given layout and hands the item's name and size to showItem.
 * showItem fills the two text views and colours them for the current theme.
 */
package app.radio.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.data.radio.CityItem;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.List;

public class ChoiceAdapter extends ArrayAdapter<String> {
  public final List<CityItem> items;
  public final LayoutInflater inflater;
  public final int layoutRes;

  /**
   * The raw List goes to ArrayAdapter and is also kept typed as CityItem, so row count and row
   * data come from the same list.
   */
  public ChoiceAdapter(Context context, int layout, List items) {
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
   * Each call inflates a new row and ignores convertView; a position past the end throws from
   * items.get.
   */
  public final View createItemView(int position, ViewGroup parent) {
    CityItem item = items.get(position);
    return showItem(inflater.inflate(layoutRes, parent, false), item.name, item.size);
  }

  /**
   * Fills a row of layout adapter_region with a name and a size, in the theme's text colour.
   */
  public static View showItem(View view, String name, int size) {
    ((TextView) view.findViewById(R.id.selector_text_item)).setText(name);
    ((TextView) view.findViewById(R.id.selector_size)).setText(String.valueOf(size));
    
    // White for any theme except AppThemeLight, which gets black; both text views share the
    // colour.
    String colorStr = "#ffffffff";
    if (MainActivity.themeStyle == R.style.AppThemeLight) {
      colorStr = "#000000";
    }
    
    ((TextView) view.findViewById(R.id.selector_text_item)).setTextColor(Color.parseColor(colorStr));
    ((TextView) view.findViewById(R.id.selector_size)).setTextColor(Color.parseColor(colorStr));
    return view;
  }
}
