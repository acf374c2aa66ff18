/*
 * Keeps the last UploadEvent passed to setEvent in one shared instance, which the nested holder
 * class builds once. PageTracker.applyPageEvent stores its events here.
 */
package trace.core;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

public class UploadEventHolder {

    public UploadEvent event;

    public UploadEventHolder() {
    }

    public static UploadEventHolder getInstance() {
        return SharedHolder.getInstance();
    }

    public void setEvent(UploadEvent event) {
        this.event = event;
    }


    public static abstract class SharedHolder {
        public static final UploadEventHolder INSTANCE = new UploadEventHolder();

        public static UploadEventHolder getInstance() {
            return INSTANCE;
        }
    }
}
