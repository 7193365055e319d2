/*
 * Collects the device's ANDROID_ID as aid and the lower-case default country as locale into
 * QueryParams and prints the query string. It then posts a step to the session's Handler that
 * casts the listener to LoaderCallback and, when timerEnabled is true, starts a CountdownTask with
 * 3000L and 200L.
 */
package app.radio.ui;

import android.provider.Settings;

import app.data.radio.QueryParams;
import app.util.AppUtils;

import com.melnotro.worldradio.MainActivity.LoaderCallback;

import java.util.Locale;

public class StartupParamTask implements Runnable {
  public final SessionState session;

  public StartupParamTask(SessionState session) {
    this.session = session;
  }

  @Override
  public void run() {
    QueryParams queryParams = new QueryParams();
    // Kept as aid if the lookup throws; locale is then skipped too, since it is set later in the
    // same try.
    String androidId = "ER_ID";
    try {
      androidId = Settings.Secure.getString(session.context.getContentResolver(), Settings.Secure.ANDROID_ID);
      queryParams.setParam("locale", Locale.getDefault().getCountry().toLowerCase());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    queryParams.setParam("aid", androidId);
    System.out.println(AppUtils.newStringBuilder("PARAM_PULL:").append(queryParams.toQueryString()).toString());

    session.handler.post(new Runnable() {
      @Override
      public void run() {
        // A listener of another type throws ClassCastException here, and a null one throws
        // NullPointerException.
        LoaderCallback cb = (LoaderCallback) session.listener;
        if (cb == null) {
          throw new NullPointerException();
        }

        if (session.timerEnabled) {
          CountdownTask countdown = new CountdownTask(cb, 3000L, 200L);
          countdown.start();
        }
      }
    });
  }
}
