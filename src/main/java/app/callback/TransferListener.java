/*
 * Reports a transfer's outcome: a message and Uri on success, or path, codes, description and
 * Throwable on failure.
 */
package app.callback;

import android.net.Uri;

public interface TransferListener {
    void onDownloaded(String message, Uri result);

    void onError(
            String path,
            int code,
            int subCode,
            String description,
            Throwable error);
}
