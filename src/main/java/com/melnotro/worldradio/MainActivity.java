/*
 * Runs the main screen of a radio player: a four-page pager of station lists and play history, a
 * mini player that expands into a full player, and a menu of extra actions. onCreate wires the
 * views, starts and binds MediaPlayerService, and gives it the same PlaybackQueue the activity
 * reads. The queue's mode and index are therefore the state that the screen and the service share.
 * Playback buttons send a global broadcast carrying a status word, while status broadcasts arrive
 * locally on wradio.dataActivity, where dataReceiver turns them into icon, row and track-text
 * updates. Metadata tracks are written to radio_history and reloaded into the per-station track
 * list, and votes are posted over HTTP with the returned counts redrawn.
 */
package com.melnotro.worldradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import com.melnotro.worldradio.audiorecorder.activities.RecorderMainActivity;
import com.melnotro.worldradio.audiorecorder.activities.SettingsActivity;
import com.melnotro.worldradio.skiner.designGroup;
import com.melnotro.worldradio.skiner.ratingSlider;

import app.radio.ui.AdBannerController;
import app.radio.ui.AlbumImageHelper;
import app.radio.ui.AudioInfoPopup;
import app.radio.ui.CancelListener;
import app.radio.ui.CategoryNavigator;
import app.radio.ui.ClearPlaylistListener;
import app.radio.ui.CountdownTimer;
import app.radio.ui.FavoritesFragment;
import app.radio.ui.FullSearchPage;
import app.radio.ui.PlaylistFragment;
import app.radio.ui.SearchFragment;
import app.radio.ui.SessionState;
import app.radio.ui.SleepTimer;
import app.radio.ui.StartupParamTask;
import app.radio.ui.TimerDismissListener;
import app.radio.ui.TimerSeekListener;
import app.radio.ui.TimerStartClick;
import app.radio.ui.list.FlagAdapter;
import app.radio.ui.list.PlaylistAdapter;
import app.radio.ui.list.RadioListAdapter;
import app.radio.ui.list.ResumeRunnable;
import app.data.radio.HttpResponse;
import app.data.radio.HttpTask;
import app.data.radio.MediaItem;
import app.data.radio.PlaybackQueue;
import app.data.radio.QueryParams;
import app.data.radio.RadioDatabase;
import app.data.radio.Station;
import d.d.a.q0.radiodb.RadioDbHelper;
import d.d.a.imageloader.ImageLoader;
import app.ui.layout.DisplayScaler;
import app.ui.layout.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScalerProvider by returning the DisplayScaler built in onCreate. Almost every field
 * is public, so the pages, popups and helpers that receive this instance can reach them directly.
 */
public class MainActivity extends AppCompatActivity implements DisplayScaler.ScalerProvider {

    /**
     * Style resource id, set on each onCreate. Every light/dark branch in this class compares it
     * with R.style.AppThemeLight, and onResume compares it with the current preference to detect a
     * theme switch.
     */
    public static int themeStyle;
    /**
     * Static interstitial ad, created and first loaded in onCreate; its listener requests a new ad
     * after each close.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Stays ERROR_ID if reading ANDROID_ID throws; it is sent as the aid parameter with like and
     * dislike votes.
     */
    public String deviceId = "ERROR_ID";
    public MainPagerAdapter pagerAdapter;
    public ImageView homeIcon;
    public ImageView favIcon;
    public ImageView searchIcon;
    public ImageView playlistIcon;
    public LinearLayout tabLayout1;
    public LinearLayout tabLayout2;
    public LinearLayout tabLayout3;
    public LinearLayout tabLayout4;
    public LinearLayout tabsBlock;
    public LinearLayout miniPlayerBlock;
    public TextView homeText;
    public TextView favText;
    public TextView searchText;
    public TextView playlistLabel;
    public ViewPager viewPager;
    public SessionState dataLoader;
    /**
     * Stations per mode, plus the current mode and index. onServiceConnected gives this same
     * object to the service as its playlist, so both sides work on one queue.
     */
    public PlaybackQueue playbackState;
    /**
     * Tracks recorded for the current station. loadHistoryForRadio fills it from radio_history and
     * audioAdapter shows it in audioRecycler; updateEmptyView swaps in noTranslateText when it is
     * empty.
     */
    public ArrayList<MediaItem> audioItems;
    public PlaylistAdapter audioAdapter;
    public RecyclerView audioRecycler;
    public ImageView smallImage;
    public FrameLayout nextButton;
    public ImageView favoritesIcon;
    public TextView artistText;
    public TextView titleText;
    public TextView fullText;
    public ImageView bigImage;
    public TextView noTranslateText;
    public RelativeLayout adsBackground;
    public RelativeLayout adsBackground2;
    public LinearLayout bigPlayerBackground;
    public designGroup smallPlayer;
    public designGroup homeMenu;
    public designGroup favoriteMenu;
    public designGroup searchMenu;
    public designGroup playlistMenu;
    public designGroup bigPlayer;
    public FrameLayout hideBigPlayerButton;
    public Handler handler;
    public ImageView playButton;
    public ImageView nextIcon;
    public ImageView bigNextButton;
    public ImageView bigPlayButton;
    public ImageView bigPrevButton;
    public LinearLayout likeButton;
    public LinearLayout dislikeButton;
    public Dialog dialog;
    public TextView radioNameText;
    public ratingSlider ratingBar;
    public TextView likesText;
    public TextView dislikesText;
    public ClipboardManager clipboard;
    public RadioDbHelper historyDb;
    public TextView playlistTitleText;
    public AlbumImageHelper albumImageHelper;
    public DisplayScaler displayScaler;
    public AdBannerController adsHelper;
    public AdBannerController playerAdsHelper;
    public FrameLayout iconBorderFrame;
    public TextView promoText;
    public TextView promoPlayText;
    public LinearLayout playerOutline;
    public LinearLayout playBigOutline;
    public LinearLayout playLine;
    public ConnectivityManager connectivityManager;
    public NetworkInfo networkInfo;
    public AudioInfoPopup itemMenu;
    public CategoryNavigator categoryNavigator;
    public SleepTimer sleepTimer;
    public FrameLayout rootLayout;
    public ImageLoader imageLoader;
    /**
     * Last artist, title and metadata flag passed to showTrackInfo, kept so that onResume can
     * replay them.
     */
    public String lastArtist;
    public String lastTitle;
    public Boolean lastMetaFlag;
    /**
     * Digest of the artist and title last handled by showTrackInfo; a repeat of it skips the
     * history lookup and write.
     */
    public String lastMd5 = "";
    public int defaultBgIcon = R.drawable.default_background_icon;
    /**
     * Ids of favourite stations, passed to loadFavorites and toggleFavorite; refreshNowPlaying
     * checks it to choose the heart icon.
     */
    public ArrayList<Integer> favoriteIds = new ArrayList<>();
    /**
     * Mode of the page on screen, set by showFullSearch and onPageSelected. It is separate from
     * playbackState.mode, which is what currentListAdapter follows.
     */
    public PlaybackQueue.Mode currentMode = PlaybackQueue.Mode.FAVORITES;
    /**
     * True while the full player is shown in place of the mini player; onBackPressed and the hide
     * button clear it.
     */
    public boolean bigPlayerVisible = false;
    public MediaPlayerService mediaService;
    /**
     * Set in onServiceConnected and cleared on disconnect or in onDestroy; onDestroy unbinds only
     * while it is true.
     */
    public boolean serviceBound = false;
    // OnClick Listeners
    public View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.sendPlaybackAction("nextAudio");
        }
    };

    /**
     * Handed to SessionState in onCreate.
     */
    public SessionState.ActivityCallback dataCallback = new LoaderCallback();

    @Override
    public void onBackPressed() {
        // Back first collapses the full player into the mini player; back leaves the screen only
        // when the full player is already hidden.
        if (bigPlayerVisible) {
            bigPlayer.setVisibility(View.GONE);
            bigPlayerVisible = false;
            smallPlayer.setVisibility(View.VISIBLE);
        } else {
            // Moves the task behind others instead of finishing, so the activity is kept and
            // onDestroy does not unbind the service.
            moveTaskToBack(true);
        }
    }

    /**
     * Sends a global broadcast with action wradio.PlayNewAudio and the given word in the status
     * extra. The words used here are nextAudio, playPause and prevAudio.
     */
    private void sendPlaybackAction(String action) {
        Intent intent = new Intent("wradio.PlayNewAudio");
        intent.putExtra("status", action);
        sendBroadcast(intent);
    }

    /**
     * Builds the whole screen in one pass: theme, receivers, ads, views, the service start and
     * bind, listeners, the pager, favourites, the interstitial, the network-country locale and
     * theme colours. The country setup and the favourites load read pagerAdapter and its pages, so
     * the adapter is created before them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null in place of the saved state, so nothing from an earlier instance is
        // restored, fragments included; the pager adapter below builds fresh pages.
        super.onCreate(null);
        // Status and navigation bar colours can only be set from Lollipop on; earlier versions
        // keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.coolDark));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // The theme must be set before setContentView so that the layout inflates with the light
        // or dark style; the id is also stored statically for later comparisons.
        int styleId = MainApplication.pickThemeValue(this, R.style.AppThemeLight, R.style.AppThemeDark);
        super.setTheme(styleId);
        MainActivity.themeStyle = styleId;
        setContentView(R.layout.activity_main);
        clipboard = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        // Both receivers go through the local broadcast manager, so only broadcasts sent through
        // it inside this app's process arrive. onDestroy unregisters both.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(dataReceiver, new IntentFilter("wradio.dataActivity"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(exitReceiver, new IntentFilter("com.melnotro.worldradio.exit_app"));
        try {
            // ANDROID_ID identifies the device to the vote endpoints; if the lookup fails,
            // deviceId keeps its default.
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two banner controllers: one shows the main screen's smart banner now, the other shows a
        // medium rectangle each time the full player opens.
        adsHelper = new AdBannerController(MainActivity.this);
        playerAdsHelper = new AdBannerController(MainActivity.this);
        adsHelper.showBanner(R.id.ads_layout, AdSize.SMART_BANNER);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        homeIcon = findViewById(R.id.home_ic);
        favIcon = findViewById(R.id.fac_ic);
        searchIcon = findViewById(R.id.search_ic);
        playlistIcon = findViewById(R.id.playlist_ic);
        tabLayout1 = findViewById(R.id.tabv1);
        tabLayout2 = findViewById(R.id.tabv2);
        tabLayout3 = findViewById(R.id.tabv3);
        tabLayout4 = findViewById(R.id.tabv4);
        tabsBlock = findViewById(R.id.tabs_block);
        miniPlayerBlock = findViewById(R.id.mini_player_block);
        // SessionState gets the application context, this activity, a handler created on the main
        // thread and the callback. StartupParamTask then runs with it on a thread of its own.
        dataLoader = new SessionState(getApplicationContext(), this, new Handler(), dataCallback);
        new Thread(new StartupParamTask(dataLoader)).start();
        // The queue is created before bindService below, so onServiceConnected always has it to
        // hand over.
        playbackState = new PlaybackQueue();
        rootLayout = findViewById(R.id.root);
        adsBackground = findViewById(R.id.ads_bk);
        adsBackground2 = findViewById(R.id.ads_bk2);
        bigPlayerBackground = findViewById(R.id.big_player_bkg);
        promoText = findViewById(R.id.tv_promo);
        promoPlayText = findViewById(R.id.tv_promo_play);
        playerOutline = findViewById(R.id.player_outline);
        playBigOutline = findViewById(R.id.play_big_outline);
        playLine = findViewById(R.id.play_line);
        iconBorderFrame = findViewById(R.id.frame_icon_border);

        // These popups and the sleep timer are anchored on the root layout; itemMenu also serves
        // the track-row taps set up below.
        itemMenu = new AudioInfoPopup(this, rootLayout, this);
        categoryNavigator = new CategoryNavigator(this, rootLayout, this);
        sleepTimer = new SleepTimer(this, rootLayout, this);
        imageLoader = new ImageLoader(getApplicationContext());

        bigPlayer = findViewById(R.id.big_player);
        smallPlayer = findViewById(R.id.small_player);
        hideBigPlayerButton = findViewById(R.id.hide_bigplayer_button);
        audioRecycler = findViewById(R.id.audio_list_recycler);
        smallImage = findViewById(R.id.small_image);
        bigImage = findViewById(R.id.big_image);
        ratingBar = findViewById(R.id.rating);
        // Returning true consumes every touch, so the rating bar only shows the share of likes and
        // cannot be dragged.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        likesText = findViewById(R.id.likes_int);
        dislikesText = findViewById(R.id.dlikes_int);
        homeText = findViewById(R.id.home_tv);
        favText = findViewById(R.id.fav_tv);
        searchText = findViewById(R.id.search_tv);
        playlistLabel = findViewById(R.id.playlist_tv);
        likeButton = findViewById(R.id.set_like);
        dislikeButton = findViewById(R.id.set_dlike);
        homeMenu = findViewById(R.id.menu_home);
        favoriteMenu = findViewById(R.id.menu_favorite);
        searchMenu = findViewById(R.id.menu_search);
        playlistMenu = findViewById(R.id.menu_playlist);
        playButton = findViewById(R.id.button_play);
        nextIcon = findViewById(R.id.ic_next);
        nextButton = findViewById(R.id.button_next);
        bigPlayButton = findViewById(R.id.button_big_play);
        bigNextButton = findViewById(R.id.button_big_next);
        bigPrevButton = findViewById(R.id.button_big_prev);
        favoritesIcon = findViewById(R.id.favorites_main);
        noTranslateText = findViewById(R.id.no_translate_text);
        artistText = findViewById(R.id.audio_artist);
        titleText = findViewById(R.id.audio_title);
        fullText = findViewById(R.id.audio_fulltext);
        radioNameText = findViewById(R.id.radio_name);
        playlistTitleText = findViewById(R.id.playist);
        handler = new Handler();
        // One helper serves the favourites and history tables and is shared with the pager
        // adapter, its pages and showTrackInfo.
        historyDb = new RadioDbHelper(this);
        displayScaler = new DisplayScaler(getApplicationContext(), false);
        albumImageHelper = new AlbumImageHelper(this);
        // A vertical, non-reversed layout, so tracks appear top to bottom in the order
        // loadHistoryForRadio adds them.
        audioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        try {
            // A copy failure is only logged, and setup carries on.
            RadioDatabase.copyDatabase(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        audioItems = new ArrayList<>();
        audioAdapter = new PlaylistAdapter(audioItems, this);
        // Tapping a track row opens the info popup for the item at that position in audioItems;
        // the position must still be within the list.
        audioAdapter.itemListener = new RadioListAdapter.ItemActionListener() {
            @Override
            public void onAction(int position) {
                itemMenu.showInfo(audioItems.get(position));
            }
        };
        audioRecycler.setAdapter(audioAdapter);
        // Keeps up to 30 spare row views of view type 0 instead of the default 5, so a full
        // notifyDataSetChanged can reuse more views.
        audioRecycler.getRecycledViewPool().setMaxRecycledViews(0, 30);
        // Selects the home tab and FULL_SEARCH mode. Passing true skips the adapter refresh, and
        // pagerAdapter is still null at this point.
        showFullSearch(true);
        // The service is started and then bound, so it outlives the binding. From Android O a
        // background service has to be launched with startForegroundService and must then call
        // startForeground itself within a short time.
        if (mediaService == null || !serviceBound) {
            Intent startIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
            try {
                // BIND_AUTO_CREATE keeps the service running while it is bound. Bind errors are
                // only logged, and serviceBound then stays false.
                bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        smallPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is read again on each tap, as it may have come back since onCreate.
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Without a connection the tap does nothing and the mini player stays in place.
                if (networkInfo != null && networkInfo.isConnected()) {
                    bigPlayerVisible = true;
                    bigPlayer.setVisibility(View.VISIBLE);
                    smallPlayer.setVisibility(View.GONE);
                    // The player's banner is shown again on every opening.
                    playerAdsHelper.showBanner(R.id.ads_layout_player, AdSize.MEDIUM_RECTANGLE);
                }
            }
        });
        // The same collapse as the first branch of onBackPressed.
        hideBigPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigPlayer.setVisibility(View.GONE);
                bigPlayerVisible = false;
                smallPlayer.setVisibility(View.VISIBLE);
            }
        });
        // Tab taps switch pages without animation. setCurrentItem fires onPageSelected when the
        // page changes, and that handler sets the modes and the dark colours. The light colours
        // set here also apply when the tapped tab is already open, since onPageSelected does not
        // fire then.
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, false);
                if (themeStyle == R.style.AppThemeLight) {
                    tabLayout1.setBackgroundColor(getResources().getColor(R.color.tabcol));
                    tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Page 1 is favoritesPage in MainPagerAdapter.
        favoriteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
                if (themeStyle == R.style.AppThemeLight) {
                    tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout2.setBackgroundColor(getResources().getColor(R.color.tabcol));
                    tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Page 2 is searchPage in MainPagerAdapter.
        searchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
                if (themeStyle == R.style.AppThemeLight) {
                    tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout3.setBackgroundColor(getResources().getColor(R.color.tabcol));
                    tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Page 3 and above are playlistPage in MainPagerAdapter.
        playlistMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3, false);
                if (themeStyle == R.style.AppThemeLight) {
                    tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                    tabLayout4.setBackgroundColor(getResources().getColor(R.color.tabcol));
                }
            }
        });
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextListener);
        bigPlayButton.setOnClickListener(playPauseListener);
        bigNextButton.setOnClickListener(nextListener);
        bigPrevButton.setOnClickListener(previousListener);
        likeButton.setOnClickListener(likeListener);
        dislikeButton.setOnClickListener(dislikeListener);
        favoritesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is found at the queue's index, so the adapter for playbackState.mode
                // must list the same stations in the same order as the queue.
                int selectedIndex = playbackState.getIndex();

                // The database entry and the row's flag are flipped separately; the icon follows
                // the row's flag, not the database.
                historyDb.toggleFavorite(playbackState.currentStation(), favoriteIds);
                currentListAdapter().radios.get(selectedIndex).favorite = !currentListAdapter().radios.get(selectedIndex).favorite;
                currentListAdapter().notifyItemChanged(selectedIndex);

                if (currentListAdapter().radios.get(selectedIndex).favorite) {
                    favoritesIcon.setImageResource(R.drawable.favorite_main_yes);
                } else {
                    favoritesIcon.setImageResource(R.drawable.favorite_main_no);
                }
            }
        });

        // The adapter builds all four fragments in its constructor, so the code below can reach
        // fullSearchPage and favoritesPage straight away.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), historyDb, this, itemMenu, this);
        viewPager = findViewById(R.id.viewpagerXS);
        // A limit of 5 with only 4 pages keeps every page alive, so any page's list views can be
        // reached whichever tab is on screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the full search page; showFullSearch(false) also refreshes its list.
                if (position == 0) {
                    showFullSearch(false);
                    if (themeStyle != R.style.AppThemeLight) {
                        tabLayout1.setBackgroundColor(getResources().getColor(R.color.tabcol));
                        tabLayout2.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                        tabLayout3.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                        tabLayout4.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                    } else {
                        tabLayout1.setBackgroundColor(getResources().getColor(R.color.tabcol));
                        tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                        tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                        tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                } else {
                    if (position == 1) {
                        homeMenu.setState(0);
                        favoriteMenu.setState(1);
                        playlistMenu.setState(0);
                        searchMenu.setState(0);
                        // Opening favourites reloads the FAVORITES list and favoriteIds from the
                        // database, so changes made on other pages appear.
                        currentMode = PlaybackQueue.Mode.FAVORITES;
                        historyDb.loadFavorites(playbackState.getStations(currentMode), favoriteIds);
                        RecyclerView.Adapter fadapter = pagerAdapter.favoritesPage.favAdapter;
                        if (fadapter != null) {
                            fadapter.notifyDataSetChanged();
                        }
                        FavoritesFragment fragment = pagerAdapter.favoritesPage;
                        // An empty favourites list is replaced by the notFavsView placeholder.
                        // That view is null-checked, while radioList is used directly.
                        boolean emptyList = fragment.mainActivity.playbackState.getStations(PlaybackQueue.Mode.FAVORITES).size() == 0;
                        if (emptyList) {
                            if (fragment.notFavsView != null) {
                                fragment.notFavsView.setVisibility(View.VISIBLE);
                            }
                            fragment.radioList.setVisibility(View.GONE);
                        } else {
                            if (fragment.notFavsView != null) {
                                fragment.notFavsView.setVisibility(View.GONE);
                            }
                            fragment.radioList.setVisibility(View.VISIBLE);
                        }

                        if (themeStyle != R.style.AppThemeLight) {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.tabcol));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                        } else {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.tabcol));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    } else if (position == 2) {
                        homeMenu.setState(0);
                        playlistMenu.setState(0);
                        favoriteMenu.setState(0);
                        searchMenu.setState(1);
                        // The search page keeps its list unchanged; only the mode, icons and
                        // colours change.
                        currentMode = PlaybackQueue.Mode.SEARCH;
                        if (themeStyle != R.style.AppThemeLight) {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.tabcol));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                        } else {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.tabcol));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    } else if (position == 3) {
                        homeMenu.setState(0);
                        favoriteMenu.setState(0);
                        searchMenu.setState(0);
                        playlistMenu.setState(1);
                        // The playlist page reloads every history row on each visit, and
                        // currentMode keeps its previous value.
                        historyDb.loadHistory(pagerAdapter.playlistPage.items);
                        pagerAdapter.playlistPage.adapter.notifyDataSetChanged();
                        pagerAdapter.playlistPage.updateEmptyState();
                        if (themeStyle != R.style.AppThemeLight) {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.tabcol));
                        } else {
                            tabLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout2.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout3.setBackgroundColor(getResources().getColor(R.color.white));
                            tabLayout4.setBackgroundColor(getResources().getColor(R.color.tabcol));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Favourites are also loaded once at startup, so the FAVORITES queue and favoriteIds are
        // ready before the tab is first opened.
        historyDb.loadFavorites(playbackState.getStations(PlaybackQueue.Mode.FAVORITES), favoriteIds);
        // FULL SCREEN AD
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adFull = new AdRequest.Builder().build();
        // The first ad is requested now, and the listener below requests another after each close,
        // so one is loading or loaded between shows.
        interstitialAd.loadAd(adFull);
        // Request a fresh ad whenever the listener fires
        interstitialAd.setAdListener((new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adFull = new AdRequest.Builder().build();
                interstitialAd.loadAd(adFull);
            }
        }));
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code is lowercase, which matches the lowercase patterns below.
        String country = telephonyManager.getNetworkCountryIso();
        // Use the network country as the search locale and rebuild the country selector
        FullSearchPage fullSearch = pagerAdapter.fullSearchPage;
        // Stores the network country under locale and writes set_user_locale as false, using the
        // full search page's context.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fullSearch.context).edit();
        editor.putBoolean("set_user_locale", false);
        editor.putString("locale", country);
        editor.apply();
        try {
            RadioDatabase database = fullSearch.dbHelper;
            database.countryCode = country;
            // matches needs the whole code to fit the pattern, so only these six codes switch the
            // name column to RU. For example, kz switches it and us keeps the default column.
            if (country.matches("(ru|by|kg|kz|md|ua)")) {
                database.nameColumn = "RU";
            }
            // gb is stored as uk, and uk stays as it is.
            if (country.matches("(uk|gb)")) {
                database.countryCode = "uk";
            }
            // The country list is read again with the new code and column, and the spinner gets a
            // new FlagAdapter; any exception in this block is only logged.
            fullSearch.countries = fullSearch.dbHelper.getCountries();
            FlagAdapter flagAdapter = fullSearch.selectorAdapter = new FlagAdapter(fullSearch.context, R.layout.adapter_selector, fullSearch.countries);
            fullSearch.countrySpinner.setAdapter(flagAdapter);
            fullSearch.selectorAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new Dialog(this);
        // Light and dark colours are applied in code on top of the chosen style. The dark branch
        // also tints the tab and big-player icons white and shows the icon border frame.
        if (themeStyle == R.style.AppThemeLight) {
            rootLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
            tabsBlock.setBackgroundColor(getResources().getColor(R.color.white));
            miniPlayerBlock.setBackgroundColor(getResources().getColor(R.color.white));
            homeText.setTextColor(Color.parseColor("#000000"));
            favText.setTextColor(Color.parseColor("#000000"));
            searchText.setTextColor(Color.parseColor("#000000"));
            playlistLabel.setTextColor(Color.parseColor("#000000"));
            nextIcon.setImageResource(R.drawable.next_audio);
            playButton.setImageResource(R.drawable.play_audio);
            adsBackground.setBackgroundColor(getResources().getColor(R.color.white));
            adsBackground2.setBackgroundColor(getResources().getColor(R.color.white));
            bigPlayerBackground.setBackgroundColor(getResources().getColor(R.color.white));
            promoText.setTextColor(Color.parseColor("#000000"));
            promoPlayText.setTextColor(Color.parseColor("#000000"));
            radioNameText.setTextColor(Color.parseColor("#000000"));
            playlistTitleText.setTextColor(Color.parseColor("#000000"));
            noTranslateText.setTextColor(Color.parseColor("#000000"));
            playerOutline.setBackground(getResources().getDrawable(R.drawable.player_outline));
            playLine.setBackgroundColor(Color.parseColor("#a2afb4"));
            iconBorderFrame.setVisibility(View.GONE);
        } else {
            fullText.setTextColor(Color.parseColor("#f64077"));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            tabsBlock.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            miniPlayerBlock.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            homeText.setTextColor(Color.parseColor("#ffffff"));
            favText.setTextColor(Color.parseColor("#ffffff"));
            searchText.setTextColor(Color.parseColor("#ffffff"));
            playlistLabel.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setImageResource(R.drawable.next_audio_white);
            playButton.setImageResource(R.drawable.play_audio_white);
            adsBackground.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            adsBackground2.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            bigPlayerBackground.setBackgroundColor(getResources().getColor(R.color.coolDarkTheme));
            promoText.setTextColor(Color.parseColor("#ffffff"));
            promoText.setBackground(getResources().getDrawable(R.drawable.trans_back));
            promoPlayText.setTextColor(Color.parseColor("#ffffff"));
            radioNameText.setTextColor(Color.parseColor("#ffffff"));
            playlistTitleText.setTextColor(Color.parseColor("#ffffff"));
            noTranslateText.setTextColor(Color.parseColor("#ffffff"));
            playerOutline.setBackground(getResources().getDrawable(R.drawable.trans_back));
            playBigOutline.setBackground(getResources().getDrawable(R.drawable.trans_back));
            homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            favIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            playlistIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            bigNextButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            bigPlayButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            bigPrevButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            smallImage.setImageResource(R.drawable.default_black_bg);
            iconBorderFrame.setVisibility(View.VISIBLE);
        }

    }

    // Listeners And Receivers
    public View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.sendPlaybackAction("playPause");
        }
    };
    public View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.sendPlaybackAction("prevAudio");
        }
    };
    public View.OnClickListener dislikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A vote needs a current station; without one the tap does nothing.
            if (MainActivity.this.playbackState.currentStation() != null) {
                QueryParams params = new QueryParams();
                params.setParam("aid", deviceId);
                params.setIntParam("id", MainActivity.this.playbackState.currentStation().id);
                // The station is captured at click time, so a late reply updates the voted
                // station's counts even if another station is playing by then.
                final Station station = MainActivity.this.playbackState.currentStation();
                HttpTask httpTask = new HttpTask(new HttpTask.Callback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            System.out.println("BODFY" + response.body);
                            JSONObject jSONObject = new JSONObject(response.body);
                            // If "dlike" is missing, getInt throws after likes has already been
                            // written, so the two values end up out of step.
                            station.likes = jSONObject.getInt("like");
                            station.dislikes = jSONObject.getInt("dlike");
                            // The on-screen counts and bar change only if that same station object
                            // is still current. The bar shows likes as a percentage of all votes:
                            // 3 likes and 1 dislike give 100/4*3 = 75. With no votes at all the
                            // float math yields NaN, which the int cast turns into 0.
                            if (station == MainActivity.this.playbackState.currentStation()) {
                                MainActivity.this.likesText.setText(String.valueOf(station.likes));
                                MainActivity.this.dislikesText.setText(String.valueOf(station.dislikes));
                                MainActivity.this.ratingBar.setProgress((int) ((100.0f / ((float) (station.likes + station.dislikes))) * ((float) station.likes)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // POSTs the id and aid as a query string to the dislike endpoint; onResponse
                // expects a JSON body holding like and dlike counts.
                httpTask.execute("https://api.stations.example/api/v1/dlike", "POST", params.toQueryString(), "", "{}");
            }
        }
    };
    public View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as dislikeListener, but against the like endpoint.
            if (MainActivity.this.playbackState.currentStation() != null) {
                QueryParams params = new QueryParams();
                params.setParam("aid", deviceId);
                params.setIntParam("id", MainActivity.this.playbackState.currentStation().id);
                final Station station = MainActivity.this.playbackState.currentStation();
                HttpTask httpTask = new HttpTask(new HttpTask.Callback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            JSONObject jSONObject = new JSONObject(response.body);
                            // A missing or non-numeric field throws JSONException here as well,
                            // which is caught and logged.
                            station.likes = jSONObject.getInt("like");
                            station.dislikes = jSONObject.getInt("dlike");
                            if (station == MainActivity.this.playbackState.currentStation()) {
                                MainActivity.this.likesText.setText(String.valueOf(station.likes));
                                MainActivity.this.dislikesText.setText(String.valueOf(station.dislikes));
                                MainActivity.this.ratingBar.setProgress((int) ((100.0f / ((float) (station.likes + station.dislikes))) * ((float) station.likes)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                httpTask.execute("https://api.stations.example/api/v1/like", "POST", params.toQueryString(), "", "{}");
            }
        }
    };
    /**
     * On Lollipop and later the task is also removed from recents. Older versions finish this
     * activity and the ones below it in the task that share its affinity.
     */
    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finishAffinity();
            }
        }
    };
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent can carry several of these extras; each one present is handled in turn
            // below.
            String playing = intent.getStringExtra("playing");
            String endTrack = intent.getStringExtra("endTrack");
            String updateImage = intent.getStringExtra("updateImage");
            String update_metadata = intent.getStringExtra("update_metadata");
            String exit_app = intent.getStringExtra("exit_app");
            String updateMetadataRadio = intent.getStringExtra("radiometa");
            // Codes are compared as strings. 1 shows pause icons and marks the row as playing, 0
            // shows play icons, 3 turns on the row's progress indicator, and 4 shows play icons
            // and flags the row with an error.
            if (playing != null) {
                System.out.println("onDataService:playing=" + playing);
                if (playing.equals("1")) {
                    // If the selected row still shows its progress indicator, it is turned off
                    // first, and ResumeRunnable is posted one second later on a new main-thread
                    // handler.
                    if (currentListAdapter().showProgress) {
                        RadioListAdapter adapter = currentListAdapter();
                        adapter.showProgress = false;
                        adapter.notifyItemChanged(adapter.selectedPosition);
                        new Handler().postDelayed(new ResumeRunnable(adapter), 1000);
                    }
                    RadioListAdapter adapter = currentListAdapter();
                    int i = MainActivity.this.playbackState.getIndex();
                    adapter.isPlaying = true;
                    adapter.notifyItemChanged(i);
                    if (MainActivity.themeStyle == R.style.AppThemeLight) {
                        MainActivity.this.bigPlayButton.setImageResource(R.drawable.pause_audio);
                        MainActivity.this.playButton.setImageResource(R.drawable.pause_audio);
                    } else {
                        MainActivity.this.bigPlayButton.setImageResource(R.drawable.pause_audio_white);
                        MainActivity.this.playButton.setImageResource(R.drawable.pause_audio_white);
                    }
                    // Only when the full player is open on the home page: the full search app bar
                    // collapses and the list for the queue's mode scrolls to the current index.
                    if (MainActivity.this.bigPlayerVisible && MainActivity.this.currentMode == PlaybackQueue.Mode.FULL_SEARCH) {
                        MainActivity.this.pagerAdapter.fullSearchPage.appBar.setExpanded(false);
                        RecyclerView list;
                        switch (MainActivity.this.playbackState.mode) {
                            case SEARCH:
                                list = MainActivity.this.pagerAdapter.searchPage.radioList;
                                break;
                            case FAVORITES:
                                list = MainActivity.this.pagerAdapter.favoritesPage.radioList;
                                break;
                            case FULL_SEARCH:
                                list = MainActivity.this.pagerAdapter.fullSearchPage.radioList;
                                break;
                            default:
                                list = MainActivity.this.pagerAdapter.searchPage.radioList;
                                break;
                        }
                        list.scrollToPosition(MainActivity.this.playbackState.getIndex());
                    }
                }
                if (playing.equals("0")) {
                    MainActivity.this.showPlayIcon();
                }
                if (playing.equals("3")) {
                    RadioListAdapter adapter2 = currentListAdapter();
                    adapter2.showProgress = true;
                    adapter2.notifyItemChanged(adapter2.selectedPosition);
                }
                if (playing.equals("4")) {
                    MainActivity.this.showPlayIcon();
                    RadioListAdapter adapter = currentListAdapter();
                    int i = MainActivity.this.playbackState.getIndex();
                    adapter.hasError = true;
                    adapter.notifyItemChanged(i);
                    if (MainActivity.themeStyle == R.style.AppThemeLight) {
                        MainActivity.this.bigPlayButton.setImageResource(R.drawable.play_audio);
                        MainActivity.this.playButton.setImageResource(R.drawable.play_audio);
                    } else {
                        MainActivity.this.bigPlayButton.setImageResource(R.drawable.play_audio_white);
                        MainActivity.this.playButton.setImageResource(R.drawable.play_audio_white);
                    }
                }
            }
            if (endTrack != null) {
                System.out.println("onDataService:endTrack=" + endTrack);
                if (endTrack.equals("1")) {
                }
                if (endTrack.equals("0")) {
                }
            }
            if (updateImage != null && updateImage.equals("ok")) {
            }
            if (update_metadata != null) {
                System.out.println("onDataService:update_metadata=" + update_metadata);
                if (update_metadata.equals("1")) {
                    // Metadata code 1 reselects the current row and redraws the player from the
                    // station.
                    MainActivity.this.currentListAdapter().selectPosition(MainActivity.this.playbackState.getIndex(), true);
                    MainActivity.this.refreshNowPlaying();
                }
                if (update_metadata.equals("2")) {
                }
                if (update_metadata.equals("3")) {
                }
            }
            System.out.println("exit_appexit_appexit_app");
            if (exit_app != null) {
                // exit_app 1 only finishes this activity, whereas exitReceiver also drops the
                // task.
                if (exit_app.equals("1")) {
                    MainActivity.this.finish();
                }
            }
            // Stream metadata comes with artist, title and isMeta extras. isMeta defaults to false
            // when absent, which makes showTrackInfo show the station name.
            if (updateMetadataRadio != null) {
                System.out.println("onDataService:updateMetadataRadio:=");
                MainActivity.this.showTrackInfo(intent.getStringExtra("artist"), intent.getStringExtra("title"), intent.getBooleanExtra("isMeta", false));
            }
        }
    };
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to MediaPlayerService.LocalBinder works only for a service running in this
            // process.
            MainActivity.this.mediaService = ((MediaPlayerService.LocalBinder) service).getService();
            // The service receives a reference to this activity's queue, not a copy, so mode and
            // index changes made here are visible there.
            mediaService.playlist = MainActivity.this.playbackState;
            MainActivity.this.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mediaService keeps its last value; only the flag is cleared.
            MainActivity.this.serviceBound = false;
        }
    };

    /**
     * Selects the home tab icons and FULL_SEARCH mode. isToolsClick true skips the refresh; false
     * refreshes the full search list once the pager exists.
     */
    public void showFullSearch(boolean isToolsClick) {
        homeMenu.setState(1);
        favoriteMenu.setState(0);
        playlistMenu.setState(0);
        searchMenu.setState(0);
        currentMode = PlaybackQueue.Mode.FULL_SEARCH;
        if (!isToolsClick && pagerAdapter != null) {
            pagerAdapter.fullSearchPage.radioListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the player from the current station: default images, the station name in the
     * player's text fields, its stored tracks, vote counts and heart icon. Does nothing when there
     * is no current station.
     */
    public void refreshNowPlaying() {
        Station currentStation = playbackState.currentStation();
        if (currentStation != null) {
            bigImage.setImageResource(defaultBgIcon);
            smallImage.setImageResource(defaultBgIcon);
            // Emptied before loadHistoryForRadio below fills it for this station.
            audioItems.clear();
            audioAdapter.notifyDataSetChanged();
            radioNameText.setText(currentStation.name);
            fullText.setText(currentStation.name);
            artistText.setText(currentStation.name);
            titleText.setText("360 Radio");
            historyDb.loadHistoryForRadio(playbackState.currentStation().id, audioItems);
            updateEmptyView();
            audioAdapter.notifyDataSetChanged();
            likesText.setText(String.valueOf(currentStation.likes));
            dislikesText.setText(String.valueOf(currentStation.dislikes));
            // The same percentage as in the vote replies; zero votes give 0.
            ratingBar.setProgress((int) ((100.0f / ((float) (currentStation.likes + currentStation.dislikes))) * ((float) currentStation.likes)));
            // Favorites are keyed by id, the same value that is sent as id with votes.
            if (favoriteIds.contains(Integer.valueOf(currentStation.id))) {
                favoritesIcon.setImageResource(R.drawable.favorite_main_yes);
            } else {
                favoritesIcon.setImageResource(R.drawable.favorite_main_no);
            }
        }
    }

    /**
     * Shows play icons in both players for the current theme, then clears the playing flag on the
     * current row of the playback mode's adapter.
     */
    public void showPlayIcon() {
        if (themeStyle == R.style.AppThemeLight) {
            bigPlayButton.setImageResource(R.drawable.play_audio);
            playButton.setImageResource(R.drawable.play_audio);
        } else {
            bigPlayButton.setImageResource(R.drawable.play_audio_white);
            playButton.setImageResource(R.drawable.play_audio_white);
        }
        RadioListAdapter adapter = currentListAdapter();
        int i = playbackState.getIndex();
        adapter.isPlaying = false;
        adapter.notifyItemChanged(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // activityIntent is set by items that only start an activity; handled is set by items
        // dealt with inline.
        Intent activityIntent = null;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_record:
                Intent intent_record = new Intent(this, RecorderMainActivity.class);
                startActivity(intent_record);
                handled = true;
                break;
            case R.id.timer_menu:
                // Build the sleep timer popup once, then show it at the bottom
                SleepTimer timer = this.sleepTimer;
                // created is set after the try block even if it threw, so the build runs at most
                // once per SleepTimer.
                if (!timer.created) {
                    try {
                        View view = LayoutInflater.from(timer.context).inflate(R.layout.sleep_timer, null, false);
                        // true makes the popup focusable, so it takes touches and back presses.
                        timer.popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        timer.timeText = (TextView) view.findViewById(R.id.time);
                        timer.sleepLabel = (TextView) view.findViewById(R.id.sleep_label);
                        timer.sleepFrame = (FrameLayout) view.findViewById(R.id.frame_sleep);
                        timer.sleepLine = (LinearLayout) view.findViewById(R.id.sleep_line);
                        timer.startStopText = (TextView) view.findViewById(R.id.start_stop_text);
                        timer.startStopButton = (designGroup) view.findViewById(R.id.start_stop_timer);
                        timer.timeBar = (SeekBar) view.findViewById(R.id.time_progress_ee);
                        timer.startStopButton.setOnClickListener(new TimerStartClick(timer));
                        timer.timeBar.setOnSeekBarChangeListener(new TimerSeekListener(timer));
                        // The soft keyboard neither resizes nor pans the popup.
                        timer.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        timer.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
                        timer.popup.setOnDismissListener(new TimerDismissListener(timer));
                        if (MainActivity.themeStyle == R.style.AppThemeLight) {
                            timer.sleepFrame.setBackgroundColor(timer.context.getResources().getColor(R.color.coolLiteDailog));
                            timer.sleepLabel.setTextColor(Color.parseColor("#000000"));
                            timer.timeText.setTextColor(Color.parseColor("#000000"));
                        } else {
                            timer.sleepFrame.setBackgroundColor(timer.context.getResources().getColor(R.color.coolDarkDailog));
                            timer.sleepLine.setBackgroundColor(Color.parseColor("#00000000"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.created = true;
                }
                // Shown at the bottom of the anchor's window. The start and stop state then
                // follows whether the service reports progress as active, which needs mediaService
                // to be bound by this time.
                timer.popup.showAtLocation(timer.anchor, Gravity.BOTTOM, 0, 0);
                if (timer.activity.mediaService.isProgressActive()) {
                    timer.setTimerActive(true);
                } else {
                    timer.setTimerActive(false);
                }
                handled = true;
                break;
            case R.id.clear_playlist:
                // Ask before clearing the playlist history
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_delete);
                builder.setMessage(R.string.are_you_sure_delete);
                builder.setPositiveButton(R.string.yes,
                        new ClearPlaylistListener(this,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable deletes from radio_history and empties the
                                        // playlist page's in-memory list, so both agree without a
                                        // reload; ClearPlaylistListener gets the activity and this
                                        // runnable.
                                        historyDb.getWritableDatabase().delete("radio_history", "", new String[0]);
                                        pagerAdapter.playlistPage.items.clear();
                                        pagerAdapter.playlistPage.adapter.notifyDataSetChanged();
                                        pagerAdapter.playlistPage.updateEmptyState();
                                        showToast(getResources().getString(R.string.playlist_cleared));
                                    }
                                }));
                builder.setNegativeButton(R.string.no, new CancelListener(this));
                builder.show();
                handled = true;
                break;
            case R.id.action_settings:
                activityIntent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.share_app:
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.subject));
                sendIntent.putExtra("android.intent.extra.TEXT", getString(R.string.body) + getString(R.string.spaces));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                handled = true;
                break;
            case R.id.rate_app:
                // Opens the app's store listing; like settings, it is started after the switch.
                activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.melnotro.worldradio"));
                break;
            case R.id.send_feeback:
                // Send FeedBack to Email.
                Intent email = new Intent("android.intent.action.SEND");
                email.setType("message/rfc822");
                email.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@example.com"});
                email.putExtra("android.intent.extra.SUBJECT", new StringBuilder("360 Radio ").append(getResources().getString(R.string.ver)).toString());
                StringBuilder append = new StringBuilder().append("\n\n\n\n=== ");
                // For the device name, a model that already starts with the manufacturer is used
                // on its own, otherwise the two are joined. Manufacturer acme with model acme Z10
                // gives Acme Z10, and with model Z10 it also gives Acme Z10. startsWith is
                // case-sensitive, so model Acme Z10 gives Acme Acme Z10.
                String device = Build.MANUFACTURER;
                String model = Build.MODEL;
                if (model.startsWith(device)) {
                    device = capitalize(model);
                } else {
                    device = new StringBuilder(String.valueOf(capitalize(device))).append(" ").append(model).toString();
                }
                email.putExtra("android.intent.extra.TEXT", append.append(device).append(" ===").toString());
                try {
                    startActivity(Intent.createChooser(email, getString(R.string.send_mail)));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_mail_client), Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        // activityIntent carries an activity to start, and handled marks an item already
        // handled above. Anything else goes to the superclass.
        if (activityIntent != null) {
            startActivity(activityIntent);
            return true;
        } else if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The banner is resumed here and paused in onPause.
        adsHelper.resume();
        super.onResume();
        // Brings the list selection and player back in line with the queue, then replays the last
        // track text. lastMetaFlag is non-null whenever lastArtist and lastTitle are, because
        // showTrackInfo sets all three together.
        if (playbackState.currentStation() != null) {
            currentListAdapter().selectPosition(playbackState.getIndex(), true);
            refreshNowPlaying();
            if (lastArtist != null && lastTitle != null) {
                // For a metadata track, lastMd5 already holds this digest, so the replay only
                // rewrites the texts and skips the history write.
                showTrackInfo(lastArtist, lastTitle, lastMetaFlag);
            }
        }
        // If the theme preference changed while the screen was away, this instance finishes and a
        // new one starts, and its onCreate applies the new style; return skips the rest.
        if (themeStyle != MainApplication.pickThemeValue(this, R.style.AppThemeLight, R.style.AppThemeDark)) {
            MainActivity.this.finish();
            Intent refresh = new Intent(MainActivity.this, MainActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainActivity.this.startActivity(refresh);
            return;
        }
        dialog = new Dialog(MainActivity.this);
        dialog.dismiss();
    }

    @Override
    public void onPause() {
        adsHelper.pause();
        super.onPause();
    }

    /**
     * Shows now-playing text and, for new metadata tracks, records them in radio_history and
     * starts the album image lookup, then reloads the station's track list. The values are stored
     * first so that onResume can replay them.
     */
    public void showTrackInfo(String artist, String title, boolean isMetaRadio) {
        lastArtist = artist;
        lastTitle = title;
        lastMetaFlag = isMetaRadio;
        // Without a current station only the stored values change.
        if (playbackState.currentStation() != null) {
            // Without stream metadata, the station name stands in for the artist and the full text,
            // and the title is the fixed app name.
            if (!isMetaRadio) {
                Station station = playbackState.currentStation();
                fullText.setText(station.name);
                artistText.setText(station.name);
                titleText.setText("360 Radio");
                bigImage.setImageResource(defaultBgIcon);
            } else {
                boolean isNew;
                // String.valueOf turns a null artist into the text null, and so does the
                // concatenation at the second digest, so both digests are taken from the same
                // text.
                String md5 = StringUtils.md5(new StringBuilder(String.valueOf(artist)).append(title).toString());
                // The digest covers only artist and title, so the same pair from another station
                // also counts as not new.
                if (md5.equals(lastMd5)) {
                    isNew = false;
                } else {
                    lastMd5 = md5;
                    isNew = true;
                }
                if (isNew) {
                    fullText.setText(new StringBuilder(String.valueOf(artist)).append(" - ").append(title).toString());
                    artistText.setText(artist);
                    titleText.setText(title);
                    int radioId = playbackState.currentStation().id;
                    String dateHour = DateFormat.format("HH:mm", new Date()).toString();
                    String artistTitle = StringUtils.md5(artist + title);
                    System.out.println("MD5=" + artistTitle);
                    Cursor c;
                    // Reads the station's three newest rows, newest first. radioId is an int, so
                    // only digits appear at that point in the query text.
                    c = historyDb.getReadableDatabase().rawQuery("SELECT * FROM radio_history  WHERE radio_id=" + radioId + " ORDER BY id DESC LIMIT 3", null);
                    int rowId = 0;
                    boolean found = false;
                    // Reuse one of the last three history rows if the same track is already there
                    if (c.moveToFirst()) {
                        do {
                            String fmd5 = c.getString(c.getColumnIndex("md5"));
                            System.out.println("fmd5=" + fmd5);
                            // rowId ends up as the id of the matching row, or of the last row
                            // checked if none matched, and in that case the insert below replaces
                            // it. For tracks A, B, A on one station, the second A finds the first
                            // A's row and nothing is inserted.
                            rowId = c.getInt(c.getColumnIndex("id"));
                            if (artistTitle.equals(fmd5)) {
                                found = true;
                                break;
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                    if (!found) {
                        SQLiteDatabase db = historyDb.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("radio_id", radioId);
                        values.put("r_artist", artist);
                        values.put("r_title", title);
                        values.put("time", dateHour);
                        values.put("md5", artistTitle);
                        values.put("it", 0);
                        // insert returns the new row id, or -1 on failure, and that value goes on
                        // to the image lookup.
                        rowId = (int) db.insert("radio_history", null, values);
                        // After this close, later history reads through historyDb open the
                        // database again.
                        db.close();
                    }
                    System.out.println("updateAlbumImageFromIT");
                    albumImageHelper.artist = artist;
                    albumImageHelper.title = title;
                    // The helper's fields and the timer both carry the same artist, title and row
                    // id.
                    albumImageHelper.id = rowId;
                    new CountdownTimer(albumImageHelper, 1000L, 200L, artist, title, rowId).start();
                } else {
                    fullText.setText(artist + " - " + title);
                    artistText.setText(artist);
                    titleText.setText(title);
                    return;
                }
            }
            // Reached for non-metadata updates and new tracks; reloads audioItems for the station
            // and shows the empty text when needed.
            historyDb.loadHistoryForRadio(playbackState.currentStation().id, audioItems);
            updateEmptyView();
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uppercases only the first character. Null or empty input gives an empty string, and a string
     * that already starts in uppercase is returned as is. For example, acme gives Acme, while 1x
     * stays 1x because a digit has no uppercase form.
     */
    public final String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return new StringBuilder(String.valueOf(Character.toUpperCase(first))).append(s.substring(1)).toString();
    }

    /**
     * Puts the text on the clipboard under the label AudioName and confirms with a toast; on any
     * exception no toast appears and nothing is reported.
     */
    public void copyToClipboard(String text) {
        try {
            clipboard.setPrimaryClip(ClipData.newPlainText("AudioName", text));
            showToast(getResources().getString(R.string.copy_good));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a query string holding radio_id and shows it after the thanks message in a toast.
     */
    public void reportFix(int id) {
        QueryParams params = new QueryParams();
        params.setIntParam("radio_id", id);
        showToast(getResources().getString(R.string.thanks_fix) + " " + params.toQueryString());
    }

    public final void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public DisplayScaler getScaler() {
        return displayScaler;
    }

    /**
     * Chooses by playbackState.mode, not currentMode, so the page on screen may differ from the
     * one whose adapter is returned; any other mode falls back to the search page.
     */
    public RadioListAdapter currentListAdapter() {
        switch (playbackState.mode) {
            case SEARCH:
                return pagerAdapter.searchPage.stationAdapter;
            case FAVORITES:
                return pagerAdapter.favoritesPage.favAdapter;
            case FULL_SEARCH:
                return pagerAdapter.fullSearchPage.radioListAdapter;
            default:
                return pagerAdapter.searchPage.stationAdapter;
        }
    }

    public final void updateEmptyView() {
        // Shows the empty-list text in place of the track list whenever audioItems is empty.
        if (audioItems.size() == 0) {
            noTranslateText.setVisibility(View.VISIBLE);
            audioRecycler.setVisibility(View.GONE);
        } else {
            noTranslateText.setVisibility(View.GONE);
            audioRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // IllegalArgumentException, which is thrown when the connection is not registered, is
        // logged. The service was also started, so unbinding alone does not stop it.
        if (serviceBound) {
            try {
                System.out.println("UNBIND_SERVICE");
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            serviceBound = false;
        }
        // Receivers are removed before the ad controllers are destroyed and super.onDestroy runs;
        // errors during removal are ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        } catch (Exception e) {

        }
        adsHelper.destroy();
        playerAdsHelper.destroy();
        super.onDestroy();
    }

    /**
     * Declares no members; an instance is passed to SessionState in onCreate.
     */
    public class LoaderCallback implements SessionState.ActivityCallback {
    }

    /**
     * Keeps the four pages as fields, built once in the constructor, so other code can reach them
     * directly; getItem returns these same instances.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {

        public PlaylistFragment playlistPage;
        public FullSearchPage fullSearchPage;
        public FavoritesFragment favoritesPage;
        public SearchFragment searchPage;
        public RadioDbHelper historyDb;

        /**
         * SearchFragment gets only the context and the activity, PlaylistFragment gets the
         * database helper, context and popup, and the other two get all four.
         */
        public MainPagerAdapter(FragmentManager fragmentManager, RadioDbHelper radioDbHelper, Context ctx, AudioInfoPopup infoPopup, MainActivity activity) {
            super(fragmentManager);
            historyDb = radioDbHelper;
            playlistPage = new PlaylistFragment(historyDb, ctx, infoPopup);
            fullSearchPage = new FullSearchPage(historyDb, ctx, infoPopup, activity);
            favoritesPage = new FavoritesFragment(historyDb, ctx, infoPopup, activity);
            searchPage = new SearchFragment(ctx, activity);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return fullSearchPage;
                case 1:
                    return favoritesPage;
                case 2:
                    return searchPage;
                default:
                    return playlistPage;
            }
        }

        @Override
        public int getCount() {
            // Fixed at four pages, so setOffscreenPageLimit(5) keeps all of them alive.
            return 4;
        }

    }

}
