/*
 * Receives either a decoded bitmap with its image source and two URIs, or the exception that
 * stopped it.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.net.Uri;

import image.ImageSource;

public interface ImageCallback {

    void onSuccess(Bitmap bitmap, ImageSource source, Uri localUri, Uri fullUri);

    void onFailure(Exception e);
}
