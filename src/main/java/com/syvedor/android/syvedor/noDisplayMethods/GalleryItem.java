package com.syvedor.android.syvedor.noDisplayMethods;

/** Выбранное изображение нового задания. */
public class GalleryItem {
}
