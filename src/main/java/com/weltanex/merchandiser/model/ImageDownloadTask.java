/*
 * Loads a bitmap off the main thread for an ImageView. It tries a local file first, then the
 * online URL, optionally saves a downloaded image to mSavePath, and hands the result to the view
 * in onPostExecute. The view is held weakly so the task does not keep it alive; if the view is
 * gone, the bitmap is dropped.
 */
package com.weltanex.merchandiser.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.weltanex.merchandiser.manager.AppManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

    private String mLocalPath       = null;
    private String mOnlinePath      = null;
    private String mSavePath        = null;
    private WeakReference<ImageView> mImageViewReference = null;
    private final String DEBUG_TAG = "ImageDownloadTask";

    public ImageDownloadTask(ImageView _imageView, String _localPath, String _onlinePath, String _savePath) {

        this.mLocalPath = _localPath;
        this.mOnlinePath = _onlinePath;
        this.mSavePath = _savePath;
        this.mImageViewReference = new WeakReference<ImageView>(_imageView);
    }

    @Override
    protected Bitmap doInBackground(Void... _args) {
        Bitmap bitmap = null;
        // A local hit returns at once, so no network request or save happens.
        if (mLocalPath != null) {
            bitmap = AppManager.getImageFromInternal(mLocalPath);

            if (bitmap != null) {
                return bitmap;
            }
        }

        if (mOnlinePath == null) {
            return bitmap;
        }

        try (InputStream in = new URL(mOnlinePath).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);

            if (bitmap != null) {
                Log.d(DEBUG_TAG, "Loaded online image: " + mOnlinePath);

                if (mSavePath != null) {
                    AppManager.saveImageToPath(bitmap, mSavePath);
                }
            }

        } catch (Exception e) {
            // A failure after decoding, such as while saving, still returns the decoded bitmap
            // below. A failure while opening or decoding leaves it null.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap _bitmap) {

        // A cancelled task shows nothing, even if a bitmap was loaded.
        if (isCancelled()) {
            _bitmap = null;
        }

        if (_bitmap == null) {
            return;
        }

        if (mImageViewReference != null) {
            ImageView imageView = mImageViewReference.get();

            if (imageView != null) {
                imageView.setImageBitmap(_bitmap);
            }
        }
    }
}
