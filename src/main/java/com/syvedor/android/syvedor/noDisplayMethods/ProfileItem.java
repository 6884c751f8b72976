/*
 * A profile image entry: a UUID that ProfileImgLab.getItem looks up, plus a bitmap that stays null
 * until setBitmap is called.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.graphics.Bitmap;

import java.util.UUID;

public class ProfileItem {
    private UUID mId;
    private Bitmap bitmap;

    public ProfileItem() {
        this(UUID.randomUUID());
    }

    public ProfileItem(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


}
