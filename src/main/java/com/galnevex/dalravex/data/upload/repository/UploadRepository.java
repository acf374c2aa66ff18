package com.galnevex.dalravex.data.upload.repository;

import android.net.Uri;

import kotlinx.coroutines.flow.Flow;

public interface UploadRepository {
   /**
    * Takes a Uri rather than a file path, and the result arrives through the Flow.
    */
   Flow uploadImage(Uri imageUri);
}
