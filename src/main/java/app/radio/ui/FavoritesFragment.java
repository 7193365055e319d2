/*
 * Shows the favorite stations in a RecyclerView and wires three row actions to the main activity's
 * shared playback state. Tapping a row switches the activity to favorites mode at that position,
 * highlights the row, refreshes the now-playing view and broadcasts that new audio was chosen.
 * Toggling the star saves the change through the repository, flips the row's flag and copies it to
 * the matching station in the full search list. Reporting a row passes the station id to the
 * activity and clears the adapter's error and progress flags. The fragment keeps the MainActivity
 * instance and reads its lists, mode and image loader through it.
 */
package app.radio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.radio.MediaItem;
import app.data.radio.PlaybackQueue;
import app.data.radio.Station;
import d.d.a.q0.radiodb.RadioDbHelper;
import app.radio.ui.list.PlaylistAdapter;
import app.radio.ui.list.RadioListAdapter;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    public MainActivity mainActivity;
    public RadioListAdapter favAdapter;
    public RecyclerView radioList;
    public Context context;
    public FrameLayout notFavsView;
    public FrameLayout favFrame;
    public ImageView favStar;

    public RadioDbHelper repository;
    public ArrayList<MediaItem> favorites = new ArrayList<>();

    /**
     * Only stores collaborators; radioList, favAdapter and the listeners stay null until
     * onCreateView runs.
     */
    public FavoritesFragment(RadioDbHelper repository, Context context, AudioInfoPopup popup, MainActivity mainActivity) {
        this.repository = repository;
        this.context = context;
        this.mainActivity = mainActivity;
        new PlaylistAdapter(favorites, context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View root =  inflater.inflate(R.layout.favorites_fragment, container, false);
        radioList = root.findViewById(R.id.radio_list);
        notFavsView = root.findViewById(R.id.is_not_favs);
        favFrame =  root.findViewById(R.id.fav_frame);
        favStar =  root.findViewById(R.id.fav_star);

        radioList.setLayoutManager(new LinearLayoutManager(context));
        // Lets the pool keep up to 30 recycled rows of view type 0, more than its default, so more
        // row views can be reused while scrolling.
        radioList.getRecycledViewPool().setMaxRecycledViews(0,30);

        // Rows come from the playback state's FAVORITES station list, and the listeners below
        // index into favAdapter.radios by row position.
        favAdapter = new RadioListAdapter(
                radioList,
                mainActivity.playbackState.getStations(PlaybackQueue.Mode.FAVORITES),
                context,
                mainActivity.imageLoader
        );

        radioList.setAdapter(favAdapter);

        favAdapter.itemListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // When another list is driving playback, its highlight is cleared so that only one
                // list shows a selection.
                if (mainActivity.currentListAdapter() != favAdapter) {
                    mainActivity.currentListAdapter().clearSelection();
                }

                // The activity's mode and the playback state are switched together, and the tapped
                // position becomes the current item.
                mainActivity.currentMode = PlaybackQueue.Mode.FAVORITES;
                mainActivity.playbackState.setMode(mainActivity.currentMode, position);

                PlaybackQueue.Mode lastMode = mainActivity.playbackState.mode;

                if (lastMode != PlaybackQueue.Mode.FULL_SEARCH) {
                } else {
                }

                favAdapter.selectPosition(position, true);
                mainActivity.refreshNowPlaying();

                // Announce the newly selected audio
                Intent broadcastIntent = new Intent("wradio.PlayNewAudio");
                broadcastIntent.putExtra("status", "newAudio");
                // Receivers match on the action string, and the status extra marks this as a new
                // audio selection.
                context.sendBroadcast(broadcastIntent);
            }
        };

        favAdapter.favoriteListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // The repository is updated first, using the activity's favoriteIds, and then the
                // in-memory flag is flipped to match.
                repository.toggleFavorite(
                        favAdapter.radios.get(position),
                        mainActivity.favoriteIds);

                // The row stays in the list after it is unstarred, and only its star is redrawn.
                // For example, a row whose flag is true becomes false and is re-bound by
                // notifyItemChanged.
                favAdapter.radios.get(position).favorite = !favAdapter.radios.get(position).favorite;
                favAdapter.notifyItemChanged(position);

                ArrayList<Station> fullStations = mainActivity.playbackState.getStations(
                        PlaybackQueue.Mode.FULL_SEARCH);

                // The id identifies the same station in the full search list. Only the first
                // match is updated. If there is no match, that list is left unchanged.
                int order = favAdapter.radios.get(position).id;

                for (int i = 0; i < fullStations.size(); i++) {
                    if (fullStations.get(i).id == order) {
                        fullStations.get(i).favorite = favAdapter.radios.get(position).favorite;
                        break;
                    }
                }
            }
        };

        favAdapter.reportListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // The station is reported by its id. The error and progress flags are then
                // cleared for the whole adapter, not only for this row.
                mainActivity.reportFix(favAdapter.radios.get(position).id);

                favAdapter.hasError = false;
                favAdapter.showProgress = false;
                favAdapter.notifyItemChanged(position);
            }
        };

        // Only the light theme gets the white frame and the plain star; every other theme uses the
        // dark colour and the dark star.
        if (MainActivity.themeStyle == R.style.AppThemeLight) {
            favFrame.setBackgroundColor(Color.parseColor("#ffffffff"));
            favStar.setImageResource(R.drawable.favorite_no);
        } else {
            favFrame.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            favStar.setImageResource(R.drawable.favorite_no_dark);
        }

        return root;
    }

    /**
     * Logs to standard output and then defers to the normal Fragment lifecycle.
     */
    @Override
    public void onResume() {
        System.out.println("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        System.out.println("onStart");
        super.onStart();
    }
}
