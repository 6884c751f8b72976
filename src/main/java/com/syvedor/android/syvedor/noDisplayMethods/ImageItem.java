/*
 * Pairs an image URL with a random UUID made per instance, so two items with the same URL still
 * get different ids.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import java.util.UUID;

/** Изображение портфолио: адрес и ключ для PortfolioImgLab. */
public class ImageItem {
    private final UUID mId = UUID.randomUUID();
    private String mUrl;

    public ImageItem(String url) {
        mUrl = url;
    }

    public UUID getId() {
        return mId;
    }

    public String getmUrl() {
        return mUrl;
    }
}
