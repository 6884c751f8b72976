/*
 * Declares an empty class with no fields or methods.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

public class ViewPagerImgAdapter {
}
