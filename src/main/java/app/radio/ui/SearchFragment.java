/*
 * Runs the station search screen: typed words and a picked genre become parameters in
 * requestParams, requestPage posts them, and SearchResponseHandler fills the activity's SEARCH
 * station list that stationAdapter shows. Only one request is in flight at a time, guarded by
 * loading; the latest new search waits in pendingRequest and load-more pages are dropped
 * meanwhile. Tapping a station makes SEARCH the activity's current playback mode and broadcasts a
 * play request, and rows can also toggle a favourite or send a report. The genre popup lives on
 * the activity's shared CategoryNavigator and is built the first time it is opened.
 */
package app.radio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnotro.worldradio.MainActivity;
import com.melnotro.worldradio.R;
import com.melnotro.worldradio.skiner.designGroup;

import java.util.ArrayList;

import app.data.radio.GenreTags;
import app.data.radio.HttpTask;
import app.data.radio.MediaItem;
import app.data.radio.PlaybackQueue;
import app.data.radio.QueryParams;
import d.d.a.q0.radiodb.RadioDbHelper;
import app.radio.ui.list.PlaylistAdapter;
import app.radio.ui.list.RadioListAdapter;

public class SearchFragment extends Fragment {
    public Context context;
    /**
     * Search history, refilled from the history database on every resume and shown through
     * listAdapter.
     */
    public ArrayList<MediaItem> items;
    /**
     * Carries the word, genre and offset parameters across requests; the genre stays set through
     * word searches until the close icon removes it.
     */
    public QueryParams requestParams = new QueryParams();
    public PlaylistAdapter listAdapter;
    public RadioDbHelper model;
    /**
     * Shows the activity's SEARCH station list, the same list SearchResponseHandler clears and
     * fills.
     */
    public RadioListAdapter stationAdapter;
    public FrameLayout emptyFrame;
    public RecyclerView radioList;
    public FrameLayout searchFrame;
    public EditText searchInput;
    public ImageView searchIcon;
    public ImageView closeIcon;
    public ProgressBar progressBar;
    public TextView genreText;
    /**
     * Opens the genre popup held by the activity's CategoryNavigator.
     */
    public designGroup genreSelector;
    /**
     * True from the moment requestPage sends until SearchResponseHandler handles the response;
     * while true, requestPage sends nothing.
     */
    public boolean loading = false;
    /**
     * A new search asked for while one loads; SearchResponseHandler sends it when the load ends.
     */
    public Runnable pendingRequest;
    public MainActivity activity;
    /**
     * Set when a genre is picked from the popup.
     */
    public boolean genreSelected;

    /**
     * model is the activity's history database, so the activity must already hold it when this is
     * built; the views stay null until onCreateView.
     */
    public SearchFragment(Context context, MainActivity activity) {
        this.model = activity.historyDb;
        this.context = context;
        this.activity = activity;
        items = new ArrayList<>();
        listAdapter = new PlaylistAdapter(items, context);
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
        // The history is read again on every resume, and the adapter is told the whole list may
        // have changed.
        model.loadHistory(items);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.search_fragment, container, false);
        radioList = fragmentView.findViewById(R.id.radio_list);
        searchFrame = fragmentView.findViewById(R.id.search_frame);
        searchInput = fragmentView.findViewById(R.id.search_text);
        emptyFrame = fragmentView.findViewById(R.id.is_not_search);
        closeIcon = fragmentView.findViewById(R.id.close_tag);
        searchIcon = fragmentView.findViewById(R.id.icon_search);
        genreText = fragmentView.findViewById(R.id.genre_text);
        progressBar = fragmentView.findViewById(R.id.isLoadMore);
        genreSelector = fragmentView.findViewById(R.id.select_genre);
        radioList.setLayoutManager(new LinearLayoutManager(context));
        // Lets the pool keep up to 30 spare rows of view type 0, so scrolling through long results
        // rebinds rows instead of inflating new ones.
        radioList.getRecycledViewPool().setMaxRecycledViews(0, 30);
        // The adapter wraps the activity's SEARCH station list, so the notify calls in
        // SearchResponseHandler describe changes to this adapter's data.
        stationAdapter = new RadioListAdapter(radioList, activity.playbackState.getStations(PlaybackQueue.Mode.SEARCH), context, activity.imageLoader);
        radioList.setAdapter(stationAdapter);
        // Starts with the placeholder showing; the first response decides which view is visible.
        emptyFrame.setVisibility(View.VISIBLE);
        radioList.setVisibility(View.GONE);

        stationAdapter.itemListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // If another list was driving playback, its highlighted row is cleared so only
                // this list shows a selection.
                if (activity.currentListAdapter() != stationAdapter) {
                    activity.currentListAdapter().clearSelection();
                }

                // The playback queue is pointed at the tapped station before the "newAudio"
                // broadcast goes out, then the row is highlighted and the now-playing display
                // refreshed.
                activity.currentMode = PlaybackQueue.Mode.SEARCH;
                activity.playbackState.setMode(activity.currentMode, position);
                stationAdapter.selectPosition(position, true);
                activity.refreshNowPlaying();

                Intent broadcastIntent = new Intent("wradio.PlayNewAudio");
                broadcastIntent.putExtra("status", "newAudio");
                context.sendBroadcast(broadcastIntent);

            }
        };

        stationAdapter.loadMoreListener = new RadioListAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the number of stations already held, e.g. 20 loaded
                // gives offset 20; word is null but append is true, so requestPage keeps the
                // earlier word and genre parameters.
                requestPage(SearchFragment.this, null, activity.playbackState.getStations(PlaybackQueue.Mode.SEARCH).size(), true);
            }
        };


        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops only the genre; no request is sent, so the current results stay until the
                // next search.
                genreText.setText(R.string.select_genre);
                requestParams.removeParam("genre");
                closeIcon.setVisibility(View.GONE);
            }
        });

        genreSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is replaced on every open so a chosen genre always reaches this
                // fragment.
                CategoryNavigator navigator = activity.categoryNavigator;
                navigator.callback = new CategoryNavigator.GenreChosenListener() {
                    @Override
                    public void onGenreChosen(String label, String tag) {
                        genreSelected = true;
                        genreText.setText(label);
                        requestParams.setParam("genre", tag);
                        closeIcon.setVisibility(View.VISIBLE);
                        // A genre pick starts a fresh search at offset 0 with a null word, which
                        // removes any typed word from the parameters while the genre stays.
                        requestPage(SearchFragment.this, null, 0, false);
                    }
                };
                // the genre popup is built only once
                if (!navigator.initialized) {
                    // Any exception while building is printed and swallowed, and initialized is
                    // still set afterwards, so the build is tried only once.
                    try {
                        navigator.genreTags = GenreTags.createGenres(navigator.context);
                        View popupView = LayoutInflater.from(navigator.context).inflate(R.layout.select_genre_lite, null, false);
                        // Fills the screen and is focusable, so it takes key input while shown.
                        navigator.popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        navigator.genreFrame = popupView.findViewById(R.id.genre_frame);
                        navigator.artText = popupView.findViewById(R.id.tvc_art);
                        navigator.classicText = popupView.findViewById(R.id.tvc_classic);
                        navigator.countryText = popupView.findViewById(R.id.tvc_countrys);
                        navigator.electroText = popupView.findViewById(R.id.tvc_electro);
                        navigator.jazzText = popupView.findViewById(R.id.tvc_jazz);
                        navigator.liteText = popupView.findViewById(R.id.tvc_lite);
                        navigator.otherText = popupView.findViewById(R.id.tvc_other);
                        navigator.popText = popupView.findViewById(R.id.tvc_pop);
                        navigator.rapText = popupView.findViewById(R.id.tvc_rap);
                        navigator.religiousText = popupView.findViewById(R.id.tvc_relig);
                        navigator.retroText = popupView.findViewById(R.id.tvc_retro);
                        navigator.rockText = popupView.findViewById(R.id.tvc_rock);
                        navigator.talkText = popupView.findViewById(R.id.tvc_talk);
                        navigator.rapButton = popupView.findViewById(R.id.c_rap);
                        navigator.jazzButton = popupView.findViewById(R.id.c_jazz);
                        navigator.artButton = popupView.findViewById(R.id.c_art);
                        navigator.classicButton = popupView.findViewById(R.id.c_classic);
                        navigator.liteButton = popupView.findViewById(R.id.c_lite);
                        navigator.countryButton = popupView.findViewById(R.id.c_countrys);
                        navigator.popButton = popupView.findViewById(R.id.c_pop);
                        navigator.talkButton = popupView.findViewById(R.id.c_talk);
                        navigator.religiousButton = popupView.findViewById(R.id.c_relig);
                        navigator.retroButton = popupView.findViewById(R.id.c_retro);
                        navigator.rockButton = popupView.findViewById(R.id.c_rock);
                        navigator.electroButton = popupView.findViewById(R.id.c_electro);
                        navigator.otherButton = popupView.findViewById(R.id.c_other);
                        // Each genre button gets its own listener class, all given the same
                        // navigator.
                        navigator.jazzButton.setOnClickListener(new JazzFunkClickListener(navigator));
                        navigator.rapButton.setOnClickListener(new RapClickListener(navigator));
                        navigator.artButton.setOnClickListener(new ArtistClickListener(navigator));
                        navigator.classicButton.setOnClickListener(new ClassicClickListener(navigator));
                        navigator.liteButton.setOnClickListener(new LiteClickListener(navigator));
                        navigator.countryButton.setOnClickListener(new CountryClickListener(navigator));
                        navigator.popButton.setOnClickListener(new PopClickListener(navigator));
                        navigator.talkButton.setOnClickListener(new TalkClickListener(navigator));
                        navigator.religiousButton.setOnClickListener(new ReligClickListener(navigator));
                        navigator.retroButton.setOnClickListener(new RetroClickListener(navigator));
                        navigator.rockButton.setOnClickListener(new RockClickListener(navigator));
                        navigator.electroButton.setOnClickListener(new ElectroClickListener(navigator));
                        navigator.otherButton.setOnClickListener(new OtherClickListener(navigator));
                        // The keyboard does not resize the popup, and the popup takes its
                        // input-method behaviour from its focusability.
                        navigator.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        navigator.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
                        // Dark themes get the dark background and white labels; the light theme
                        // only sets a white background and keeps the layout's text colours.
                        if (MainActivity.themeStyle == R.style.AppThemeLight) {
                            navigator.genreFrame.setBackgroundColor(navigator.context.getResources().getColor(R.color.white));
                        } else {
                            navigator.genreFrame.setBackgroundColor(navigator.context.getResources().getColor(R.color.coolDarkTheme));
                            navigator.artText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.classicText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.countryText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.electroText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.jazzText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.liteText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.otherText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.popText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.rapText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.religiousText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.retroText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.rockText.setTextColor(Color.parseColor("#ffffffff"));
                            navigator.talkText.setTextColor(Color.parseColor("#ffffffff"));
                        }
                        navigator.promoText = popupView.findViewById(R.id.tv_promo);
                        // A banner ad is created, placed into the ads_genre layout and asked to
                        // load once, during this first build.
                        navigator.adView = new AdView(navigator.context);
                        navigator.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        navigator.adView.setAdSize(AdSize.BANNER);
                        ((RelativeLayout) popupView.findViewById(R.id.ads_genre)).addView(navigator.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        navigator.adView.loadAd(adRequest);
                        if (MainActivity.themeStyle != R.style.AppThemeLight) {
                            navigator.promoText.setTextColor(Color.parseColor("#ffffff"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    navigator.initialized = true;
                }
                // Shown at the top of the navigator's anchor view on every click, whether the
                // popup was just built or reused.
                navigator.popup.showAtLocation(navigator.anchor, Gravity.TOP, 0, 0);
            }
        });

        stationAdapter.favoriteListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // model.toggleFavorite receives the station before its local favourite flag is
                // flipped, then only that row is redrawn.
                model.toggleFavorite(stationAdapter.radios.get(position), activity.favoriteIds);
                stationAdapter.radios.get(position).favorite = !stationAdapter.radios.get(position).favorite;
                stationAdapter.notifyItemChanged(position);
            }
        };
        stationAdapter.reportListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                // After the report is passed to the activity by station id, the adapter's error
                // and progress flags are cleared and the row is redrawn, so its report state
                // resets.
                activity.reportFix(stationAdapter.radios.get(position).id);
                stationAdapter.hasError = false;
                stationAdapter.showProgress = false;
                stationAdapter.notifyItemChanged(position);
            }
        };

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any of these editor actions, or an Enter key event, only hides the keyboard and
                // consumes the event; searching itself is driven by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    searchInput.clearFocus();
                    // getCurrentFocus may be null once searchInput has lost focus, and the input
                    // service may be missing, so both are checked.
                    if (activity.getCurrentFocus() != null && mgr != null) {
                        mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Text shorter than two characters sends nothing, e.g. "r" is ignored but "ro"
                // searches.
                if (s != null && s.length() >= 2) {
                    // Each change starts again from offset 0. While a request is in flight,
                    // requestPage keeps only the latest word and sends it once the load ends.
                    requestPage(SearchFragment.this, String.valueOf(s), 0, false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The light theme uses a white frame and the dark search icon; other themes use the dark
        // colour and the white icon.
        if (MainActivity.themeStyle == R.style.AppThemeLight) {
            searchFrame.setBackgroundColor(Color.parseColor("#ffffffff"));
            searchIcon.setImageResource(R.drawable.search);
        } else {
            searchFrame.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            searchIcon.setImageResource(R.drawable.search_white);
        }
        return fragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    /**
     * Only one request runs at a time: if one is loading, a next page is dropped and a new search
     * is kept as pendingRequest, replacing any kept before. SearchResponseHandler clears loading
     * when the response arrives, then sends the kept search.
     */
    public static void requestPage(final SearchFragment fragment, final String word, final int offset, boolean append) {
        // For example, typing "roc" and then "rock" while a page loads leaves only a request for
        // "rock" to run afterwards, and a load-more call made in the meantime is lost.
        if (fragment.loading) {
            System.out.println("load_l8pist");
            if (!append) {
                fragment.pendingRequest = new Runnable() {
                    @Override
                    public void run() {
                        requestPage(fragment, word, offset, false);
                    }
                };
            }
            return;
        }

        // Set before the request goes out so every call until the response lands in the branch
        // above.
        fragment.loading = true;

        // A next page only sets offset and leaves word and genre as they were; a new search
        // removes offset, sets or removes word and scrolls to the top because the list will be
        // replaced.
        if (append) {
            fragment.requestParams.setIntParam("offset", offset);
        } else {
            fragment.requestParams.removeParam("offset");
            if (word == null) {
                fragment.requestParams.removeParam("word");
            } else {
                fragment.requestParams.setParam("word", word);
            }
            fragment.radioList.scrollToPosition(0);
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
        // The handler carries offset and append, which decide whether the list is cleared and how
        // the adapter is notified.
        HttpTask task = new HttpTask(new SearchResponseHandler(fragment, offset, append));
        // The parameters, including any genre, go out as a query string on a POST.
        task.execute("https://api.stations.example/api/v2/radio/word", "POST", fragment.requestParams.toQueryString(), "", "{}");
    }
}
