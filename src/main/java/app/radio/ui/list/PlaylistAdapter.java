/*
 * Binds a list of MediaItem rows in a RecyclerView. Each row shows the item's id as time and an
 * optional live label on the first row. Items with details show kind, key and artwork loaded
 * through ImageLoader; other items show artistName and name with a placeholder image. A row click
 * passes the bound position to itemListener.
 */
package app.radio.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.d.a.imageloader.ImageLoader;
import app.data.radio.MediaItem;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
  public ImageLoader imageLoader;
  public int placeholderRes = R.drawable.default_background_icon;
  /**
   * Must be set before any row is clicked; the click handler calls it without a null check.
   */
  public RadioListAdapter.ItemActionListener itemListener;

  /**
   * Reads the Integer tag stored on the row at bind time, so it reports the position the row had
   * when last bound.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      PlaylistAdapter.this.itemListener.onAction((Integer) v.getTag());
    }
  };
  
  public final ArrayList<MediaItem> items;
  /**
   * When true, only row 0 shows the live label; when false, every row hides it.
   */
  public boolean showFirstLabel = true;

  @Override
  public void onBindViewHolder(PlaylistViewHolder holder, int position) {
    holder.timeText.setText(items.get(position).id);
    if (position == 0 && showFirstLabel) {
      holder.liveText.setVisibility(View.VISIBLE);
    } else {
      holder.liveText.setVisibility(View.GONE);
    }
    
    // Both branches set the same text colour and hide the itunes icon. They differ only in which
    // fields fill title and artist, and whether artworkUrl or the placeholder is shown.
    if (items.get(position).hasDetails) {
      holder.titleText.setText(items.get(position).kind);
      holder.artistText.setText(items.get(position).key);
      
      if (MainActivity.themeStyle == R.style.AppThemeLight) {
        holder.artistText.setTextColor(Color.parseColor("#000000"));
      } else {
        holder.artistText.setTextColor(Color.parseColor("#ffffffff"));
      }
      
      holder.itunesIcon.setVisibility(View.GONE);
      imageLoader.displayImage(placeholderRes, items.get(position).artworkUrl, holder.imageView);
    } else {
      holder.titleText.setText(items.get(position).artistName);
      holder.artistText.setText(items.get(position).name);
      
      if (MainActivity.themeStyle == R.style.AppThemeLight) {
        holder.artistText.setTextColor(Color.parseColor("#000000"));
      } else {
        holder.artistText.setTextColor(Color.parseColor("#ffffffff"));
      }
      
      holder.itunesIcon.setVisibility(View.GONE);
      holder.imageView.setImageResource(placeholderRes);
    }
    
    // Tag and listener are set on every bind because RecyclerView reuses holders for other
    // positions.
    holder.itemLayout.setTag(position);
    holder.itemLayout.setOnClickListener(clickListener);
  }

  @Override
  public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.playlist_radio_item, parent, false);
    return new PlaylistViewHolder(v);
  }

  /**
   * The list is stored by reference, so changes to it need a notify call before the rows reflect
   * them.
   */
  public PlaylistAdapter(ArrayList<MediaItem> items, Context context) {
    this.items = items;
    imageLoader = new ImageLoader(context);
  }

  @Override
  public int getItemCount() { return items.size(); }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {}

  /**
   * Looks up the row's views once per holder so binds only set values.
   */
  public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView artistText;
    public TextView titleText;
    public TextView liveText;
    public TextView timeText;
    public ImageView imageView;
    public LinearLayout itemLayout;
    public ImageView itunesIcon;

    public PlaylistViewHolder(View itemView) {
      super(itemView);
      artistText = itemView.findViewById(R.id.artist);
      titleText = itemView.findViewById(R.id.title);
      liveText = itemView.findViewById(R.id.live);
      timeText = itemView.findViewById(R.id.time);
      itunesIcon = itemView.findViewById(R.id.itunes);
      imageView = itemView.findViewById(R.id.image);
      itemLayout = itemView.findViewById(R.id.item);
    }
  }
}
