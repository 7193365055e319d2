/*
 * Binds a list of region Records to a spinner: the closed view and each drop-down row both come
 * from createItemView, which inflates layoutRes and lets ChoiceAdapter.showItem fill in the
 * record's text and count.
 */
package app.radio.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.data.radio.Record;

import java.util.ArrayList;

/**
 * Spinner adapter over Record entries (regions) that shows each text and count.
 */
public class RegionAdapter extends ArrayAdapter<Record> {
  public final ArrayList<Record> items;
  public final LayoutInflater inflater;
  public final int layoutRes;

  public RegionAdapter(Context context, int layout, ArrayList<Record> items) {
    // items is the same list passed to the superclass, so getCount and items.get agree; the
    // text-view id 0 is never used, as both view methods are overridden.
    super(context, layout, 0, items);
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = layout;
    this.items = items;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored, so no row is ever reused.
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
    Record item = items.get(position);
    return ChoiceAdapter.showItem(inflater.inflate(layoutRes, parent, false), item.text, item.count);
  }
}
