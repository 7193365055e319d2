/*
 * Shows a full-screen PopupWindow describing one MediaItem. The first showInfo call inflates the
 * audio_info layout, finds its views, wires the dismiss, play-toggle and two copy listeners, and
 * applies theme colours. Every call then writes the item's fields into the text views, switches
 * the detail block and artwork on hasDetails, and shows the popup. The listeners keep a reference
 * to this object and read info, activity and popup from it when clicked, so they act on the item
 * last passed to showInfo.
 */
package app.radio.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import d.d.a.imageloader.ImageLoader;
import app.data.radio.MediaItem;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;
import com.melnotro.worldradio.skiner.designGroup;

public class AudioInfoPopup {
  public Context context;
  public View anchor;
  
  /**
   * Set after the first setup attempt even if that attempt threw, so setup runs at most once per
   * instance.
   */
  public boolean initialized = false;
  public boolean previewPlaying = false;
  
  public MainActivity activity;
  public PopupWindow popup;
  
  public ImageLoader imageLoader;
  public int defaultIconRes = R.drawable.default_background_icon;
  public FrameLayout backSpace;
  public ImageView bigImage;
  public ImageView playPauseIcon;
  public FrameLayout playButton;
  public MediaItem info;
  
  public TextView titleText;
  public TextView artistText;
  public TextView yearText;
  public TextView albumText;
  public TextView timeText;
  public TextView radioTitleText;
  public TextView radioArtistText;
  public LinearLayout infoLayout;
  public designGroup originalBlock;
  public designGroup copyNameGroup;
  public designGroup copyRadioNameGroup;

  public AudioInfoPopup(Context context, View anchor, MainActivity activity) {
    this.context = context;
    this.activity = activity;
    this.anchor = anchor;
  }

  public void showInfo(MediaItem info) {
    // Theme colours are applied only inside this block, so a theme change after the first call
    // does not recolour this popup.
    if (!initialized) {
      try {
        imageLoader = new ImageLoader(context);
        View root = LayoutInflater.from(context).inflate(R.layout.audio_info, null, false);
        // MATCH_PARENT in both directions with focusable true, so the popup covers the window and
        // takes focus.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        
        bigImage = root.findViewById(R.id.big_image);
        albumText = root.findViewById(R.id.album);
        yearText = root.findViewById(R.id.year);
        playButton = root.findViewById(R.id.play_audio_btn);
        playPauseIcon = root.findViewById(R.id.play_pause_audio);
        artistText = root.findViewById(R.id.artist);
        titleText = root.findViewById(R.id.title);
        timeText = root.findViewById(R.id.time);
        radioArtistText = root.findViewById(R.id.r_artist);
        radioTitleText = root.findViewById(R.id.r_title);
        originalBlock = root.findViewById(R.id.original_block);
        copyNameGroup = root.findViewById(R.id.on_copy_name);
        copyRadioNameGroup = root.findViewById(R.id.on_copy_radio_name);
        infoLayout = root.findViewById(R.id.info_lin);
        backSpace = root.findViewById(R.id.back_space);

        backSpace.setOnClickListener(new DismissClickListener(this));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        popup.setOnDismissListener(new StopOnDismissListener(this));
        
        // Each listener gets this object rather than a copy of the fields, so it reads the current
        // info at click time.
        playButton.setOnClickListener(new PlayToggleListener(this));
        copyNameGroup.setOnClickListener(new ShareClickListener(this));
        copyRadioNameGroup.setOnClickListener(new ShareAltClickListener(this));
        
        if (MainActivity.themeStyle == R.style.AppThemeLight) {
          // Light theme gives a white panel and black text in all seven text views; any other
          // theme only changes the panel colour.
          infoLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
          radioArtistText.setTextColor(Color.parseColor("#000000"));
          radioTitleText.setTextColor(Color.parseColor("#000000"));
          timeText.setTextColor(Color.parseColor("#000000"));
          titleText.setTextColor(Color.parseColor("#000000"));
          yearText.setTextColor(Color.parseColor("#000000"));
          albumText.setTextColor(Color.parseColor("#000000"));
          artistText.setTextColor(Color.parseColor("#000000"));
        } else {
          infoLayout.setBackgroundColor(context.getResources().getColor(R.color.coolDarkDailog));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      initialized = true;
    }
    
    // Stored before showing because the copy listeners read it; a null info throws
    // NullPointerException at the first setText.
    this.info = info;
    // Fields go to views exactly as written: key and kind to artist and title, name and artistName
    // to the r_ rows. ShareClickListener and ShareAltClickListener copy these same two pairs.
    artistText.setText(info.key);
    titleText.setText(info.kind);
    radioArtistText.setText(info.name);
    radioTitleText.setText(info.artistName);
    timeText.setText(info.label);
    albumText.setText(info.previewUrl);
    yearText.setText(info.releaseDate);
    
    // Without details the original block and its copy button are hidden and the default icon
    // replaces the artwork; copyRadioNameGroup's visibility is not touched here.
    if (info.hasDetails) {
      originalBlock.setVisibility(View.VISIBLE);
      copyNameGroup.setVisibility(View.VISIBLE);
      imageLoader.displayImage(defaultIconRes, info.largeArtworkUrl, bigImage);
    } else {
      originalBlock.setVisibility(View.GONE);
      copyNameGroup.setVisibility(View.GONE);
      bigImage.setImageResource(defaultIconRes);
    }
    
    // Gravity.TOP with offsets 0, 0 places the popup at the top of the window that anchor belongs
    // to.
    popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
  }
}
