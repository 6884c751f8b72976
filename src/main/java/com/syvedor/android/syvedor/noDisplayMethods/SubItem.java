/*
 * Holds an item's name and an image bitmap, with a setter for the name and getters for both
 * fields.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.graphics.Bitmap;

public class SubItem {

    private Bitmap image;
    private String name;

    public Bitmap getImage(){
        return image;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

}
