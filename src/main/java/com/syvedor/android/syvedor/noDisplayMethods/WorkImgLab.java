/*
 * Keeps a static image count alongside a lazily created singleton. The first add creates the
 * instance, whose constructor raises the count from 0 to 1. Each later add increments it,
 * deleteImg decrements it, and clearWorkImgLab drops the instance and zeroes the count. The list
 * passed to add is not read, and getSize reports the shared static count.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.List;

public class WorkImgLab {
    private static final String TAG = "WorkImgLab";
    private static List<GalleryItem> mGalleryItems;
    private static WorkImgLab sWorkImgLab;


    private static int count;

    private static List<String> images;

//создание экземпляра или учёт добавленного изображения
    public static void add(List<GalleryItem> galleryItems){
        if(sWorkImgLab == null){
            sWorkImgLab = new WorkImgLab();
            Log.i(TAG, "Create");
        }else{
            addImg();
        }

    }


    public static WorkImgLab get() {
        return sWorkImgLab;
    }



    private static void addImg(){
        count++;
        Log.e(TAG,"AddImage");
    }

    public int getSize(){
        return count;
    }

    public static void deleteImg(){
        count--;
    }


    public static void clearWorkImgLab(){
        sWorkImgLab = null;
        count = 0;
    }

    private WorkImgLab(){
        count++;
        Log.e(TAG, "Create");
    }

    private WorkImgLab(String img){
        count++;

        Log.e(TAG,"AddImage");

    }

}
