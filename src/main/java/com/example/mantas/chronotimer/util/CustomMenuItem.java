/*
 * Holds one menu entry for CustomMenu: caption, icon drawable or resource id, numeric id and a
 * visibility flag; only visible items are placed in the popup grid.
 */
package com.example.mantas.chronotimer.util;

import android.graphics.drawable.Drawable;

/**
 * Class which will be used as menu item for CustomMenu class.
 */
public class CustomMenuItem {
    private String mCaption = null;
    /**
     * -1 marks that no resource id has been set.
     */
    private int mImageResourceId = -1;
    private Drawable mImageDrawable = null;
    /**
     * -1 is the default; CustomMenu.getMenuItemById returns the first item whose id matches.
     */
    private int mId = -1;
    private boolean visable = true;

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setImageResourceId(int imageResourceId) {
        mImageResourceId = imageResourceId;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    /**
     * CustomMenu shows this drawable as the icon; the resource id is not read there.
     */
    public void setImageDrawable(Drawable imageDrawable) {
        mImageDrawable = imageDrawable;
    }


    public Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public boolean getVisable() {
        return visable;
    }
}
