/*
 * Shows the menu as a popup grid anchored to the bottom of the screen and as wide as the display.
 * show() copies the visible items into an active list, inflates the popup layout, and fills its
 * table with rows of inflated item views; each item's click goes to the listener and can close the
 * menu through hide(). mPopupWindow being non-null marks an open popup, so show() does nothing
 * more until hide() dismisses and clears it. mIsShowing stops setMenuItems() from swapping the
 * list while the menu counts as shown.
 */
package com.example.mantas.chronotimer.util;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.mantas.chronotimer.R;

import java.util.ArrayList;

/**
 * This class creates an android popup menu.
 *
 * This class creates a popup window that fills the width of the screen, and is
 * anchored to the bottom of the screen.
 */
public class CustomMenu {
    public interface OnMenuItemSelectedListener {
        /**
         * Receives the item the user tapped, before the menu hides itself if hide-on-select is on.
         */
        void MenuItemSelectedEvent(CustomMenuItem selection);
    }

    private OnMenuItemSelectedListener mListener = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private PopupWindow mPopupWindow = null;

    /**
     * show() sets this before its early returns, so it stays true even when no popup was opened;
     * only hide() clears it.
     */
    private boolean mIsShowing = false;
    private boolean mHideOnSelect = true;

    /**
     * Recomputed on every show() from the number of visible items and the items per line for the
     * current orientation.
     */
    private int mRows = 0;
    private int mItemsPerLineInPortraitOrientation = 3;
    private int mItemsPerLineInLandscapeOrientation = 6;

    private ArrayList<CustomMenuItem> mMenuItems;
    private ArrayList<CustomMenuItem> mActiveMenuItems;

    public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater layoutInflater) {
        mListener = listener;
        mMenuItems = new ArrayList<CustomMenuItem>();
        mActiveMenuItems = new ArrayList<CustomMenuItem>();
        mContext = context;
        mLayoutInflater = layoutInflater;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setHideOnSelect(boolean hideOnSelect) {
        mHideOnSelect = hideOnSelect;
    }

    public void setItemsPerLineInPortraitOrientation(int itemsPerLineInPortraitOrientation) {
        mItemsPerLineInPortraitOrientation = itemsPerLineInPortraitOrientation;
    }

    public void setItemsPerLineInLandscapeOrientation(int itemsPerLineInLandscapeOrientation) {
        mItemsPerLineInLandscapeOrientation = itemsPerLineInLandscapeOrientation;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up in the menu.
     */
    public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems) throws Exception {
        if(mIsShowing) {
            throw new Exception("Menu list may not be modified while menu is displayed.");
        } else {
            mMenuItems = menuItems;
        }
    }

    public synchronized ArrayList<CustomMenuItem> getMenuItems() {
        // ArrayList.clone is shallow: the returned list is separate, but the items in it are the
        // menu's own objects.
        return (ArrayList<CustomMenuItem>)mMenuItems.clone();
    }

    /**
     * Linear search that returns the first item with a matching id, or null when none matches;
     * items never given an id all share -1.
     */
    public synchronized CustomMenuItem getMenuItemById(int menuItemId) {
        for(int i = 0; i < mMenuItems.size(); i++) {
            if(mMenuItems.get(i).getId() == menuItemId) {
                return mMenuItems.get(i);
            }
        }

        return null;
    }

    /**
     * indexOf matches with equals, which CustomMenuItem does not override, so the original must be
     * the same object; if it is absent, indexOf gives -1, set throws, and that error is rethrown
     * with this message.
     */
    public synchronized void updateMenuItem(CustomMenuItem originalMenuItem, CustomMenuItem updatedMenuItem) throws Exception {
        try {
            mMenuItems.set(mMenuItems.indexOf(originalMenuItem), updatedMenuItem);
        } catch (Exception e) {
            throw new Exception("Menu list does not contain the specified item.");
        }
    }

    public synchronized void show(View parentView) {
        mActiveMenuItems.clear();
        for(int i = 0; i < mMenuItems.size(); i++) {
            CustomMenuItem customMenuItem = mMenuItems.get(i);
            if(customMenuItem.getVisable()) {
                mActiveMenuItems.add(customMenuItem);
            }
        }

        // Set before the early returns below, so an empty menu still counts as showing until
        // hide() is called.
        mIsShowing = true;

        final int totalMenuItems = mActiveMenuItems.size();
        if(totalMenuItems < 1) {
            return;
        }

        // An open popup is left as it is; the active list above is rebuilt, but the views on
        // screen are not.
        if(mPopupWindow != null) {
            return;
        }

        final Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Orientation is inferred from the display size: landscape only when the width is greater
        // than the height.
        final boolean isLandscape = display.getWidth() > display.getHeight();
        final View layout = mLayoutInflater.inflate(R.layout.custom_menu, null);

        mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setWidth(display.getWidth());
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        int itemsPerLine = mItemsPerLineInPortraitOrientation;
        if(isLandscape) {
            itemsPerLine = mItemsPerLineInLandscapeOrientation;
        }

        // Rounds up: 7 visible items at 3 per line give 7 / 3 = 2 with remainder 1, so 3 rows; 2
        // items give a single row.
        if(totalMenuItems < itemsPerLine) {
            mRows = 1;
        } else {
            mRows = totalMenuItems / itemsPerLine;
            if(totalMenuItems % itemsPerLine != 0) {
                mRows+=1;
            }
        }

        final TableLayout table = layout.findViewById(R.id.custom_menu_table);
        table.removeAllViews();

        int itemIndex = 0;

        //Loop on rows
        for(int x = 0; x < mRows; x++) {
            TableRow row = new TableRow(mContext);
            row.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            //Loop on columns
            for(int y = 0; y < itemsPerLine; y++) {
                // Row-major position: with 3 per line, row 1 column 2 is item 1 * 3 + 2 = 5.
                itemIndex = (x*itemsPerLine)+y;

                // Stops the last row early when it is only partly filled, as with row 2 holding
                // just item 6 of 7.
                if(itemIndex >= totalMenuItems) {
                    break;
                }

                final CustomMenuItem menuItem = mActiveMenuItems.get(itemIndex);
                if(menuItem.getVisable()) {
                    View viewCustomMenuItem = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
                    ((TextView)viewCustomMenuItem.findViewById(R.id.custom_menu_item_caption)).setText(menuItem.getCaption());
                    ((ImageView)viewCustomMenuItem.findViewById(R.id.custom_menu_item_icon)).setImageDrawable(menuItem.getImageDrawable());
                    // menuItem is final, so each click handler keeps the item built for its own
                    // cell.
                    viewCustomMenuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.MenuItemSelectedEvent(menuItem);
                            if(mHideOnSelect) {
                                hide();
                            }
                        }
                    });

                    row.addView(viewCustomMenuItem);
                }
            }

            table.addView(row);
        }
    }

    /**
     * Clearing mPopupWindow lets the next show() build a fresh popup from the current items.
     */
    public synchronized void hide() {
        mIsShowing = false;

        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
