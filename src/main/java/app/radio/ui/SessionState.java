/*
 * Holds the context, Handler, callback and timer flag that StartupParamTask reads; language starts
 * as "en".
 */
package app.radio.ui;

import android.content.Context;
import android.os.Handler;

public class SessionState {
  public Context context;
  /**
   * Boxed, and StartupParamTask unboxes it, so setting it to null makes that step throw.
   */
  public Boolean timerEnabled = false;
  public Handler handler;
  public ActivityCallback listener;
  public String language;

  public SessionState(Context appCtx, Context unusedCtx, Handler handler,
                      ActivityCallback callback) {
    String.valueOf(2);
    this.language = "en";
    this.context = appCtx;
    this.handler = handler;
    this.listener = callback;
  }

  public interface ActivityCallback {}
}
