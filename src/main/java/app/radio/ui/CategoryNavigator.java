/*
 * Builds a genre tag picker. showTagDialog looks up one tag group in genreTags by key and lists
 * its tags in an AlertDialog built on the activity. It passes clicks, together with that group, to
 * GenreDialogClickListener. GenreChosenListener declares the callback that takes a chosen label
 * and tag.
 */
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
 * activity and root view, so genreTags must be set before showTagDialog is used.
 */
public class CategoryNavigator{
	public boolean initialized;
	public TextView artText,classicText,countryText,electroText,jazzText,liteText,otherText,popText,rapText,religiousText;
	public TextView retroText,rockText,talkText,promoText;
	public View anchor;
	public AdView adView;
	public Context context;
	public MainActivity activity;
	public PopupWindow popup;
	public GenreChosenListener callback;
	public HashMap<String,GenreTags> genreTags;
	public FrameLayout genreFrame;

    public designGroup rapButton;
    public designGroup jazzButton;
    public designGroup artButton;
    public designGroup classicButton;
    public designGroup liteButton;
    public designGroup countryButton;
    public designGroup popButton;
    public designGroup talkButton;
    public designGroup religiousButton;
    public designGroup retroButton;
    public designGroup rockButton;
    public designGroup electroButton;
    public designGroup otherButton;

	/**
	 * initialized starts false, and the views, buttons, popup and callback are left unset here.
	 */
	public CategoryNavigator(final Context ctx, View rootView, MainActivity activity){
		this.initialized =false;
		this.context=ctx;
		this.activity=activity;
		this.anchor=rootView;
	}

	/**
	 * A key missing from genreTags gives null from the map, and the following tags access then
	 * throws NullPointerException.
	 */
	public static void showTagDialog(final CategoryNavigator target, String genreSource){
		AlertDialog.Builder builder = new AlertDialog.Builder(target.activity);
		GenreTags tags = target.genreTags.get(genreSource);

		// The array is sized to the tag count, so toArray fills it in place in iteration order.
		// That order is the row order, and the row index is what the click listener receives.
		CharSequence[] genreList=new CharSequence[tags.tags.size()];
		tags.tags.toArray(genreList);

		builder.setItems(genreList, new GenreDialogClickListener(target, tags));
		builder.setTitle(target.context.getResources().getString(R.string.select_tag));

		AlertDialog genreDialog = builder.create();
		genreDialog.show();
	}

    /**
     * Receives one genre choice as a label string and a tag string; the callback field holds the
     * instance in use.
     */
    public interface GenreChosenListener {
        void onGenreChosen(String label, String tag);
    }
}
