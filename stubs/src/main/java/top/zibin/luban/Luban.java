// Stand-in for the Luban image compressor (shipped by PictureSelector's compress module, which the
// registry here does not serve): on a worker thread, each image is written into the target folder;
// images over ignoreBy KB are re-encoded as JPEG (quality 60), sampled down so the longer side is at
// most 1920 px; smaller ones are copied as they are. Results are posted to the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Uri> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private OnNewCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<Uri> uris) {
            sources.addAll(uris);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            new Thread(() -> {
                for (Uri uri : sources) {
                    String source = uri.toString();
                    main.post(listener::onStart);
                    try {
                        File out = compress(uri, dir);
                        main.post(() -> listener.onSuccess(source, out));
                    } catch (Exception e) {
                        main.post(() -> listener.onError(source, e));
                    }
                }
            }).start();
        }

        private File compress(Uri uri, File dir) throws Exception {
            byte[] bytes;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                bytes = buffer.toByteArray();
            }
            dir.mkdirs();
            File out = new File(dir, "luban_" + System.nanoTime() + ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                if (bytes.length <= ignoreByKb * 1024) {
                    os.write(bytes);
                    return out;
                }
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1920) options.inSampleSize *= 2;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (bitmap == null) throw new IllegalArgumentException("not an image: " + uri);
                // No EXIF rotation is applied here, unlike Luban, which turns a JPEG by its
                // orientation tag.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            return out;
        }
    }
}
