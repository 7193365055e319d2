/*
 * Clicks MainActivity's share, rate and feedback menu items and checks the intents they start.
 * Share and feedback go through a chooser, which chosen unwraps after checking its action and
 * title; rate starts a view intent directly. Device maker and model are set through ShadowBuild
 * before the feedback click, because the mail text is built from them. The second test also turns
 * on activity checking, so that when no mail app resolves, nothing is started and a toast is shown
 * instead.
 */
package com.melnotro.worldradio;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the menu's share-app, rate-app and send-feedback intents. */
@RunWith(RobolectricTestRunner.class)
public class MenuIntentsTest {

    @Test
    public void shareRateAndFeedbackStartTheirIntents() {
        MainActivity main = Harness.launchMain();
        ShadowActivity menu = shadowOf(main);

        menu.clickMenuItem(R.id.share_app);
        // The expected share text is the body string directly followed by the spaces string, with
        // nothing in between.
        Intent share = chosen(menu, main.getString(R.string.share_via));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.body) + main.getString(R.string.spaces), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.clickMenuItem(R.id.rate_app);
        Intent rate = menu.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.melnotro.worldradio"), rate.getData());

        // The maker is set in lower case here, and the expected line below capitalises its first
        // letter and puts it before the model.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        menu.clickMenuItem(R.id.send_feeback);
        Intent mail = chosen(menu, main.getString(R.string.send_mail));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("360 Radio " + main.getString(R.string.ver), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected body is four newlines followed by the device line between triple equals
        // signs.
        assertEquals("\n\n\n\n=== Samsung SM-G960F ===", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Feedback rules: a model naming its maker stands alone; no mail app gives a toast. */
    @Test
    public void feedbackDeviceLineAndNoMailApp() {
        MainActivity main = Harness.launchMain();
        // Here the model already begins with the maker, so the expected line holds the model alone
        // without the maker repeated.
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel("HTC One");
        shadowOf(main).clickMenuItem(R.id.send_feeback);
        Intent mail = chosen(shadowOf(main), main.getString(R.string.send_mail));
        assertEquals("\n\n\n\n=== HTC One ===", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, Robolectric rejects intents that no activity resolves. No
        // chooser is recorded, and the app's no-mail toast is expected instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.send_feeback);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_mail_client), ShadowToast.getTextOfLatestToast());
    }

    /** The chooser started last, with its title; returns the intent it offers. */
    private static Intent chosen(ShadowActivity activity, String title) {
        // Each call consumes one recorded start, so every click must be paired with exactly one
        // call.
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the intent that is actually offered under EXTRA_INTENT, and that
        // inner intent is what the callers check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
