/*
 * Shared relay that passes search text to whichever screen registered last. One listener is held
 * at a time, and each setListener call replaces the previous one.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

/** Передаёт текст поиска из панели поиска текущему списку. */
public class CustomModel {

    public interface OnCustomStateListener {
        void stateChanged(String searchText);
    }

    private static CustomModel sInstance;
    private OnCustomStateListener mListener;

    private CustomModel() {
    }

    public static synchronized CustomModel getInstance() {
        if (sInstance == null) {
            sInstance = new CustomModel();
        }
        return sInstance;
    }

    public void setListener(OnCustomStateListener listener) {
        mListener = listener;
    }

    /**
     * The boolean is ignored and only the text is passed on. With no listener registered, the call
     * does nothing.
     */
    public void changeState(boolean state, String searchText) {
        if (mListener != null) {
            mListener.stateChanged(searchText);
        }
    }
}
