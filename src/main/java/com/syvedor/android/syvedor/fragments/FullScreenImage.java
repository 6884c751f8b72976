/*
 * Shows one image in a TouchImageView, chosen by a single string argument. A string made only of
 * digits, such as "3", is used as an index and loads pager_img3.jpg from the app's Files folder on
 * external storage. Any other string is passed to ImageBase64.decodeBase64, and a null argument
 * leaves the view empty.
 */
package com.syvedor.android.syvedor.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.ImageBase64;
import com.syvedor.android.syvedor.noDisplayMethods.TouchImageView;

/**
 * Shows one image full screen: a page index of the downloaded pager_imgN.jpg files, or an image
 * given as Base64 text.
 */
public class FullScreenImage extends Fragment {

    private static final String ARG_IMG = "FullScreenImage_img";

    /**
     * The image string is kept in the fragment arguments, so the fragment can rebuild its view
     * after it is recreated.
     */
    public static FullScreenImage newInstance(String img) {
        Bundle args = new Bundle();
        args.putString(ARG_IMG, img);

        FullScreenImage fragment = new FullScreenImage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_image_fragment, container, false);
        // Decoding happens at once on the main thread, so the progress bar is hidden before
        // anything loads.
        view.findViewById(R.id.full_screen_image_progress_bar).setVisibility(View.GONE);
        TouchImageView imageView = view.findViewById(R.id.full_screen_image_view);
        String img = getArguments().getString(ARG_IMG);
        if (img == null) {
            return view;
        }
        Bitmap bitmap;
        // matches() tests the whole string, so "12" loads a file while "12a" goes to the Base64
        // path.
        if (img.matches("\\d+")) {
            bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                    + "/Android/data/com.syvedor.android.syvedor/Files/pager_img" + img + ".jpg");
        } else {
            bitmap = ImageBase64.decodeBase64(img, getActivity());
        }
        // BitmapFactory.decodeFile returns null when the file is missing or unreadable, and the
        // view then shows no image.
        imageView.setImageBitmap(bitmap);
        return view;
    }
}
