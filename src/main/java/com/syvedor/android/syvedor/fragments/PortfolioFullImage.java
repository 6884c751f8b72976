/*
 * Shows one portfolio image full screen in a TouchImageView. newInstance stores the image's UUID
 * in the arguments. onCreateView looks the item up in PortfolioImgLab and has Picasso load its URL
 * into the target field, which swaps the progress bar for the bitmap.
 */
package com.syvedor.android.syvedor.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.ImageItem;
import com.syvedor.android.syvedor.noDisplayMethods.PortfolioImgLab;
import com.syvedor.android.syvedor.noDisplayMethods.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.UUID;

public class PortfolioFullImage extends Fragment {

    private static final String TAG = "FullScreenImage";
    private static final String ARG_UUID = "FullScreenImage.uuid";
    private static final String ARG_BOOLEAN = "isAvatar";
    private ProgressBar progressBar;
    private TouchImageView imageView;
    private static final String ARG_IMG_ID = "PortfolioFullImage_img_id";

    public static PortfolioFullImage newInstance(UUID imageId) {
        Bundle args = new Bundle();
        // The UUID is the only argument; onCreateView casts it back and uses it as the lookup key.
        args.putSerializable(ARG_IMG_ID, imageId);

        PortfolioFullImage fragment = new PortfolioFullImage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_image_fragment, container, false);
        try {
            imageView = view.findViewById(R.id.full_screen_image_view);
            progressBar = view.findViewById(R.id.full_screen_image_progress_bar);
            // Stays visible until onBitmapLoaded hides it.
            progressBar.setVisibility(View.VISIBLE);
            UUID imgId = (UUID) getArguments().getSerializable(ARG_IMG_ID);
            ImageItem imageItem = PortfolioImgLab.getItem(imgId);
            // Any failure here, such as a missing arguments bundle or lookup result, is caught and
            // leaves the view showing only the progress bar.
            Picasso.get().load(imageItem.getmUrl()).into(target);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }


    /**
     * Kept in a field because Picasso holds targets only weakly, so a local Target could be
     * collected before the image arrives.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };


}
