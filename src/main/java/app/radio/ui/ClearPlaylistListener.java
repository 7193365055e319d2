/*
 * Dialog button listener that runs an action given by the caller on any button click.
 */
package app.radio.ui;

import android.content.DialogInterface;

import com.melnotro.worldradio.MainActivity;

public class ClearPlaylistListener implements DialogInterface.OnClickListener{

    public final Runnable action;
    public final MainActivity activity;

    public ClearPlaylistListener(MainActivity activity,Runnable action){
        this.activity=activity;
        this.action=action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For dialogs this runs on the main thread that delivers the click.
        action.run();
    }
}
