/*
 * Shows a full-screen chronometer with the screen kept on, and drives it from two menus: the
 * standard options menu inflated from XML, and a CustomMenu built by copying every options-menu
 * item's caption, icon, id and visibility. Selections from either menu call private helpers that
 * reset the chronometer base to SystemClock.elapsedRealtime() or call pause, resume or stop, while
 * switching which items are visible. chronoTimerConfigurationUpdate reads the default shared
 * preferences for accuracy, intervals and a before-start time, then rescales the text. It runs on
 * creation, on configuration change and on return from Activity_Settings. A settings dialog keeps
 * its own values in the activity's private preferences and, on cancel, pushes its interval, ready
 * and countdown times to the chronometer.
 */
package com.example.mantas.chronotimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.mantas.chronotimer.util.Chronometer;
import com.example.mantas.chronotimer.util.CustomMenu;
import com.example.mantas.chronotimer.util.CustomMenuItem;
import com.example.mantas.chronotimer.util.Time;

import java.util.ArrayList;

public class Activity_ChronoTimer extends Activity implements CustomMenu.OnMenuItemSelectedListener
{
    /**
     * Assigned in onCreate before any other use, since chronoTimerConfigurationUpdate and every
     * menu action dereference it.
     */
    Chronometer chronometer;
    /**
     * Replaced by a fresh dialog each time the custom-settings item is chosen, so the cancel
     * listener below always reads the dialog that was just shown.
     */
    Dialog_ChronoTimerSettings dialogSettings;
    private CustomMenu mCustomMenu;
    /**
     * Stays null until onCreateOptionsMenu runs; doMenu forces that call when it is still null, so
     * the custom menu has items to show.
     */
    Menu myPopUpMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__chrono_timer);

        //KEEP SCREEN ALWAYS ON
        findViewById(R.id.Main_Layout).setKeepScreenOn(true);

        getActionBar().hide();

        //CHRONOMETER
        chronometer = findViewById(R.id.chronometer);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "digital-7(mono).ttf");
        chronometer.setTypeface(typeface);
        // Must follow the findViewById and setTypeface calls above: it sets accuracy and intervals
        // on the chronometer and sizes the text from the chronometer's current text length.
        chronoTimerConfigurationUpdate(getResources().getConfiguration());

        //CUSTOM MENU
        mCustomMenu = new CustomMenu(this, Activity_ChronoTimer.this, getLayoutInflater());
        mCustomMenu.setHideOnSelect(true); //close the menu on selection
        mCustomMenu.setItemsPerLineInPortraitOrientation(4); //4 Items per line for portrait mode
        mCustomMenu.setItemsPerLineInLandscapeOrientation(8); //8 Items per line for landscape mode

        // Long press on the UI layout toggles the custom menu, and a plain tap only closes it.
        setupButtonEvents();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Creates Menu from XML recourses
     * @param menu Menu component from [Activity] component
     * @return boolean
     * @see android.app.Activity#onCreateOptionsMenu(Menu)
     * @see com.example.mantas.chronotimer.R.menu#menu_activity__chrono_timer
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__chrono_timer, menu); //Inflate Menu icon to action bar
        // Kept so that onOptionsItemSelected and the custom-settings branch of
        // MenuItemSelectedEvent can look items up by id later.
        myPopUpMenu = menu; //Used for Building [CUSTOM MENU]
        // Copies the freshly inflated items into the custom menu, so each custom item starts with
        // the visibility declared in the XML.
        loadMenuItems();
        return true;
    }

    /**
     * Method catches screen configuration change
     * @param newConfig Screen configuration
     * @see android.app.Activity#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Rereads every preference and recomputes the text size from the new screenWidthDp, for
        // example after rotation.
        chronoTimerConfigurationUpdate(newConfig);
    }

    /**
     * Method catches "selection" status for [onCreateOptionsMenu] items
     * @param item Selected menu item container
     * @see com.example.mantas.chronotimer.R.id#action_custom_settings
     * @see com.example.mantas.chronotimer.R.id#action_settings
     * @see com.example.mantas.chronotimer.R.id#action_chrono_start
     * @see com.example.mantas.chronotimer.R.id#action_chrono_stop
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        switch (item.getItemId())
        {
            case R.id.action_custom_settings:
                dialogSettings = new Dialog_ChronoTimerSettings(this);
                dialogSettings.setTitle("Timer Settings");
                dialogSettings.setContentView(R.layout.toast_chronotimer_settings);
                dialogSettings.show();
                // The pickers load from this activity's getPreferences(MODE_PRIVATE), a different
                // store from the default preferences read by chronoTimerConfigurationUpdate.
                dialogSettings.UpdateDialogComponents(getPreferences(MODE_PRIVATE));
                // The dialog's close() ends with cancel(), so both Save and the dialog's back
                // button reach this listener. These values hold only until the next
                // chronoTimerConfigurationUpdate, which calls setInterval or turnOffIntervals
                // again.
                dialogSettings.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        chronometer.setInterval(dialogSettings.getTimeInterval());
                        chronometer.setReadyTimeAt(dialogSettings.getReadyTime());
                        chronometer.setCountDownAt(dialogSettings.getCountDownTime());
                    }
                });
                // Save runs close(), which writes the pickers to preferences and then cancels the
                // dialog.
                dialogSettings.findViewById(R.id.button_Dialog_ChronoTimer_Save).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialogSettings.close();
                    }
                });
                return true;
            case R.id.action_chrono_start:
                // This switches only the options-menu start and stop items; the custom menu's
                // copies are switched separately in MenuItemSelectedEvent.
                myPopUpMenu.findItem(R.id.action_chrono_start).setVisible(false);
                myPopUpMenu.findItem(R.id.action_chrono_stop).setVisible(true);

                chronoTimerStart();
                return true;
            case R.id.action_chrono_stop:
                myPopUpMenu.findItem(R.id.action_chrono_start).setVisible(true);
                myPopUpMenu.findItem(R.id.action_chrono_stop).setVisible(false);

                chronoTimerStop();
                return true;
            case R.id.action_settings:
                // onActivityResult ignores the request code 101 and the result, and always
                // reapplies preferences.
                startActivityForResult(new Intent(Activity_ChronoTimer.this, Activity_Settings.class), 101);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // While the custom menu is open, the first back press only hides it.
        if(closeMenu()) return; //Close custom menu if found

        // A running chronometer asks for confirmation first; otherwise System.exit(0) ends the
        // process straight away.
        if(chronometer.isRunning())
        {
            //Stop the chronometer
            new AlertDialog.Builder(Activity_ChronoTimer.this)
                    .setTitle("Cancel Timer?")
                    .setMessage("Do you want to stop Timer?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Sends the stop through the custom-menu handler so that the custom
                            // menu's item visibility is reset along with the timer.
                            MenuItemSelectedEvent(mCustomMenu.getMenuItemById(R.id.action_chrono_stop));
                        }
                    }).create().show();
        }
        else
        {
            //Just exit
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Applies any preference changes made in Activity_Settings as soon as that activity
        // returns.
        chronoTimerConfigurationUpdate(getResources().getConfiguration());
    }
    //**************************************************************************
    // Custom menu item is selected
    //**************************************************************************
    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selection)
    {
        //**************************************************************************
        //Action for OPTIONS menu responce
        //**************************************************************************
        switch(selection.getId())
        {
            // Visibility acts as a state machine. Start shows pause and stop, pause swaps itself
            // for resume, resume swaps back, and stop hides everything except start. For example,
            // start → pause → resume → stop ends with only start visible.
            case R.id.action_chrono_start:
            {
                mCustomMenu.getMenuItemById(R.id.action_chrono_start).setVisable(false);
                mCustomMenu.getMenuItemById(R.id.action_chrono_pause).setVisable(true);
                mCustomMenu.getMenuItemById(R.id.action_chrono_stop).setVisable(true);

                chronoTimerStart();
                break;
            }
            case R.id.action_chrono_resume:
            {
                mCustomMenu.getMenuItemById(R.id.action_chrono_pause).setVisable(true);
                mCustomMenu.getMenuItemById(R.id.action_chrono_resume).setVisable(false);

                chronoTimerResume();
                break;
            }
            case R.id.action_chrono_pause:
            {
                mCustomMenu.getMenuItemById(R.id.action_chrono_pause).setVisable(false);
                mCustomMenu.getMenuItemById(R.id.action_chrono_resume).setVisable(true);

                chronoTimerPause();
                break;
            }
            case R.id.action_chrono_stop:
            {
                mCustomMenu.getMenuItemById(R.id.action_chrono_start).setVisable(true);
                mCustomMenu.getMenuItemById(R.id.action_chrono_resume).setVisable(false);
                mCustomMenu.getMenuItemById(R.id.action_chrono_pause).setVisable(false);
                mCustomMenu.getMenuItemById(R.id.action_chrono_stop).setVisable(false);

                chronoTimerStop();
                break;
            }
            case R.id.action_settings:
                startActivityForResult(new Intent(Activity_ChronoTimer.this, Activity_Settings.class), 101);
                break;
            case R.id.action_custom_settings:
                // Reuses the options-menu handler by looking up the same id in myPopUpMenu; that
                // menu is non-null here because the custom items were copied from it.
                onOptionsItemSelected(myPopUpMenu.findItem(R.id.action_custom_settings));
                break;
            default:
                // Any copied options-menu item without a case here lands on this toast.
                Toast.makeText(this, "Error: undefined id = "+ selection.getId(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //**************************************************************************
        //Custom menu open listener
        //**************************************************************************
        if(keyCode == KeyEvent.KEYCODE_MENU) //Use Custom Menu for KEYCODE...
        {
            // Returning true consumes the key, so the standard options menu does not open
            // alongside the custom one.
            doMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //**************************************************************************
    // Open Menu button event
    //**************************************************************************
    public void onMenuButtonClick(View v)
    {
        // Same toggle as the hardware menu key and the long press.
        doMenu();
    }


    private void setupButtonEvents()
    {
        RelativeLayout layout = findViewById(R.id.UI_Layout);
        layout.setOnLongClickListener(new View.OnLongClickListener() //LONG CLICK LISTENER
        {
            @Override
            public boolean onLongClick(View v)
            {
                doMenu();
                return true;
            }
        });
        layout.setOnClickListener(new View.OnClickListener() //CLICK LISTENER
        {
            @Override
            public void onClick(View v)
            {
                closeMenu(); //Close custom menu if found
            }
        });
    }

    /**
     * Builds one CustomMenuItem per options-menu item, in menu order. The list is applied only
     * while the custom menu is hidden, and any exception from setMenuItems is shown in an alert
     * with its message.
     */
    private void loadMenuItems()
    {
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

        for (int index = 0; index < myPopUpMenu.size(); index++)
        {
            MenuItem item = myPopUpMenu.getItem(index);

            CustomMenuItem temp = new CustomMenuItem();
            temp.setCaption(item.getTitle().toString());
            temp.setImageDrawable(item.getIcon());
            temp.setId(item.getItemId());
            temp.setVisable(item.isVisible());
            menuItems.add(temp);
        }
        //Apply the items to the menu assets
        if (!mCustomMenu.isShowing())
        {
            try
            {
                mCustomMenu.setMenuItems(menuItems);
            }
            catch (Exception ex)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Egads!");
                builder.setMessage(ex.getMessage());
                builder.show();
            }
        }
    }

    /**
     * Toggles the custom menu. Opening and then closing the options menu makes the system call
     * onCreateOptionsMenu, which fills myPopUpMenu and the custom items before the menu is shown
     * anchored to Menu_View.
     */
    private void doMenu()
    {
        if (mCustomMenu.isShowing())
        {
            mCustomMenu.hide();
        }
        else
        {
            //Have to open both menus to retrieve the Menu Items
            if (myPopUpMenu == null)
            {
                openOptionsMenu();
                closeOptionsMenu();
            }
            //Finally show the custom menu
            mCustomMenu.show(findViewById(R.id.Menu_View));
        }
    }

    /**
     * Returns true only when it actually hid the menu, which lets onBackPressed consume the press.
     */
    private boolean closeMenu()
    {
        if (mCustomMenu.isShowing()) //Close custom menu if found
        {
            mCustomMenu.hide();
            return true;
        }
        return false;
    }

    private void chronoTimerStart()
    {
        // Resetting the base to the current elapsed-realtime clock makes a fresh start count from
        // zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void chronoTimerResume()
    {
        // Resume and pause leave the base untouched and hand the elapsed-time bookkeeping to the
        // Chronometer.
        chronometer.resume();
    }

    private void chronoTimerPause()
    {
        chronometer.pause();
    }

    private void chronoTimerStop()
    {
        // Also resets the base to now before stopping, in the same way as start.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
    }

    private void chronoTimerConfigurationUpdate(Configuration configuration)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key yields "Error", which falls to the default case, so the user sees a toast
        // and accuracy becomes NONE. A stored "100", for example, selects HUNDREDS.
        String timeAccuracyValue = sharedPreferences.getString("accuracy_list", "Error");
        switch(timeAccuracyValue)
        {
            case "0":
                chronometer.setTimeAccuracy(Chronometer.TIME_ACCURACY.NONE);
                break;
            case "10":
                chronometer.setTimeAccuracy(Chronometer.TIME_ACCURACY.TENS);
                break;
            case "100":
                chronometer.setTimeAccuracy(Chronometer.TIME_ACCURACY.HUNDREDS);
                break;
            case "1000":
                chronometer.setTimeAccuracy(Chronometer.TIME_ACCURACY.THOUSANDS);
                break;
            default:
                Toast.makeText(Activity_ChronoTimer.this, "Accuracy Set Error", Toast.LENGTH_LONG).show();
                chronometer.setTimeAccuracy(Chronometer.TIME_ACCURACY.NONE);
                break;
        }

        // Intervals apply only when the checkbox is on. For example, "2:30" gives an interval of
        // Time(0,2,30), ready at Time(0,1,0) and countdown at Time(0,0,4); only the "1" entry uses
        // a ready time of Time(0,0,10). An unknown value shows a toast and turns intervals off.
        boolean value = sharedPreferences.getBoolean("enable_interval_checkbox", false);
        if(value)
        {
            String timeIntervalValue = sharedPreferences.getString("interval_list", "Error");
            switch(timeIntervalValue)
            {
                case "1":
                    chronometer.setInterval(new Time(0,1,0));
                    chronometer.setReadyTimeAt(new Time(0,0,10));
                    chronometer.setCountDownAt(new Time(0,0,4));
                    break;
                case "2":
                    chronometer.setInterval(new Time(0,2,0));
                    chronometer.setReadyTimeAt(new Time(0,1,0));
                    chronometer.setCountDownAt(new Time(0,0,4));
                    break;
                case "2:30":
                    chronometer.setInterval(new Time(0,2,30));
                    chronometer.setReadyTimeAt(new Time(0,1,0));
                    chronometer.setCountDownAt(new Time(0,0,4));
                    break;
                case "5":
                    chronometer.setInterval(new Time(0,5,0));
                    chronometer.setReadyTimeAt(new Time(0,1,0));
                    chronometer.setCountDownAt(new Time(0,0,4));
                    break;
                default:
                    Toast.makeText(Activity_ChronoTimer.this, "Interval Set Error", Toast.LENGTH_LONG).show();
                    chronometer.turnOffIntervals();
                    break;
            }
        }
        else
        {
            chronometer.turnOffIntervals();
        }





        // The stored string is parsed into the middle field of Time, so "3" becomes Time(0,3,0). A
        // non-numeric stored string would make Integer.valueOf throw NumberFormatException. With
        // the checkbox off, the before-start time is Time(0,0,0).
        value = sharedPreferences.getBoolean("enable_before_start_checkbox", false);
        if(value)
        {
            Integer timeBeforeStart = 0;
            String timeBeforeStartValue = sharedPreferences.getString("before_start_list", "Error");
            if(timeBeforeStartValue != "Error")
            {
                timeBeforeStart = Integer.valueOf(timeBeforeStartValue);
            }

            chronometer.setBeforeStartTime(new Time(0,timeBeforeStart,0));
        }
        else
        {
            chronometer.setBeforeStartTime(new Time(0,0,0));
        }

        //**************************************************************************
        //SCALING TIME TEXT
        //**************************************************************************
        float sreenWidth = configuration.screenWidthDp;
        float densityScale = getResources().getDisplayMetrics().density;
        // Size is screen width divided by the current character count, times 2 in both branches.
        // For example, screenWidthDp 360 with the 8-character text "00:00:00" gives 360 / 8 * 2 =
        // 90.
        if (densityScale == 2.0f)
        {
            chronometer.setTextSize(sreenWidth / chronometer.getText().length() * densityScale);
        }
        else
        {
            //Use a fixed multiplier for other densities
            chronometer.setTextSize(sreenWidth / chronometer.getText().length() * 2);
        }

        // Stretches the digits to twice their height, applied after the width-based size above.
        chronometer.setScaleY(2);
    }
}
