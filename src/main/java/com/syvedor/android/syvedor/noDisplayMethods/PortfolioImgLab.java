/*
 * Static store of portfolio images. setLab always replaces both the instance and the list, and
 * updatePortfolioLab swaps only the list. The static lookups read whichever list was set last.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PortfolioImgLab {

    private static final String TAG = "PortfolioImgLab";

    private static PortfolioImgLab sPortfolioImgLab;
    private static List<ImageItem> mPortfolioImages;

    public static PortfolioImgLab setLab(List<ImageItem> images) {
        sPortfolioImgLab = new PortfolioImgLab(images);
        return sPortfolioImgLab;
    }

    public static void clearPortfolioImg(){
        Log.e(TAG, "clearPortfolioImg");
        sPortfolioImgLab = null;
        mPortfolioImages = null;
    }

    public static void updatePortfolioLab(List<ImageItem> images) {
        mPortfolioImages = images;
    }

    private PortfolioImgLab(List<ImageItem> imagesList) {
        mPortfolioImages = new ArrayList<>();
        mPortfolioImages = imagesList;
    }

    public static List<ImageItem> getImages() {
        return mPortfolioImages;
    }

    /**
     * Returns the first image with that UUID, or null. The list must have been set, since after
     * clearPortfolioImg it is null.
     */
    public static ImageItem getItem(UUID id) {
        for (ImageItem image : mPortfolioImages) {
            if (image.getId().equals(id)) {
                return image;
            }
        }
        return null;
    }
}
