/*
 * Runnable that shows a loaded bitmap in an ImageBoxView. It stops early when the view's box is
 * missing or destroyed.
 */
package com.calreren.sdk.ui.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calreren.sdk.box.JGOImageBox;

final class BitmapDisplayTask implements Runnable {
    final ImageBoxView owner;
    final Bitmap bitmap;

    @Override
    public final void run() {
        JGOImageBox imageBox = ImageBoxView.imageBoxOf(owner);
        if (imageBox == null || imageBox.isDestroyed())
            return;
        if (imageBox.isZoomable()) {
            // Zoomable boxes switch to MATRIX scaling, then still get the bitmap set below.
            owner.setScaleType(ImageView.ScaleType.MATRIX);
        } else if (imageBox.hasRepeat()) {
            // True means applyBitmap already showed the image, so setImageBitmap is skipped. False
            // falls through to the plain set.
            if (owner.applyBitmap(bitmap)) {
                return;
            }
        }
        owner.setImageBitmap(bitmap);
    }

    BitmapDisplayTask(ImageBoxView owner, Bitmap bitmap) {
        super();
        this.owner = owner;
        this.bitmap = bitmap;
    }
}
