/*
 * Checks the launch path and the designGroup skin view. The first test lets StartAct's 400 ms
 * delay elapse, takes the intent it started and builds MainActivity from it. It then checks for
 * four pager pages, four fragments and the settings menu item, and renders the window to a PNG
 * file. The second test measures and lays out a designGroup first at zero height and then at 40
 * px, to check when a mask bitmap exists and that a state change invalidates the view.
 */
package com.melnotro.worldradio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import androidx.viewpager.widget.ViewPager;

import com.melnotro.worldradio.skiner.designGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the start: StartAct opens MainActivity after 400 ms with its four pages and menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenWithFourPages() throws Exception {
        // The service must exist before StartAct runs so that MainActivity's binding finds it.
        Harness.startService();
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // Advancing the looper by exactly 400 ms is what triggers the hand-over the assertions
        // below expect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpagerXS);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        // Start intents are delivered and three seconds pass before the menu is searched and the
        // window drawn, so that posted work has already run.
        Harness.deliverStartCommands();
        Harness.pass(3000);
        assertNotNull(findMenu(main.getWindow().getDecorView()).findItem(R.id.action_settings));
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and draw renders the whole window into
        // it. The file path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The skin view of the tabs and buttons: a zero height takes no mask, a background it has no
     * colour list for stays, and a new state redraws it.
     */
    @Test
    public void designGroupTakesAZeroSizeKeepsItsBackgroundAndRedrawsOnState() {
        MainActivity main = Harness.launchMain();
        designGroup group = new designGroup(main);
        ColorDrawable background = new ColorDrawable(Color.RED);
        group.setBackground(background);
        group.radiusSpec = "4";
        // At zero height with a radius spec of "4", layout is expected to create no mask and to
        // keep the same red background object.
        group.measure(exactly(100), exactly(0));
        group.layout(0, 0, 100, 0);
        assertNull(group.maskBitmap);
        assertSame(background, group.getBackground());
        // At 100 by 40, the same layout pass is expected to create the mask.
        group.measure(exactly(100), exactly(40));
        group.layout(0, 0, 100, 40);
        assertNotNull(group.maskBitmap);

        // Clearing the flag first makes the check below depend only on setState.
        shadowOf(group).clearWasInvalidated();
        group.setState(1);
        assertTrue(shadowOf(group).wasInvalidated());
    }

    /**
     * Builds an EXACTLY spec, so the measured size is the given one no matter what a parent would
     * allow.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Searches the view tree depth-first and returns the menu of the first ActionMenuView found.
     * It returns null when none exists, and a leaf that is not a ViewGroup returns null.
     */
    private static Menu findMenu(View view) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = findMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }
}
