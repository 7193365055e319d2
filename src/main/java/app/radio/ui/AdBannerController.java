/*
 * Places a banner ad inside a RelativeLayout found in the hosting Activity. showBanner adds a new
 * LinearLayout container to that layout, but builds the AdView and requests an ad only while
 * adView is still null. The listener moves the loaded AdView into the most recent container.
 * pause, resume and destroy forward to the AdView once it exists and do nothing before that.
 */
package app.radio.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerController {
    public final String tag = AdBannerController.class.getSimpleName();

    public Context context;

    public RelativeLayout parentLayout;

    public LinearLayout adContainer;

    public AdView adView;

    public AdBannerController(Context context) {
        this.context = context;
    }

    public void showBanner(int resource, AdSize adSize) {
        // The context must be an Activity and the resource id must name a RelativeLayout, or the
        // casts throw; if no view has that id, findViewById returns null and addView below throws.
        parentLayout = (RelativeLayout) ((Activity)context).findViewById(resource);

        adContainer = new LinearLayout(context);
        adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        parentLayout.addView(adContainer);

        // Later calls reuse the existing AdView and send no new request, so each call only adds
        // another empty container.
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequests = new AdRequest.Builder().build();
            adView.loadAd(adRequests);


            // The listener reads adContainer and adView, which are both assigned by this point.
            adView.setAdListener(adListener);
        }
    }

    public void pause() {
        if (adView != null) adView.pause();
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void destroy() {
        if (adView != null) adView.destroy();
    }

    public AdListener adListener = new AdListener(){
        @Override
        public void onAdLoaded() {
            Log.d(tag, "onAdLoaded()");

            // The ad view is added only once an ad has loaded. Clearing first avoids adding a view
            // that already has this container as its parent; an earlier showBanner's container
            // gives it up too.
            adContainer.removeAllViews();
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            adContainer.addView(adView);
        }
    };
}
