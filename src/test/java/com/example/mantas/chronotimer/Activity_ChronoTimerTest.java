/*
 * Drives Activity_ChronoTimer under Robolectric the way a user would: through the custom popup
 * menu, the options menu, dialogs, back presses and a rotation. It then checks the chronometer's
 * text, colour, size and sounds. Each test writes any preferences it needs first, then calls
 * launch, which builds the activity, makes its window visible and starts counting sounds through
 * ShadowMediaPlayer. Time moves only when idle advances the paused main looper, so each
 * assertStage measures from where the previous call left the clock. The menu helpers find items by
 * their caption text, so choose works whichever row or column an item lands in.
 */
package com.example.mantas.chronotimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.mantas.chronotimer.util.Chronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_ChronoTimerTest
{
    /**
     * Kept so the rotation test can push a configuration change through the same lifecycle that
     * launch started.
     */
    private ActivityController<Activity_ChronoTimer> controller;
    private Activity_ChronoTimer activity;
    private Chronometer chronometer;
    /**
     * Raised by the media info provider set in launch, once for each data source a MediaPlayer is
     * given; assertStage compares it as a running total, not a count per stage.
     */
    private int soundsPlayed;

    @Test
    public void startsShowingZero()
    {
        launch();

        // No accuracy_list preference has been written, so the activity is expected to show its
        // accuracy toast and whole seconds with no fraction.
        assertEquals("00:00:00", display());
        assertEquals("Accuracy Set Error", ShadowToast.getTextOfLatestToast());
        assertEquals("digital-7(mono).ttf", shadowOf(chronometer.getTypeface()).getFontDescription().getFamilyName());
        float widthDp = activity.getResources().getConfiguration().screenWidthDp;
        // Text size is compared in sp, that is pixels divided by scaledDensity; for example, a 320
        // dp wide portrait screen would give 320 / 8 * 2 = 80.
        assertEquals(widthDp / 8 * 2, chronometer.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void customMenuOpensAndClosesShowingTheVisibleItems()
    {
        launch();
        View uiLayout = activity.findViewById(R.id.UI_Layout);

        activity.findViewById(R.id.Menu_View).performClick();
        assertTrue(popup().isShowing());
        // All three visible items fit in a single TableRow; items not visible, such as Pause and
        // Stop while idle, take no cell.
        assertEquals(1, ((TableLayout) popup().getContentView()).getChildCount());
        assertEquals(Arrays.asList("Start", "Timer Settings", "Settings"), menuCaptions());
        // A click on the main layout dismisses the open popup.
        uiLayout.performClick();
        assertFalse(popup().isShowing());

        // The hardware menu key opens the same popup, and back closes it before any other back
        // handling.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(popup().isShowing());
        activity.onBackPressed();
        assertFalse(popup().isShowing());

        // A long click on the main layout also opens the popup, and choosing an item closes it.
        uiLayout.performLongClick();
        assertTrue(popup().isShowing());
        choose("Start");
        assertFalse(popup().isShowing());
    }

    @Test
    public void customMenuStartsPausesResumesAndStops()
    {
        launch();

        choose("Start");
        // After 3.5 s the text reads 03, so the display drops the fraction instead of rounding it
        // up to 04.
        idle(3500);
        assertEquals("00:00:03", display());
        assertEquals(Arrays.asList("Pause", "Stop", "Timer Settings", "Settings"), menuCaptions());

        choose("Pause");
        idle(2000);
        // While paused the text stays frozen at 03 for the full 2 s.
        assertEquals("00:00:03", display());
        assertEquals(Arrays.asList("Resume", "Stop", "Timer Settings", "Settings"), menuCaptions());

        choose("Resume");
        idle(1000);
        // Counting resumes from 3.5 s: 3.5 + 1 = 4.5, shown as 04, so the 2 s pause was not
        // counted.
        assertEquals("00:00:04", display());

        choose("Stop");
        // Stop resets the display to zero and puts Start back in place of Pause and Stop.
        assertEquals("00:00:00", display());
        assertFalse(chronometer.isRunning());
        assertEquals(Arrays.asList("Start", "Timer Settings", "Settings"), menuCaptions());
    }

    @Test
    public void optionsMenuStartsAndStops()
    {
        launch();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The activity keeps its options Menu in myPopUpMenu, so the visibility of each item can
        // be read after every click.
        Menu menu = activity.myPopUpMenu;

        shadowActivity.clickMenuItem(R.id.action_chrono_start);
        // 2.5 s is shown as 02.
        idle(2500);
        assertEquals("00:00:02", display());
        assertFalse(menu.findItem(R.id.action_chrono_start).isVisible());
        assertTrue(menu.findItem(R.id.action_chrono_stop).isVisible());

        shadowActivity.clickMenuItem(R.id.action_chrono_stop);
        assertEquals("00:00:00", display());
        assertFalse(chronometer.isRunning());
        assertTrue(menu.findItem(R.id.action_chrono_start).isVisible());
        assertFalse(menu.findItem(R.id.action_chrono_stop).isVisible());
    }

    @Test
    public void intervalStagesColourTheDisplayAndSound()
    {
        // With these values the stages repeat every 60 s: cyan by 50.5 s, yellow by 56.5 s, green
        // by 60.5 s after four more sounds, white by 61.5 s, and cyan again by 110.5 s.
        defaultPreferences().edit().putString("accuracy_list", "0").putBoolean("enable_interval_checkbox", true)
                .putString("interval_list", "1").commit();
        launch();
        choose("Start");

        assertStage(50500, Color.CYAN, 1);
        assertStage(6000, Color.YELLOW, 2);
        assertStage(4000, Color.GREEN, 6);
        // The return to white plays no sound.
        assertStage(1000, Color.WHITE, 6);
        // The next interval's ready stage.
        assertStage(49000, Color.CYAN, 7);
    }

    @Test
    public void unknownIntervalShowsAnErrorAndRunsWithoutIntervals()
    {
        // The activity rejects interval 7 with a toast; after 50.5 s the display is still white
        // and no sound has played.
        defaultPreferences().edit().putBoolean("enable_interval_checkbox", true).putString("interval_list", "7").commit();
        launch();
        assertEquals("Interval Set Error", ShadowToast.getTextOfLatestToast());
        choose("Start");
        assertStage(50500, Color.WHITE, 0);
    }

    @Test
    public void waitBeforeStartCountsToZeroThroughItsStages()
    {
        defaultPreferences().edit().putString("accuracy_list", "0").putBoolean("enable_before_start_checkbox", true)
                .putString("before_start_list", "1").commit();
        launch();
        // The wait shows as a negative time even before Start is chosen.
        assertEquals("-00:01:00", display());

        choose("Start");
        assertEquals("-00:01:00", display());
        // The count runs up from -60 s; at 50.5 s the time is -9.5 s, shown as -00:00:09 because
        // the fraction is dropped.
        assertStage(50500, Color.CYAN, 1);
        assertEquals("-00:00:09", display());
        assertStage(4000, Color.YELLOW, 2);
        // Five sounds play between 54.5 s and 59.5 s, and the display turns green just before
        // zero.
        assertStage(5000, Color.GREEN, 7);
        assertStage(2000, Color.WHITE, 7);
        // At 61.5 s the count has passed zero and is climbing: 61.5 - 60 = 1.5, shown as 00:00:01.
        assertEquals("00:00:01", display());
    }

    @Test
    public void timerSettingsFromTheCustomMenuSaveThePickers()
    {
        launch();

        choose("Timer Settings");
        Dialog_ChronoTimerSettings dialog = (Dialog_ChronoTimerSettings) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int id : new int[] {R.id.nPicker_Interval_Minutes, R.id.nPicker_Interval_Seconds, R.id.nPicker_ReadyAt, R.id.nPicker_CountDownAt})
        {
            assertTrue(dialog.findViewById(id) instanceof NumberPicker);
        }
        ((NumberPicker) dialog.findViewById(R.id.nPicker_Interval_Minutes)).setValue(2);
        // Save writes to the activity's own private preferences, the ones getPreferences reads,
        // not the default ones that Activity_Settings edits.
        dialog.findViewById(R.id.button_Dialog_ChronoTimer_Save).performClick();

        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("nPicker_Interval_Minutes", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timerSettingsLoadThePickersAndBackHandsTheTimesToTheDisplay()
    {
        launch();
        // These values are written after launch; the stages below show them in effect once the
        // dialog has been opened and dismissed.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("nPicker_Interval_Seconds", 20)
                .putInt("nPicker_ReadyAt", 5).putInt("nPicker_CountDownAt", 3).commit();

        shadowOf(activity).clickMenuItem(R.id.action_custom_settings);
        Dialog_ChronoTimerSettings dialog = (Dialog_ChronoTimerSettings) ShadowDialog.getLatestDialog();
        assertEquals(20, ((NumberPicker) dialog.findViewById(R.id.nPicker_Interval_Seconds)).getValue());
        dialog.onBackPressed();
        // Runs any work the back press posted before the dialog and the stored values are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Back keeps the stored values instead of clearing them.
        assertEquals(5, activity.getPreferences(Context.MODE_PRIVATE).getInt("nPicker_ReadyAt", 0));

        choose("Start");
        // Ten seconds before the interval comes the short warning, then the ready time's.
        assertStage(10500, Color.CYAN, 1);
        // With a 20 s interval the ready sound comes at 15.5 s (20 - 5), yellow by 17.5 s (20 -
        // 3), and three more sounds play before green at 20.5 s.
        assertStage(5000, Color.CYAN, 2);
        assertStage(2000, Color.YELLOW, 3);
        assertStage(3000, Color.GREEN, 6);
    }

    @Test
    public void settingsScreenChangesApplyOnReturn()
    {
        launch();

        choose("Settings");
        // The activity starts Activity_Settings for a result; receiveResult below hands that
        // result back the way returning on a device would.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity_Settings.class.getName(), started.intent.getComponent().getClassName());
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class, started.intent).setup().get();
        ((ListPreference) settings.findPreference("accuracy_list")).setValue("100");
        settings.finish();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Once the result arrives, the display is redrawn with two fractional digits.
        assertEquals("00:00:00.00", display());
    }

    @Test
    public void backAsksToCancelARunningTimerAndOtherwiseExits()
    {
        launch();
        choose("Start");

        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel Timer?", shadowOf(confirm).getTitle());
        // Confirming the dialog stops the running timer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(chronometer.isRunning());

        // A real System.exit would end the test JVM, so this SecurityManager turns the exit into
        // an exception that carries its status.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager()
        {
            // Allows every other permission check, including the one for restoring the previous
            // manager in finally.
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            activity.onBackPressed();
            fail("Back with the timer idle did not exit");
        }
        catch (SecurityException exit)
        {
            assertEquals("exit 0", exit.getMessage());
        }
        finally
        {
            // The previous manager is restored even when the assertion fails, so later tests can
            // still exit normally.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void rotationKeepsTheRunningTimerAndReappliesTheSettings()
    {
        // The timer starts with whole seconds and no fraction.
        defaultPreferences().edit().putString("accuracy_list", "0").commit();
        launch();
        choose("Start");
        idle(2500);
        // The preference is changed while the timer runs; the display shows the change only after
        // the configuration change has re-read the preferences.
        defaultPreferences().edit().putString("accuracy_list", "10").commit();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped so that the landscape text size is computed from the longer
        // side.
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(landscape);
        idle(1000);

        // The same instance survives the change, so the activity handled it without being
        // recreated and the timer kept running.
        assertSame(activity, controller.get());
        assertTrue(chronometer.isRunning());
        // 2.5 s + 1 s = 3.5 s, now shown with one fractional digit under the new accuracy.
        assertEquals("00:00:03.5", display());
        // Landscape divides the width by 10 instead of 8; for example, a 480 dp wide screen gives
        // 480 / 10 * 2 = 96 sp.
        assertEquals(landscape.screenWidthDp / 10f * 2,
                chronometer.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    private void launch()
    {
        // Robolectric's MediaPlayer knows no media; this registers each sound as a device has it.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
        {
            soundsPlayed++;
            // A duration of 100 ms and no preparation delay, so each sound prepares at once.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        soundsPlayed = 0;
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(Activity_ChronoTimer.class).setup();
        activity = controller.get();
        chronometer = activity.findViewById(R.id.chronometer);
        // The host's part: a device's window manager tells the window that it is visible, so the
        // Chronometer ticks; Robolectric does not.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // Runs anything those steps posted before the test starts asserting.
        shadowOf(getMainLooper()).idle();
    }

    private SharedPreferences defaultPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void idle(long millis)
    {
        // In paused looper mode this moves the system clock forward by millis and runs every task
        // that falls due, Chronometer ticks included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertStage(long afterMillis, int colour, int sounds)
    {
        // The clock keeps moving across calls, so afterMillis counts from the previous stage, not
        // from Start.
        idle(afterMillis);
        assertEquals(colour, chronometer.getCurrentTextColor());
        assertEquals(sounds, soundsPlayed);
    }

    private String display()
    {
        return chronometer.getText().toString();
    }

    private PopupWindow popup()
    {
        // The popup is tracked through the application shadow and stays null until the menu has
        // been opened once.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The item views of the custom menu, opened from the Menu button if it is closed. */
    private List<View> menuItems()
    {
        // Opening the menu only when it is closed leaves an already showing popup, and its views,
        // in place.
        if (popup() == null || !popup().isShowing())
        {
            activity.findViewById(R.id.Menu_View).performClick();
        }
        List<View> items = new ArrayList<>();
        TableLayout table = (TableLayout) popup().getContentView();
        // Reads rows and then columns, so the list follows the table's order and lines up with
        // menuCaptions.
        for (int row = 0; row < table.getChildCount(); row++)
        {
            TableRow tableRow = (TableRow) table.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); column++)
            {
                items.add(tableRow.getChildAt(column));
            }
        }
        return items;
    }

    private List<String> menuCaptions()
    {
        List<String> captions = new ArrayList<>();
        for (View item : menuItems())
        {
            captions.add(((TextView) item.findViewById(R.id.custom_menu_item_caption)).getText().toString());
        }
        return captions;
    }

    private void choose(String caption)
    {
        List<View> items = menuItems();
        // menuCaptions reuses the popup that menuItems opened, so the indices match; an unknown
        // caption gives -1 and get throws.
        items.get(menuCaptions().indexOf(caption)).performClick();
    }
}
