/*
 * Robolectric tests of settings. They check that a stored dark theme applies to StartAct and
 * MainActivity at launch. They check that changing the theme in SettingsActivity, opened from the
 * menu, makes the paused main activity finish on resume and restart with the new theme. They also
 * check that the storage folder is chosen in FileDialog: moving into a folder, treating a tapped
 * file as its folder, and going up with "..". The shared prefs field reads the values the
 * activities write.
 */
package com.melnotro.worldradio;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.github.obbelio.androidlibrary.widgets.StoragePathPreference;
import com.melnotro.worldradio.audiorecorder.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import app.res.widgets.FileDialog;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1's theme and job 17: settings (theme, storage folder through FileDialog, format). */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void darkThemePreferenceAppliesAtLaunch() {
        // commit writes synchronously, so the theme is stored before the activities are created.
        prefs.edit().putString("theme", "Theme_Dark").commit();
        Harness.startService();
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        assertEquals(R.style.AppThemeDark, start.getThemeResId());
        assertEquals(R.style.AppThemeDark, Harness.launchMain().getThemeResId());
    }

    @Test
    public void settingsFromMenuSwitchThemeAndMainRestarts() {
        MainActivity main = Harness.launchMain();
        assertEquals(R.style.AppThemeLight, main.getThemeResId());
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused by hand, as if settings had covered it, so the resume below can react to
        // the theme change.
        getInstrumentation().callActivityOnPause(main);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference theme = (ListPreference) settings.findPreference("theme");
        // Light comes first, so the Dark entry in the list dialog is item 1.
        assertArrayEquals(new String[]{"Theme_Light", "Theme_Dark"}, theme.getEntryValues());
        assertTrue(settings.findPreference("storage_path") instanceof StoragePathPreference);
        ListPreference format = (ListPreference) settings.findPreference("format");
        assertArrayEquals(new String[]{"wav", "m4a", "amr"}, format.getEntryValues());
        // With nothing stored, the format preference defaults to wav.
        assertEquals("wav", format.getValue());

        // Tap the theme row, then "Dark" in its list.
        settings.getListView().performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // ListPreference posts its dismiss to the dialog's view, which Robolectric leaves unattached.
        theme.getDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // The new theme is stored only after the looper idles.
        assertEquals("Theme_Dark", prefs.getString("theme", null));

        // Resuming with a different stored theme finishes main and starts a new MainActivity.
        getInstrumentation().callActivityOnResume(main);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeDark, restarted.getThemeResId());
    }

    @Test
    public void storageFolderIsPickedInFileDialog() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        // mkdirs returns true only if Music did not exist, so the test starts from a known state.
        assertTrue(music.mkdirs());
        assertTrue(new File(music, "a.wav").createNewFile());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The default folder does not exist yet: the dialog lists the one holding it.
        FileDialog dialog = openFolderDialog(settings);
        tap(dialog, "Music");
        assertEquals(music, dialog.currentPath);
        // The first entry is the parent folder, which is the storage root here.
        assertEquals(root, dialog.adapter.getItem(0));   // ".." first
        ok(dialog);
        // Confirming stores the folder the dialog is showing.
        assertEquals(music.getPath(), prefs.getString("storage_path", null));

        // Reopened at the stored folder; a tapped file stands for its folder.
        dialog = openFolderDialog(settings);
        assertEquals(music, dialog.currentPath);
        tap(dialog, "a.wav");
        ok(dialog);
        assertEquals(music.getPath(), prefs.getString("storage_path", null));

        // ".." goes up.
        dialog = openFolderDialog(settings);
        // Entry 0 is ".." and leads from Music up to the root.
        dialog.listView.performItemClick(null, 0, 0);
        ok(dialog);
        assertEquals(root.getPath(), prefs.getString("storage_path", null));
    }

    private static FileDialog openFolderDialog(SettingsActivity settings) {
        // Row 1 of the settings list is the storage_path preference. Clicking it opens that
        // preference's FileDialog.
        settings.getListView().performItemClick(null, 1, 1);
        return ((StoragePathPreference) settings.findPreference("storage_path")).dialog;
    }

    private static void tap(FileDialog dialog, String name) {
        // Matches entries by file name alone. If nothing matches, the test fails.
        for (int i = 0; i < dialog.adapter.getCount(); i++) {
            if (dialog.adapter.getItem(i).getName().equals(name)) {
                dialog.listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void ok(FileDialog dialog) {
        // Presses OK, gives the main looper 10 ms of work, then checks that the dialog has closed.
        dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(dialog.dialog.isShowing());
    }
}
