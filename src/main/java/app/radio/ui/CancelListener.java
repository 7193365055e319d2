/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package app.radio.ui;

import android.content.DialogInterface;

import com.melnotro.worldradio.MainActivity;

public class CancelListener implements DialogInterface.OnClickListener{

    public final MainActivity activity;

    public CancelListener(MainActivity activity){
        this.activity=activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // cancel() also notifies the dialog's cancel listener, which dismiss() alone does not.
        dialog.cancel();

    }
}
