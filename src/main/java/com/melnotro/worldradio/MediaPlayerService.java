/*
 * Runs a background radio player that turns commands from app broadcasts, notification buttons,
 * media session callbacks and audio focus changes into calls on one ExoPlayer instance, which
 * playStream creates on its first call. Stations come from the PlaybackQueue: skipToNext and
 * skipToPrevious move the index of the current mode's Playlist, then playStream loads
 * currentStation().stream. Status goes back to the UI as local broadcasts on
 * "wradio.dataActivity", keyed "playing", "update_metadata" or "radiometa". The shared
 * ignoreStateChanges flag is set while a one-off MP3 plays; it silences player state broadcasts
 * and gates "stopAudioMp3". onCreate must run before any command arrives, because it builds the
 * queue, receivers, channel and media session that later calls rely on.
 */
package com.melnotro.worldradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import app.data.radio.Playlist;
import app.data.radio.PlaybackQueue;
import d.d.a.imageloader.StreamItem;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaPlayerService -- Background media playback service focused on Audio.
 *
 */

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /* Static */
    public static boolean resumeOnFocusGain = false;

    /* State */
    public PlaybackQueue playlist;

    public MediaPlayer mediaPlayer;

    /**
     * Taken from the session's own controller in setupMediaSession, so onStartCommand can route
     * notification button intents through it to the session callback.
     */
    public MediaControllerCompat.TransportControls transportControls;

    /**
     * Created in setupMediaSession. buildNotification writes state and metadata into it on every
     * call, so it must exist before the first notification is built, which is why onCreate sets it
     * up before startForeground.
     */
    public MediaSessionCompat mediaSession;

    public String logTag = "VKMP77";
    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY. It pauses rather than stops, so the
     * prepared stream stays loaded and resumePlayback can continue it.
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();

        }
    };

    /**
     * Passed to every NotificationCompat.Builder here. onCreate replaces it with the channel it
     * creates on API 26 and above; on older versions this initial value is used as is.
     */
    public String channelId = "ss";

    /**
     * buildNotification uses this to choose the session state, the small icon and whether the
     * middle button requests play or pause.
     */
    public enum PlayState { PLAYING, PAUSED }


    /**
     * Created once, on the first playStream call, and reused afterwards. Null means no stream has
     * been loaded yet, which resumePlayback, the playPause command and the focus handler each
     * check.
     */
    public SimpleExoPlayer player;
    /**
     * Read only in onDestroy, where true pauses player instead of stopping mediaPlayer.
     */
    public Boolean useExoPlayer = false;
    /**
     * Set in onStartCommand, which requests focus on every start command. onDestroy abandons focus
     * only when this has been set.
     */
    public AudioManager focusManager;
    /**
     * Set in the same first-creation block of playStream as remoteClient, so a non-null
     * remoteClient implies this is non-null too.
     */
    public AudioManager buttonManager;
    /**
     * A 5 by 5 ARGB bitmap allocated in onCreate. It stays null if that allocation runs out of
     * memory.
     */
    public Bitmap placeholderBitmap;

    /**
     * Returned from onBind for every client.
     */
    public final IBinder binder = new LocalBinder();


    /**
     * Lets a client bound in the same process reach the service instance directly, including its
     * public fields and methods.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() { return MediaPlayerService.this; }
    }

    /** Intents/Actions **/
    private Intent progressIntent = new Intent("com.melnotro.worldradio.GetProgressAudio");


    /**
     * Built in the constructor and registered in onCreate for "wradio.ACTION_MEDIA_BUTTONS".
     * onDestroy unregisters it without a null check, which is fine because the constructor always
     * assigns it.
     */
    public BroadcastReceiver mediaButtonReceiver;


    /**
     * Only builds the two receivers. They are registered later, in onCreate.
     */
    public MediaPlayerService() {

        mediaButtonReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects a "type" extra of "play", "next" or "prev"; any other value does
                // nothing.
                String extra =intent.getStringExtra("type");

                if (extra.equals("play")){
                    startCurrentStream();
                    broadcastStatus("update_metadata","1");
                }

                // skipToNext already broadcasts update_metadata "1" and "3", so after this branch
                // the UI gets "1" a second time.
                if (extra.equals("next")){
                    skipToNext();
                    broadcastStatus("update_metadata","1");
                }
                if (extra.equals("prev")){
                    skipToPrevious();
                    broadcastStatus("update_metadata","1");
                }
            }
        };
        // Handles "wradio.PlayNewAudio". The "status" extra picks the command, and "data" carries
        // a URL only for "PlayAudioMp3".
        commandReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String extra =intent.getStringExtra("status");
                String data =intent.getStringExtra("data");



                System.out.println("SEND_STATUS_SERVICE:"+extra);
                switch (extra) {
                    // Toggles on getPlayWhenReady, not on isPlaying. A stream that was asked to
                    // play but is still buffering is therefore paused. Before the first stream,
                    // player is null and nothing happens.
                    case "playPause":

                        if (player != null) {
                            if (player.getPlayWhenReady()) {
                                pausePlayback();
                            } else {
                                resumePlayback();
                            }
                        }


                        break;
                    // "stopAudioMp3" only acts after a "PlayAudioMp3" has set ignoreStateChanges.
                    // It then clears the flag, pauses, and reloads the current station's stream, if any,
                    // without starting it, so a repeated stop is a no-op.
                    case "stopAudioMp3":
                        if(!ignoreStateChanges)
                            return;
                        ignoreStateChanges = false;
                        pausePlayback();
                        if (playlist.currentStation() == null)
                            break;
                        // The incoming data extra is overwritten, so the station's own URL is
                        // reloaded.
                        data=playlist.currentStation().stream;
                        // Passing false makes playStream prepare without starting and skip its own
                        // notification update. pausePlayback has already posted the paused
                        // notification.
                        playStream(data, false);

                        break;
                    case "PlayAudioMp3":
                        // The flag is set before playStream, so the state callbacks fired by this
                        // prepare send no "playing" broadcasts. The notification still shows the
                        // station title.
                        ignoreStateChanges = true;
                        playStream(data, true);

                        break;
                    case "nextAudio":
                        skipToNext();


                        break;

                    case "prevAudio":
                        skipToPrevious();

                        break;

                    // "newAudio" and every unrecognised status restart the current station through
                    // startCurrentStream.
                    case "newAudio":
                    default:
                        startCurrentStream();
                        break;
                }


            }
        };



        System.out.println("START_MEDIA_SERVISE");

    }


    /* Receivers */

    public boolean ignoreStateChanges = false;
    public BroadcastReceiver commandReceiver;

    /* MediaSession Builder (Minimal Lockscreen Information) */
    public Notification buildNotification(PlayState playbackState) {

        // Starts as playing. Only PlayState.PAUSED switches it to paused.
        int stateId = PlaybackStateCompat.STATE_PLAYING;

        if(playbackState== PlayState.PAUSED)
            stateId = PlaybackStateCompat.STATE_PAUSED;


        ArrayList<PlaybackStateCompat.CustomAction> actions = new ArrayList<>();

         // The position, speed and actions bitmask are fixed values passed as they stand; none of
         // them is read from the player.
         PlaybackStateCompat sessionState = new PlaybackStateCompat.Builder().setState(stateId,
               44, /*playbackSpeed*/1,
                SystemClock.elapsedRealtime()).setActions(823).build();

         mediaSession.setPlaybackState(sessionState);

          try {
                // Artist, title and track numbers are constants, not the current station. Any
                // exception from the session is printed and the notification is still built.
                final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                    /*artist*/"Radio");
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                    "Radio");
                    metadataBuilder.putLong(
                    MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER
                    ,
                    2L);
                    metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                    33L);


               MediaMetadataCompat mediaMetadata = metadataBuilder.build();

                mediaSession.setMetadata(mediaMetadata);

            }catch (Exception e){
                e.printStackTrace();
            }

            // Built before the main try so the catch block always has something to return.
            Notification note= null;
            NotificationCompat.Builder build =new NotificationCompat.Builder(this, channelId);
            note = build.build();

        /** Notification **/
        try{

            // Control Actions
            PendingIntent playPauseAction = null;
            // The same icon serves as the small icon and the middle button. PLAYING gets a pause
            // button with the pause icon, and PAUSED gets a play button with the play icon.
            int icon = R.drawable.ic_pause_audio;
            if (playbackState == PlayState.PLAYING) {
                playPauseAction = buildActionIntent(MediaPlayerService.REQUEST_PAUSE);
            } else if (playbackState == PlayState.PAUSED) {
                icon = R.drawable.ic_play_audio;
                playPauseAction = buildActionIntent(MediaPlayerService.REQUEST_PLAY);
            }


            // Start Intent (Content Intent)
            Intent startIntent = new Intent(this, MainActivity.class);

            Intent  closeIntent = new Intent(this, MainActivity.class);
            closeIntent.setAction("wradio.ACTION_EXIT");

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent on every
            // rebuild, updating its extras.
            PendingIntent startPending = PendingIntent.getActivity(this, 0,
                    startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification Button Actions
            NotificationCompat.Action close = new NotificationCompat.Action(R.drawable.ic_close_audio, "close", buildActionIntent(MediaPlayerService.REQUEST_CLOSE));
            // Each button uses its own request code in buildActionIntent, so the four
            // PendingIntents to this service stay distinct; onStartCommand decodes them by action.
            NotificationCompat.Action previous = new NotificationCompat.Action(R.drawable.ic_prev_audio, "previous", buildActionIntent(MediaPlayerService.REQUEST_PREVIOUS));
            NotificationCompat.Action pausePlay = new NotificationCompat.Action(icon, "pause", playPauseAction);
            NotificationCompat.Action next = new NotificationCompat.Action(R.drawable.ic_next_audio, "next", buildActionIntent(MediaPlayerService.REQUEST_NEXT));

            // Falls back to the fixed title when there is no queue or no current station.
            String title = "360 Radio";
            if (playlist != null && playlist.currentStation() != null)
                title = playlist.currentStation().name;


            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId);
            notification.setSmallIcon(icon);
            notification.setContentTitle(title);
            notification.setContentText("360 Radio");
            notification.setContentIntent(startPending);
            // A when of 0 keeps the notification from showing an elapsed or changing timestamp.
            notification.setWhen(0L);
            notification.setPriority(NotificationCompat.PRIORITY_MAX);
            notification.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notification.addAction(previous);
            notification.addAction(pausePlay);
            notification.addAction(next);
            notification.addAction(close);

            // Add MediaSession Compatibility
            MediaStyle style = new MediaStyle();
            style.setMediaSession(mediaSession.getSessionToken());
            // The indexes refer to the actions in the order they were added above: previous,
            // play/pause, next, close.
            style.setShowActionsInCompactView(0, 1, 2, 3);
            notification.setStyle(style);

            // The built notification is posted here and also returned, so startForeground gets the
            // same object.
            Notification notif = notification.build();

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, notif);

            return notif;

        }catch (Throwable e){
            e.printStackTrace();
            return note;
        }
        }


    /** Controls -- MediaSession Callback Functions (Set available behavior) **/


    public void skipToNext() {
        // Moves forward with wrap-around. With 3 stations, index 2 becomes 0 and index 0 becomes
        // 1. With an empty list, size minus 1 is -1, so the index is set to 0.
        Playlist currentStationMode = playlist.modes.get(playlist.mode);

        currentStationMode.index = currentStationMode.index >= currentStationMode.stations.size() - 1 ? 0 : currentStationMode.index + 1;

        // New Track
        if(playlist.currentStation()!=null) {
            // Clearing the flag ends any one-off MP3 mode, so the new station's player state
            // changes reach the UI again.
            ignoreStateChanges = false;
            playStream(playlist.currentStation().stream, true);
        }

        // Two metadata updates are sent in a row, "1" then "3", whether or not a station was
        // found.
        broadcastStatus("update_metadata", "1");
        broadcastStatus("update_metadata","3");
    }

    public void skipToPrevious() {
        Playlist currentStationMode = playlist.modes.get(playlist.mode);

        // Moves back with wrap-around. With 3 stations, index 0 gives i = 3 and a new index of 2,
        // and index 2 becomes 1. An empty list at index 0 ends at -1.
        int i = currentStationMode.index == 0 ? currentStationMode.stations.size() : currentStationMode.index;
        currentStationMode.index = i - 1;

        if(playlist.currentStation() !=null) {
            ignoreStateChanges = false;
            playStream(playlist.currentStation().stream, true);
        }
        broadcastStatus("update_metadata", "1");
        broadcastStatus("update_metadata","3");
    }


    /** System */
    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
        System.out.println("SERVICE:ONCREATE");
        // Every command handler dereferences playlist without a null check, so it is created
        // before any receiver is registered below.
        playlist = new PlaybackQueue();

        // The noisy broadcast is a system broadcast, so it is registered with the plain
        // registerReceiver rather than the non-exported helper.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // Goes through registerAppReceiver, so on API 33 and above only broadcasts from inside the
        // app reach the command and button receivers.
        registerAppReceiver(commandReceiver,
                new IntentFilter("wradio.PlayNewAudio")
        );

        registerAppReceiver(mediaButtonReceiver,
                new IntentFilter("wradio.ACTION_MEDIA_BUTTONS")
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifyM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Deleting and recreating the channel applies the settings below even when a channel
            // with this id already exists, because Android ignores most setting changes on an
            // existing channel.
            notifyM.deleteNotificationChannel("TRadio_chanel");

            String NOTIFICATION_CHANNEL_ID = "TRadio_chanel";
            String channelName = "TRadio";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);


            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setShowBadge(false);

            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null,null);

            notificationChannel.enableVibration(false);

            notificationChannel.setDescription("TRadio");
            notifyM.createNotificationChannel(notificationChannel);


            // Switched only after the channel exists, so the startForeground call below posts into
            // it.
            channelId = NOTIFICATION_CHANNEL_ID;
        }

        try {
            // Out-of-memory is caught here, so startup continues with a null placeholder.
            placeholderBitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError e)
        {e.printStackTrace();}



        /* Setup Controls (Lockscreen) */
        try {
            // Must run before startForeground, because buildNotification uses mediaSession. On
            // RemoteException, stopSelf is requested but the rest of onCreate still runs.
            setupMediaSession();
        } catch (RemoteException e) {
            e.printStackTrace();
            stopSelf();
        }

        // Initialize Notification
        startForeground(101, buildNotification(PlayState.PAUSED));

        // Server chains are first screened here. An empty chain or auth type throws
        // IllegalArgumentException, and only the listed key exchange types pass (GENERIC and
        // UNKNOWN are what TLS 1.3 reports). The chain is
        // then handed to the first X509TrustManager of the platform default factory, which is
        // built on the system key store because of the null argument.
        TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    // Advertises no accepted issuers.
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[]{};
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {

                        if (chain == null || chain.length == 0) {
                            throw new IllegalArgumentException("Certificate is null or empty");
                        }

                        if (authType == null || authType.length() == 0) {
                            throw new IllegalArgumentException("Authtype is null or empty");
                        }

                        if (!(authType.equalsIgnoreCase("ECDHE_RSA") ||
                                authType.equalsIgnoreCase("ECDHE_ECDSA") ||
                                authType.equalsIgnoreCase("RSA") ||
                                authType.equalsIgnoreCase("ECDSA") ||
                                authType.equalsIgnoreCase("DHE_RSA") ||
                                authType.equalsIgnoreCase("DHE_DSS") ||
                                authType.equalsIgnoreCase("GENERIC") ||
                                authType.equalsIgnoreCase("UNKNOWN"))) {
                            throw new CertificateException("Certificate is not trust");
                        }

                        // Validate the chain against the system trust store
                        try {
                            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            factory.init((KeyStore) null);
                            for (TrustManager manager : factory.getTrustManagers()) {
                                if (manager instanceof X509TrustManager) {
                                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                                    return;
                                }
                            }
                        } catch (CertificateException e) {
                            throw e;
                        } catch (GeneralSecurityException e) {
                            throw new CertificateException(e);
                        }
                        // Reached only when the default factory yields no X509TrustManager at all.
                        throw new CertificateException("No system trust manager");
                    }
                }
        };

        try {
            // The context is initialised with the single trust manager above and installed as the
            // default socket factory for HttpsURLConnection objects created later in the process.
            // If that throws, the default is left as it was.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (GeneralSecurityException e) {
        }

    }


    /**
     * Releases the player, ends the timer loop, releases the session, cancels notification 101,
     * abandons focus, then unregisters the legacy button client and all three receivers.
     */
    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed

        super.onDestroy();

        // Release the player
        if (player != null) player.release();

        // The timer loop only sees this at its next check, so it can still be in a one-second
        // sleep when the service is gone.
        progressRunning = false;

        Log.d(logTag, "onDestroy Service");

        try {
            if (mediaSession != null) mediaSession.release();
        }catch (Exception ex){

        }

        /* Clean up MediaPlayer (If Necessary) */
        if (mediaPlayer != null) {

            if(useExoPlayer) {
                player.setPlayWhenReady(false);
            }
            else if(mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                broadcastStatus("playing", "0");
            }

            mediaPlayer.release();
            mediaPlayer= null;
        }

        /* Destroy Service Resources */
        // Clear Notifications
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(101);

        // Abandon Audio Focus
        if (this.focusManager != null) focusManager.abandonAudioFocus(this);

        // The media button receiver and remote control client registered with the player go too.
        if (remoteClient != null) {
            // remoteClient and buttonManager are set together in playStream, so this check covers
            // both.
            buttonManager.unregisterRemoteControlClient(remoteClient);
            buttonManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaControlReceiver.class.getName()));
        }

        // Cancel Receivers
        if (noisyReceiver != null) unregisterReceiver(noisyReceiver);
        // commandReceiver was registered in onCreate.
        if (commandReceiver != null) unregisterReceiver(commandReceiver);
        unregisterReceiver(mediaButtonReceiver);



        // Destroy Service
        stopSelf();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs when the last client unbinds. The session is released here and again in onDestroy,
        // where that second release sits inside a try.
        mediaSession.release();

        Log.d(logTag, "onUnbind Service");

        // Stop Service
        stopSelf();

        // Service's default returns false, so onRebind is never called for later binds.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(logTag, "SERVICE:ONSTARTCOMMAND");
            // Focus is requested with this service as the listener on every start command,
            // including each notification button tap.
            focusManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            focusManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (NullPointerException e) {
            stopSelf();
        }



        /** Respond to Notification/Remote Requests **/
        if (intent != null && intent.getAction() != null) {

            // The action strings are the ones buildActionIntent puts on the notification buttons,
            // compared ignoring case. The transport controls dispatch to the session callback,
            // which does the work and rebuilds the notification.
            String action = intent.getAction();
            System.out.print(action);
            if (action.equalsIgnoreCase(ACTION_PLAY)) {
                transportControls.play();
            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                transportControls.pause();
            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                transportControls.skipToNext();
            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                transportControls.skipToPrevious();
            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                // Reaches the session callback's onStop, which cancels notification 101 and stops
                // the service.
                transportControls.stop();
            } else if (action.equalsIgnoreCase(ACTION_EXIT)) {
                 // Tells the UI to close through a local broadcast, then stops the service. The
                 // player is released later in onDestroy.
                 LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("com.melnotro.worldradio.exit_app"));
                  this.stopSelf();
            }

        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A client is binding to the service with bindService()
        return binder;
    }


    /** MediaSession Setup and Media Button Listeners **/

    public final void setupMediaSession() throws RemoteException {

        // Because the controller comes from this same session, transportControls calls go to the
        // callback set below.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        transportControls = mediaSession.getController().getTransportControls();

        // Begin Listen for Media Button Receiver
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Each callback rebuilds the notification so its buttons match the new state. The skip
            // callbacks always show PLAYING, even when no station was found.
            @Override
            public void onPause() {
                pausePlayback();
                broadcastStatus("update_metadata", "1");
                buildNotification(PlayState.PAUSED);


            }

            @Override
            public void onPlay() {
                resumePlayback();
                broadcastStatus("update_metadata", "1");
                buildNotification(PlayState.PLAYING);

            }

            @Override
            public void onSkipToNext() {
                skipToNext();
                buildNotification(PlayState.PLAYING);

            }

            @Override
            public void onSkipToPrevious() {
                skipToPrevious();
                buildNotification(PlayState.PLAYING);

            }

            // Does not pause the player itself; it is released in onDestroy.
            @Override
            public void onStop() {
                // Phase out service

                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                stopSelf();

            }


            // Seek requests are ignored.
            @Override
            public void onSeekTo(long seekTime) {
            }
        });

        // Set mediaSession target to receive buttons
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Media button PendingIntent for the session
        ComponentName me = new ComponentName(getApplicationContext(), MediaControlReceiver.class);
        // Media button events for the session go to MediaControlReceiver through a broadcast
        // PendingIntent with request code 0.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(me);

        mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(this,
                0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        // Activating the session makes it eligible to receive media buttons.
        mediaSession.setActive(true);
    }

    /** Network Playback/Streaming **/

    public void playStream(String url, Boolean play) {

        // The first call builds the player, its state and metadata listeners and the legacy
        // remote-control registration. Later calls only build a new source and prepare it again.
        if(player==null) {
            Context context = getApplicationContext();

            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(new DefaultTrackSelector(context)).setLoadControl(new DefaultLoadControl()).build();

            Player.EventListener listener = new Player.EventListener() {


                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections){
                }

                @Override
                public void onSeekProcessed() {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    System.out.println("onLoadingChanged:"+isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // While ignoreStateChanges is true, these state callbacks send nothing. The
                    // mapping is: playWhenReady while buffering sends "3", playWhenReady when ready
                    // sends "1", and not playWhenReady when ready sends "0". Any other
                    // combination sends nothing.
                    if(ignoreStateChanges==false) {
                        if (playWhenReady == true) {
                            if (playbackState == Player.STATE_BUFFERING)
                                broadcastStatus("playing", "3");
                            else if (playbackState == Player.STATE_READY)
                                broadcastStatus("playing", "1");

                        } else if(playbackState == Player.STATE_READY)
                            broadcastStatus("playing","0");
                    }

                    System.out.println("onPlayerStateChanged:"+ playWhenReady+"  "+playbackState);

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Every player error sends "4", even while ignoreStateChanges is set.
                    broadcastStatus("playing","4");

                }



            };
            player.addListener(listener);


            MetadataOutput  metadataListener =     new   MetadataOutput() {

                @Override
                public void onMetadata(Metadata metadata) {

                    System.out.println("METADATA::::::::::::::::::::::::::::::::::::::::::::::::::");

                    // Parsing happens only when there is at least one entry. The loop below logs
                    // every entry either way.
                    if (metadata.length()>0
                            ){

                        StreamItem item;
                        // The prefix of the first entry's text picks the parser. ExoPlayer's ICY
                        // entries print as "ICY: title=..." and ID3 user text frames print as
                        // "TXXX: ...". Any other prefix gives the placeholder item.
                        String metadata_txt =  metadata.get(0).toString();
                        try {
                            if (metadata_txt.startsWith("ICY:")) {

                                // Only the first metadata entry is parsed here. The title splits at
                                // the first " - ", so title="Jay-Z - Song" gives group 1 "Jay-Z" and
                                // group 2 "Song". When both groups come out empty, the disabled
                                // placeholder item is used instead.
                                Matcher hit = Pattern.compile("title=\"(.*?) - (.*?)\"").matcher(metadata_txt);
                                // The fallback for titles without " - ". For example, title="News"
                                // gives an item with artist "News" and an empty title.
                                Matcher hit2 = Pattern.compile("title=\"(.*?)\"").matcher(metadata_txt);

                                if (hit.find()) {
                                    if(hit.group(1).length()==0&&hit.group(2).length()==0)
                                        item=  new StreamItem("Метаданные", "их нет", false);
                                    else
                                        item=  new StreamItem(hit.group(1), hit.group(2));
                                } else if(hit2.find()) {
                                    // An empty title="" also leads to the placeholder item.
                                    if(hit2.group(1).length()!=0)
                                        item= new StreamItem(hit2.group(1), "");
                                    else
                                        item=  new StreamItem("Метаданные", "их нет", false);
                                }
                                else
                                {
                                    item=  new StreamItem("Метаданные", "их нет", false);
                                }

                            } else if (metadata_txt.startsWith("TXXX:"))
                            {

                                // The lazy match stops at the first "}", so
                                // value={"artist":"A","title":"B"} gives that whole object. JSON
                                // with a nested object would be cut short and then fail to parse.
                                Matcher hit = Pattern.compile("value=(.*?\\})").matcher(metadata_txt);

                                if (hit.find()) {
                                    try {
                                        JSONObject json = new JSONObject(hit.group(1));

                                        // The artist defaults to "WRadio" when the JSON has none.
                                        // A missing "title" throws JSONException and gives the
                                        // placeholder item.
                                        String artist ="WRadio";

                                        if(json.has("artist"))
                                            artist= json.getString("artist");

                                        item=  new StreamItem( artist, json.getString("title"));

                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        item=  new StreamItem("Метаданные", "их нет", false);
                                    }
                                } else {
                                    item=  new StreamItem("Метаданные", "их нет", false);
                                }

                            }
                            else
                            {
                                item=  new StreamItem("Метаданные", "их нет", false);
                            }


                        }catch (Exception ex) {

                            // Any other exception during parsing also falls back to the
                            // placeholder.
                            item=  new StreamItem("Метаданные", "их нет", false);
                        }

                        // A disabled item clears the display with two empty strings and isMeta
                        // false.
                        if(item.enabled)
                            broadcastMetadata(item.artist, item.title, true);
                        else
                            broadcastMetadata("", "", false);

                    }

                    for (int i=0; i<metadata.length(); i++) {
                        System.out.println(metadata.get(i).toString());
                    }
                    System.out.println("METADATA::::::::::::::::::::::::::::::::::::::::::::::::::");
                }
            };

             player.addMetadataOutput(metadataListener);


            // Full volume is set once, when the player is created. Gaining audio focus sets it
            // again.
            player.setVolume(1.0f);


            // Registers the legacy AudioManager media button receiver and a RemoteControlClient.
            // This happens only once, when the player is first created, and onDestroy undoes it.
            ComponentName receiverComponent = new ComponentName(getPackageName(), MediaControlReceiver.class.getName());

            buttonManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

            buttonManager.registerMediaButtonEventReceiver(receiverComponent);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(receiverComponent);
            // Request code 0 and no flags.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,mediaButtonIntent,0);

            remoteClient = new RemoteControlClient(mediaPendingIntent);
            // Only next, play/pause and previous are advertised to the legacy remote control.
            int FLAGS =   RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
            remoteClient.setTransportControlFlags(FLAGS);
            buttonManager.registerRemoteControlClient(remoteClient);

        }

        // A new data source factory is built on every call. The final true allows redirects
        // between http and https.
        DefaultDataSourceFactory dataSourceFactory = new  DefaultDataSourceFactory(
                this, null,
                new DefaultHttpDataSourceFactory(
                        Util.getUserAgent(this, MediaPlayerService.class.getSimpleName()),
                        null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true
                )
        );

        System.out.println("STREAM::"+url);
        MediaSource mediaSource = null;

        if (url.contains(".m3u")) {

            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            Uri uri = Uri.parse(url);
            mediaSource = mediaSourceFactory.createMediaSource(uri);
        } else {
            Uri uri = Uri.parse(url);
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(uri);

        }

        // Preparing with a new source replaces whatever the player was playing.
        player.prepare(mediaSource);

        // With play false the stream is only prepared, and the notification is not rebuilt here.
        player.setPlayWhenReady(play);
        if (play)
            buildNotification(PlayState.PLAYING);

    }


    /** Module Util Functions, Intent Builders **/
    public final PendingIntent buildActionIntent(int actionCode) {
        // Maps a request code to a notification action aimed at this service, and returns null for
        // unknown codes. The code is also the PendingIntent request code, which keeps each
        // button's intent distinct.
        Intent mediaButtonIntent = new Intent(this, MediaPlayerService.class);

        String action;
        if (actionCode == MediaPlayerService.REQUEST_PLAY) {
            action = MediaPlayerService.ACTION_PLAY;
        } else if (actionCode == MediaPlayerService.REQUEST_PAUSE) {
            action = MediaPlayerService.ACTION_PAUSE;
        } else if (actionCode == MediaPlayerService.REQUEST_NEXT) {
            action = MediaPlayerService.ACTION_NEXT;
        } else if (actionCode == MediaPlayerService.REQUEST_PREVIOUS) {
            action = MediaPlayerService.ACTION_PREVIOUS;
        } else if (actionCode == MediaPlayerService.REQUEST_CLOSE) {
            action = MediaPlayerService.ACTION_EXIT;
        } else {
            return null;
        }

        mediaButtonIntent.setAction(action);

        // Build and equip pending intent
        return PendingIntent.getService(this, actionCode, mediaButtonIntent, 0);
    }

    /**
     * Constants
     */
    private static final String ACTION_PLAY = "wradio.ACTION_PLAY";
    private static final String ACTION_PAUSE = "wradio.ACTION_PAUSE";
    private static final String ACTION_STOP = "wradio.ACTION_STOP";
    private static final String ACTION_NEXT = "wradio.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "wradio.ACTION_PREVIOUS";
    private static final String ACTION_EXIT = "wradio.ACTION_EXIT";

    /**
     * Distinct request codes keep the buttons' PendingIntents from replacing one another.
     * REQUEST_CLOSE maps to ACTION_EXIT, not to ACTION_STOP.
     */
    private static final int REQUEST_PLAY = 0;
    private static final int REQUEST_PAUSE = 1;
    private static final int REQUEST_NEXT = 2;
    private static final int REQUEST_PREVIOUS = 3;
    private static final int REQUEST_CLOSE = 10;


    /**
     * Assigned once, when playStream first creates the player. A null value tells onDestroy there
     * is nothing to unregister.
     */
    public RemoteControlClient remoteClient = null;

    /**
     * Starts true. startProgressTimer sets it true and onDestroy clears it to end the timer loop.
     */
    public boolean progressRunning = true;


    /** Service-Module Communication **/

    private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, the receiver flag is passed explicitly so that other apps cannot reach
        // these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter);
    }

    /**
     * Sends one string extra named by type through LocalBroadcastManager, so only receivers in
     * this process get it.
     */
    public void broadcastStatus(String type, String value) {

        Intent broadcastIntent = new Intent("wradio.dataActivity");
        broadcastIntent.putExtra(type, value);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * The "radiometa" marker lets the UI tell metadata broadcasts apart from status broadcasts on
     * the same action.
     */
    public void broadcastMetadata(String artist, String title, boolean enabled) {

        Intent broadcastIntent = new Intent("wradio.dataActivity");
        System.out.println("Artist:"+artist+" "+title);
        broadcastIntent.putExtra("radiometa","e");
        broadcastIntent.putExtra("artist", artist);
        broadcastIntent.putExtra("title", title);
        broadcastIntent.putExtra("isMeta", enabled);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Counted down once per second by the timer's posted runnables. When it reaches 0, playback is
     * paused.
     */
    public int remainingSeconds = 0;
    public Thread progressThread;

    /**
     * True only while a timer thread exists, is alive and has seconds left.
     */
    public boolean isProgressActive() {
        return progressThread !=null && remainingSeconds > 0 && progressThread.isAlive();
    }


    /**
     * Keeps the source prepared, so resuming continues the same stream. The paused notification is
     * posted even when there is no player.
     */
    public void pausePlayback() {

        if (player != null)
        player.setPlayWhenReady(false);

        buildNotification(PlayState.PAUSED);
    }

    /**
     * Does nothing when the queue has no current station. Otherwise it also clears
     * ignoreStateChanges before loading.
     */
    public void startCurrentStream() {
        if(playlist.currentStation()!=null) {
            ignoreStateChanges = false;
            playStream(playlist.currentStation().stream, true);
        }
    }

    /**
     * With no player yet, it loads the current station instead. The notification shows PLAYING
     * either way, even when no station was found.
     */
    public void resumePlayback() {

        if (player == null)
            startCurrentStream();
        else player.setPlayWhenReady(true);

        buildNotification(PlayState.PLAYING);
    }


    public final void startProgressTimer() {
        Log.d(logTag, "PROGRESS_START");
        progressRunning = true;
        // The Handler is tied to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The decrements and the final pause run there.
        final Handler handler = new Handler();
        progressThread = new Thread() {
            @Override
            public void run() {
                while (progressRunning) {
                    System.out.println("TIME::::" + remainingSeconds);
                    // The check reads the counter before the posted decrement runs. For example,
                    // starting at 3, it posts three decrements about a second apart, then sees 0,
                    // posts pausePlayback and exits.
                    if (remainingSeconds > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                remainingSeconds--;

                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pausePlayback();

                            }
                        });
                        // The loop ends after posting the pause, so the timer fires at most once
                        // per start.
                        break;
                    }

                }
                Log.d(logTag, "PROGRESS_END");
            }
        };
        // Minimum priority, since the thread only sleeps and posts.
        progressThread.setPriority(Thread.MIN_PRIORITY);
        progressThread.start();
    }


    /* Audio Focus */
    @Override
    public void onAudioFocusChange(int focusState) {
        // resumeOnFocusGain is static, so its value is shared across service instances.
        System.out.println("focus_play_status:"+resumeOnFocusGain);

        System.out.println("AUDIO_FOCES:"+focusState);
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                System.out.println("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient Focus Loss (Currently Playing) #Phone Call#
                System.out.println("AUDIOFOCUS_LOSS_TRANSIENT");
                // Both transient and permanent loss pause only when player is non-null and
                // playing, and only then mark playback for resumption. Ducking is only logged.
                if (player != null && player.isPlaying()) {

                    MediaPlayerService.resumeOnFocusGain = true;
                    pausePlayback();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent Focus Loss
                System.out.println("AUDIOFOCUS_LOSS");
                if (player != null && player.isPlaying()) {

                    MediaPlayerService.resumeOnFocusGain = true;
                    pausePlayback();
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // Permanent Focus Regained
                System.out.println("AUDIOFOCUS_GAIN");
                // Regaining focus does nothing until a player exists. It resumes only when a loss
                // paused playback, clears the flag and restores full volume.
                if (player != null) {
                    // Resume
                    if (MediaPlayerService.resumeOnFocusGain) {
                        resumePlayback();
                        MediaPlayerService.resumeOnFocusGain = false;
                    }
                    // Normal Playback Audio
                    player.setVolume(1.0f);
                }
                break;

            default: break;
        }
    }

}
