/*
 * Static, growing list of profile images. The first setLab creates the list holding its item.
 * Every later setLab or addItem call appends, duplicates included, until clearProfImg empties the
 * store.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProfileImgLab {

    private static final String TAG = "ProfileImgLab";

    private static ProfileImgLab sProfileImgLab;
    private static List<ProfileItem> images;

    public static ProfileImgLab setLab(ProfileItem item) {
        if (sProfileImgLab == null) {
            sProfileImgLab = new ProfileImgLab(item);
        } else
        addItem(item);
        return sProfileImgLab;
    }

    /**
     * setLab must have run first, because the list only exists once the constructor has created
     * it.
     */
    public static void addItem(ProfileItem item) {
        images.add(item);
    }

    public static void clearProfImg(){
        Log.e(TAG, "clearPortfolioImg");
        sProfileImgLab = null;
        images = null;
    }

    private ProfileImgLab(ProfileItem item) {
        images = new ArrayList<>();
        images.add(item);
    }

    public static ProfileItem getItem(UUID id) {
        for (ProfileItem image : images) {
            if (image.getId().equals(id)) {
                return image;
            }
        }
        return null;
    }
}
