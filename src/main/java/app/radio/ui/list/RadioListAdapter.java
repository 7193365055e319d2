/*
 * Binds Station rows in a RecyclerView. One station, matched by id, shows a play, pause or error
 * icon and an optional spinner. Each row shows favourite state per theme and an image whose URL is
 * built from the station id. Row, favourite and report clicks pass the bound position to three
 * ItemActionListener fields. The constructor adds a scroll listener that calls LoadMoreListener
 * near the end of the list and sets loadingMore, which blocks further requests while true.
 * selectPosition and clearSelection change selection state and refresh the rows involved.
 */
package app.radio.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.d.a.imageloader.ImageLoader;
import app.data.radio.Station;
import app.util.AppUtils;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.ArrayList;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.RadioViewHolder> {
  /**
   * Shows the spinner on the selected row only when hasError is false.
   */
  public boolean showProgress = false;
  public ImageLoader imageLoader;
  public int defaultBgRes = R.drawable.default_lite_bg;
  public int defaultIconRes = R.drawable.default_white_ic;
  public ArrayList<Station> radios;
  /**
   * When true, the selected row shows the error icon and report button in place of the options
   * button.
   */
  public boolean hasError = false;
  public boolean loadMoreEnabled = true;
  /**
   * Set true after a load-more request; no further request is made until it is false again.
   */
  public boolean loadingMore;
  public LoadMoreListener loadMoreListener;
  public int lastVisiblePosition;
  public int itemCount;
  public ItemActionListener itemListener;
  public ItemActionListener favoriteListener;
  public ItemActionListener reportListener;
  public boolean isPlaying = false;
  /**
   * Each of the three click listeners reads the Integer position tag and calls its listener
   * without a null check, so that listener must be set first.
   */
  public View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      RadioListAdapter.this.itemListener.onAction((Integer) v.getTag());
    }
  };
  /**
   * Requests stop once the list holds 100 or more stations.
   */
  public int loadMoreThreshold = 100;
  public View.OnClickListener favoriteClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      RadioListAdapter.this.favoriteListener.onAction((Integer) v.getTag());
    }
  };
  /**
   * This holds a station's id, not a row index, so the highlight follows the station. -1
   * means none.
   */
  public int selectedId = -1;
  /**
   * Row index from the last selectPosition call; it is the row refreshed when the selection moves
   * or clears.
   */
  public int selectedPosition = -1;
  public View.OnClickListener reportClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      RadioListAdapter.this.reportListener.onAction((Integer) v.getTag());
    }
  };
  /**
   * With 50 items, a last visible position of 42 gives 50 <= 50 and triggers a request; 41 gives
   * 50 <= 49 and does not.
   */
  public int prefetchDistance = 8;

  @Override
  public void onBindViewHolder(RadioViewHolder holder, int position) {
    holder.titleText.setText(radios.get(position).name);
    holder.coordinatesText.setText(radios.get(position).genre);
    holder.itemLayout.setTag(position);
    holder.itemLayout.setOnClickListener(itemClickListener);
    holder.optionsLayout.setTag(position);
    holder.optionsLayout.setOnClickListener(favoriteClickListener);
    // Reset on every bind because a reused holder may still show the report button from an error
    // row.
    holder.optionsLayout.setVisibility(View.VISIBLE);
    holder.reportButton.setVisibility(View.GONE);

    // Only the row whose id equals selectedId shows status. All other rows clear the icon
    // and the spinner.
    if (radios.get(position).id != selectedId) {
      holder.statusIcon.setImageResource(android.R.color.transparent);
      holder.loadingBar.setVisibility(View.GONE);
    } else if (hasError) {
      holder.statusIcon.setImageResource(R.drawable.on_error);
      holder.loadingBar.setVisibility(View.GONE);
      holder.optionsLayout.setVisibility(View.GONE);
      holder.reportButton.setVisibility(View.VISIBLE);
      holder.reportButton.setTag(position);
      holder.reportButton.setOnClickListener(reportClickListener);
    } else {
      if (isPlaying) {
        holder.statusIcon.setImageResource(R.drawable.on_pause);
      } else {
        holder.statusIcon.setImageResource(R.drawable.on_play);
      }

      if (showProgress) {
        holder.loadingBar.setVisibility(View.VISIBLE);
      } else {
        holder.loadingBar.setVisibility(View.GONE);
      }
    }

    // The favourite icon has four forms: yes or no, each in a light-theme or other-theme drawable.
    if (radios.get(position).favorite) {
      if (MainActivity.themeStyle == R.style.AppThemeLight) {
        holder.favoriteIcon.setImageResource(R.drawable.favorite_yes);
      } else {
        holder.favoriteIcon.setImageResource(R.drawable.favorite_yes_lite);
      }
    } else {
      if (MainActivity.themeStyle == R.style.AppThemeLight) {
        holder.favoriteIcon.setImageResource(R.drawable.favorite_no);
      } else {
        holder.favoriteIcon.setImageResource(R.drawable.favorite_no_dark);
      }
    }

    // The image URL ends in the station's id, so 42 gives ".../42.jpg". The theme only
    // picks the placeholder and text colour.
    if (MainActivity.themeStyle == R.style.AppThemeLight) {
      String url = AppUtils.newStringBuilder("https://stations.example/img/")
        .append(radios.get(position).id).append(".jpg").toString();
      imageLoader.displayImage(defaultBgRes, url, holder.imageView);
      holder.titleText.setTextColor(Color.parseColor("#000000"));
    } else {
      imageLoader.displayImage(defaultIconRes, 
        AppUtils.newStringBuilder("https://stations.example/img/")
        .append(radios.get(position).id).append(".jpg").toString(), holder.imageView);
      holder.titleText.setTextColor(Color.parseColor("#ffffffff"));
    }
  }

  @Override
  public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.radio_item, parent, false);
    return new RadioViewHolder(v);
  }

  /**
   * The RecyclerView must already have a LinearLayoutManager, or the cast throws. The threshold
   * check reads the items list passed here, not the radios field.
   */
  public RadioListAdapter(RecyclerView rv, final ArrayList<Station> items, 
                          Context ctx, ImageLoader loader) {
    this.radios = items;
    this.imageLoader = loader;
    final LinearLayoutManager layoutManager = 
      (LinearLayoutManager) rv.getLayoutManager();

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // item count of the adapter attached to the layout manager's view
        // Falls back to 0 when no adapter is attached.
        itemCount = layoutManager.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        
        // All four must hold: loading enabled, fewer than loadMoreThreshold items, no request
        // pending, and the last visible row within prefetchDistance of the end.
        if (loadMoreEnabled && items.size() < loadMoreThreshold && !loadingMore &&
            itemCount <= lastVisiblePosition + prefetchDistance) {
          if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
          }
          // Set even when no listener is attached, so later scrolls also make no request.
          loadingMore = true;
        }
      }
    };
    // register the load-more scroll listener on the list
    rv.addOnScrollListener(scrollListener);
  }

  @Override
  public int getItemCount() { return radios.size(); }

  /**
   * Returns at once on an empty list; otherwise position must be in range. Moving from row 3 to
   * row 7 clears the error, stores row 7's id and refreshes rows 3 and 7.
   */
  public void selectPosition(int position, boolean playing) {
    if (radios.size() == 0) return;
    
    hasError = false;
    isPlaying = playing;
    selectedId = radios.get(position).id;
    int oldSelected = selectedPosition;
    selectedPosition = position;
    notifyItemChanged(oldSelected);
    notifyItemChanged(position);
  }

  /**
   * With selectedId at -1, only a station whose id is -1 could match. selectedPosition is kept,
   * and only that row is refreshed.
   */
  public void clearSelection() {
    selectedId = -1;
    showProgress = false;
    isPlaying = false;
    hasError = false;
    notifyItemChanged(selectedPosition);
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {}

  /**
   * Receives the adapter position the clicked row had when last bound.
   */
  public interface ItemActionListener { void onAction(int position); }
  public interface LoadMoreListener { void onLoadMore(); }

  public class RadioViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView coordinatesText;
    public LinearLayout itemLayout;
    public FrameLayout optionsLayout;
    public FrameLayout reportButton;
    public ImageView imageView;
    public ImageView statusIcon;
    public ImageView favoriteIcon;
    public ProgressBar loadingBar;

    public RadioViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.title);
      coordinatesText = itemView.findViewById(R.id.cordinates);
      itemLayout = itemView.findViewById(R.id.item);
      optionsLayout = itemView.findViewById(R.id.item_options);
      imageView = itemView.findViewById(R.id.image);
      statusIcon = itemView.findViewById(R.id.status);
      favoriteIcon = itemView.findViewById(R.id.favorites);
      loadingBar = itemView.findViewById(R.id.loading);
      reportButton = itemView.findViewById(R.id.report_btn);
    }
  }
}
