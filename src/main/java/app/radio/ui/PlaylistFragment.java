/*
 * Shows a list of media items in a RecyclerView and hands a tapped item to the AudioInfoPopup
 * callback through showInfo. The adapter is made in the constructor over the items list, while the
 * views are looked up and wired in onCreateView, so updateEmptyState can only run once the view
 * exists. The frame background follows the app-wide theme style read from MainActivity.
 */
package app.radio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;

import java.util.ArrayList;

import app.data.radio.MediaItem;
import d.d.a.q0.radiodb.RadioDbHelper;
import app.radio.ui.list.PlaylistAdapter;
import app.radio.ui.list.RadioListAdapter;

public class PlaylistFragment extends Fragment {

    public RadioDbHelper model;
    public AudioInfoPopup callback;
    public Context context;
    public PlaylistAdapter adapter;
    /**
     * Shared with the adapter and read by the click handler by position, so rows and entries must
     * stay in step.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public FrameLayout playlistFrame;
    public FrameLayout emptyView;

    public PlaylistFragment(RadioDbHelper radioModel, Context context, AudioInfoPopup callback) {
        this.model = radioModel;
        this.context = context;
        this.callback = callback;
        this.adapter = new PlaylistAdapter(items, context);
        this.adapter.showFirstLabel = false;
    }

    @Override
    public void onStart() {
        System.out.println("onStart");
        // mark the lifecycle call as handled
        super.onStart();
    }

    @Override
    public void onResume() {
        System.out.println("onResume");
        // mark the lifecycle call as handled
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.playlist_fragment, container, false);
        recyclerView = fragmentView.findViewById(R.id.audio_list_main_recycler);
        playlistFrame = fragmentView.findViewById(R.id.playlist_frame);
        emptyView = fragmentView.findViewById(R.id.is_not_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // A row tap resolves its position against items, not the adapter, and passes that item to
        // the popup.
        adapter.itemListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                callback.showInfo(items.get(position));
            }
        };

        // The light theme gets a plain white background; every other theme uses the dark colour
        // resource.
        if (MainActivity.themeStyle == R.style.AppThemeLight) {
            playlistFrame.setBackgroundColor(Color.parseColor("#ffffffff"));
        } else {
            playlistFrame.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
        }
        return fragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    /**
     * Returns whether items holds any entry and shows either the list or the empty placeholder to
     * match, e.g. an empty list hides recyclerView, shows emptyView and returns false.
     */
    public boolean updateEmptyState() {
        boolean hasItems = items.size() != 0;
        if (!hasItems) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return false;
        }

        if (emptyView != null) emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        return true;
    }

}
