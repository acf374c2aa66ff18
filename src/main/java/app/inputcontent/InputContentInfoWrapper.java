/*
 * Holds a platform InputContentInfo, received as an untyped Object, behind the small
 * InputContentInfoApi interface. create turns null into null and otherwise wraps the object in
 * PlatformInputContentInfo, which casts it. Each public method of the wrapper forwards to the held
 * implementation, and that implementation forwards to the platform object.
 */
package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InputContentInfoWrapper {
    public final InputContentInfoApi inputContentInfo;

    /**
     * The wrapper talks only to this interface, so the public constructor can take an
     * implementation other than the platform-backed one.
     */
    public interface InputContentInfoApi {
        @Nullable
        Object unwrap();

        @NonNull
        Uri getContentUri();

        @NonNull
        ClipDescription getDescription();

        @Nullable
        Uri getLinkUri();

        void requestPermission();
    }

    public static final class PlatformInputContentInfo implements InputContentInfoApi {
        public final InputContentInfo inputContentInfo;

        public PlatformInputContentInfo(@NonNull Object inputContentInfo) {
            // The cast throws ClassCastException if the argument is not an InputContentInfo, so
            // create must only be given such objects.
            this.inputContentInfo = (InputContentInfo) inputContentInfo;
        }

        @Override
        public final Object unwrap() {
            return this.inputContentInfo;
        }

        @NonNull
        @Override
        public final Uri getContentUri() {
            return this.inputContentInfo.getContentUri();
        }

        @Override
        public final void requestPermission() {
            this.inputContentInfo.requestPermission();
        }

        @Nullable
        @Override
        public final Uri getLinkUri() {
            return this.inputContentInfo.getLinkUri();
        }

        @NonNull
        @Override
        public final ClipDescription getDescription() {
            return this.inputContentInfo.getDescription();
        }
    }

    public InputContentInfoWrapper(@NonNull InputContentInfoApi inputContentInfo) {
        this.inputContentInfo = inputContentInfo;
    }

    /**
     * A null input gives a null wrapper instead of an exception; any other object goes through the
     * casting constructor.
     */
    public static InputContentInfoWrapper create(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        return new InputContentInfoWrapper(new PlatformInputContentInfo(inputContentInfo));
    }

    @NonNull
    public final Uri getContentUri() {
        return this.inputContentInfo.getContentUri();
    }

    @NonNull
    public final ClipDescription getDescription() {
        return this.inputContentInfo.getDescription();
    }

    @Nullable
    public final Uri getLinkUri() {
        return this.inputContentInfo.getLinkUri();
    }

    public final void requestPermission() {
        this.inputContentInfo.requestPermission();
    }

    /**
     * Returns the underlying platform object, so for a wrapper built by create this is the same
     * object that was passed in.
     */
    @Nullable
    public final Object unwrap() {
        return this.inputContentInfo.unwrap();
    }
}
