/*
 * Turns media-button key-down broadcasts into "wradio.ACTION_MEDIA_BUTTONS" broadcasts whose
 * "type" extra is play, next or prev. The play, pause and play/pause keys all map to play. Headset
 * hook presses are counted across calls in static fields, so a single press toggles play and quick
 * repeats request next or previous.
 */
package com.melnotro.worldradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaControlReceiver extends BroadcastReceiver {

    /**
     * These fields are static so the click state survives between broadcasts, which may each reach
     * a new receiver instance.
     */
    public static long lastPressTime = System.currentTimeMillis();
    public static long lastClickTime =0 ;
    public static int clickCount = 0;
    public static int lastKeyCode = KeyEvent.KEYCODE_HEADSETHOOK;
    /**
     * One intent is reused, and putExtra replaces type before each send.
     */
    public Intent mediaIntent = new Intent("wradio.ACTION_MEDIA_BUTTONS");
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        System.out.println("ALAR_____KEY_CODE " + event.getKeyCode());
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        System.out.println("ИГРАТЬ");
                        mediaIntent.putExtra("type","play");
                        context.sendBroadcast(mediaIntent);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        mediaIntent.putExtra("type","play");
                        context.sendBroadcast(mediaIntent);
                        System.out.println("ПАУЗА");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        mediaIntent.putExtra("type","play");
                        context.sendBroadcast(mediaIntent);
                        System.out.println("ПАУЗАПЛЕЙ");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        mediaIntent.putExtra("type","next");
                        context.sendBroadcast(mediaIntent);
                        System.out.println("НЕКСТ");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        mediaIntent.putExtra("type","prev");
                        context.sendBroadcast(mediaIntent);
                        System.out.println("ПРЕВ");
                        break;
                }
                // repeated headset button presses: two quick clicks skip forward, three go back
                if (event.getKeyCode() == lastKeyCode && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
                {

                    // The one-second window runs from the press that opened the sequence, because
                    // lastPressTime only moves when a new sequence starts.
                    if (System.currentTimeMillis() < lastPressTime + 1000)
                    {
                        clickCount++;
                        System.out.println("click_count:" + clickCount);
                        // Here lastClickTime still holds the previous press time, so this yields
                        // the gap since that press. It becomes a timestamp again after the branch.
                        lastClickTime = System.currentTimeMillis() - lastClickTime;
                        System.out.println("click_time:" + lastClickTime);

                        // Presses at 0 and 300 ms send play, then next, since the gap is between
                        // 220 and 450. Presses at 0, 200 and 350 ms send play, skip next because
                        // the gap is too short, and the third press, with a 150 ms gap, sends
                        // prev.
                        if (clickCount >= 3 && lastClickTime<220)
                        {
                            mediaIntent.putExtra("type", "prev");
                            context.sendBroadcast(mediaIntent);
                            System.out.println("3 клика");
                            clickCount = 0;
                        }
                        else
                        {
                            if (clickCount == 2 &&lastClickTime<450 && lastClickTime >220)
                            {
                                System.out.println("2 клика ");
                                mediaIntent.putExtra("type","next");
                                context.sendBroadcast(mediaIntent);
                                clickCount = 0;
                            }
                            System.out.println("sdf клика");
                        }
                    }
                    else
                    {
                        // This starts a new sequence: the first press toggles play at once.
                        lastPressTime = System.currentTimeMillis();
                        clickCount = 1;
                        mediaIntent.putExtra("type","play");
                        context.sendBroadcast(mediaIntent);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
                {

                    // This is a hook press after another key. Resetting clickCount to 0 lets a
                    // hook press within the next second count as the first of a sequence without
                    // sending play again.
                    mediaIntent.putExtra("type","play");
                    context.sendBroadcast(mediaIntent);
                    lastPressTime = System.currentTimeMillis();
                    clickCount = 0;
                }
                lastKeyCode = event.getKeyCode();
            }
        }
    }
}
