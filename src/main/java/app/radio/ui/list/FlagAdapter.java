/*
 * Feeds a spinner or list with CountryItem rows. Both the closed view and the drop-down call
 * createItemView, which inflates the given layout and looks up a flag image by the item's code. It
 * then sets the name and size texts and colours them for the current theme.
 */
package app.radio.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.radio.CountryItem;
import app.util.AppUtils;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.List;

public class FlagAdapter extends ArrayAdapter<String> {
  public final List<CountryItem> items;
  public final Context context;
  public final LayoutInflater inflater;
  public final int layoutRes;
  public String packageName;

  /**
   * The raw List goes to ArrayAdapter and is also kept typed as CountryItem, so count and row data
   * come from one list.
   */
  public FlagAdapter(Context context, int layout, List items) {
    super(context, layout, 0, items);
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = layout;
    this.items = items;
    // Read once here so every row's flag lookup searches this app's package.
    this.packageName = context.getPackageName();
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
   * A new row is inflated on every call and convertView is ignored; a position past the end throws
   * from items.get.
   */
  public final View createItemView(int position, ViewGroup parent) {
    View view = inflater.inflate(layoutRes, parent, false);
    CountryItem item = items.get(position);
    Resources resources = context.getResources();
    // A code of "fr" builds the name "flag_fr" in the mipmap type; getIdentifier returns 0 when no
    // such resource exists.
    int flagId = resources.getIdentifier(
      AppUtils.newStringBuilder("flag_").append(item.code).toString(), 
      "mipmap", packageName);
    
    ((ImageView) view.findViewById(R.id.selector_flag)).setImageResource(flagId);
    ((TextView) view.findViewById(R.id.selector_text_item)).setText(item.name);
    ((TextView) view.findViewById(R.id.selector_size)).setText(String.valueOf(item.size));
    
    // White for any theme except AppThemeLight, which gets black.
    String colorStr = "#ffffffff";
    if (MainActivity.themeStyle == R.style.AppThemeLight) {
      colorStr = "#000000";
    }
    
    ((TextView) view.findViewById(R.id.selector_text_item)).setTextColor(Color.parseColor(colorStr));
    ((TextView) view.findViewById(R.id.selector_size)).setTextColor(Color.parseColor(colorStr));
    return view;
  }
}
