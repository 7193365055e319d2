package app.radio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;
import com.melnotro.worldradio.skiner.designGroup;

import app.data.radio.GenreTags;

import java.util.HashMap;

/**
 * Holds the views and genre tag groups for a genre picker. The constructor only stores context,
 * activity and root view, so tagGroups must be set before showTagDialog is used.
 */
public class CategoryNavigator{
	public boolean visible;
	public TextView titleView,artistView,genreView,stationView,timeView,statusView,likesView,dislikesView,sizeView,countView;
	public TextView titleText,artistText,genreText,hintText;
	public View rootView;
	public AdView adBanner;
	public Context context;
	public MainActivity activity;
	public PopupWindow menuPopup;
	public GenreChosenListener callback;
	public HashMap<String,GenreTags> tagGroups;
	public FrameLayout container;

    public designGroup primaryGroup;
    public designGroup backgroundGroup;
    public designGroup surfaceGroup;
    public designGroup borderGroup;
    public designGroup iconGroup;
    public designGroup textGroup;
    public designGroup accentGroup;
    public designGroup shadowGroup;
    public designGroup highlightGroup;
    public designGroup overlayGroup;
    public designGroup buttonGroup;
    public designGroup dividerGroup;
    public designGroup footerGroup;

	public CategoryNavigator(final Context ctx, View rootView, MainActivity activity){
		this.visible =false;
		this.context=ctx;
		this.activity=activity;
		this.rootView=rootView;
	}

	/**
	 * Shows a list dialog with the tags of the group keyed by genreSource. An unknown key gives
	 * null tags and a NullPointerException. It is built on the activity because an AlertDialog
	 * needs an activity window.
	 */
	public static void showTagDialog(final CategoryNavigator target, String genreSource){
		AlertDialog.Builder builder = new AlertDialog.Builder(target.activity);
		GenreTags tags = target.tagGroups.get(genreSource);

		// The array is sized exactly to the tag count, so toArray fills it in place and keeps the
		// list order.
		CharSequence[] genreList=new CharSequence[tags.tags.size()];
		tags.tags.toArray(genreList);

		builder.setItems(genreList, new GenreDialogClickListener(target, tags));
		builder.setTitle(target.context.getResources().getString(R.string.select_tag));

		AlertDialog genreDialog = builder.create();
		genreDialog.show();
	}

    public interface GenreChosenListener {
    }
}
