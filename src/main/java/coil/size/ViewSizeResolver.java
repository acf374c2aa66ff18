/*
 * Derives a Size2 from an Android View's layout params, its measured size and, optionally, its
 * padding, and waits for layout when the size is not yet known. awaitSize goes to resolveSize,
 * which tries getSize at once. If that fails, it registers a pre-draw listener on the view's
 * ViewTreeObserver and suspends until a draw pass finds both axes resolvable. getSize resolves
 * width, then height, through resolveDimension, and a null from either means the view is not
 * measured yet. The listener is detached once the size is found or the wait is cancelled.
 */
package coil.size;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public interface ViewSizeResolver extends SizeResolver {

    // Returns the size at once if known, else suspends until the view has been laid out.
    public static Object resolveSize(final ViewSizeResolver $this, Continuation<? super Size2> continuation) {
        final Size2 size = $this.getSize();
        if (size != null) {
            return size;
        }
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt__IntrinsicsJvmKt.intercepted(continuation), 1);
        final CancellableContinuation resumable = cancellable;
        cancellable.I();
        final ViewTreeObserver observer = $this.getView().getViewTreeObserver();
        // The listener stays registered across draw passes until both axes resolve. Returning true
        // lets each draw go ahead.
        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean resumed;

            @Override
            public boolean onPreDraw() {
                Size2 size = ViewSizeResolver.getSizeNow($this);
                if (size != null) {
                    // The listener is detached before resuming so that later draws stop calling
                    // it.
                    ViewSizeResolver.removeListener($this, observer, this);
                    // This flag stops a second resume if onPreDraw runs again before the removal
                    // takes effect.
                    if (!resumed) {
                        resumed = true;
                        resumable.resumeWith(Result.b(size));
                    }
                }
                return true;
            }
        };
        observer.addOnPreDrawListener(listener);
        cancellable.p(new A6.l_2() {
            public final void onCancel(Throwable it) {
                // Detaches the listener from the observer it was added to, or from the view's
                // current observer if that one is no longer alive.
                ViewSizeResolver.removeListener($this, observer, listener);
            }

            @Override
            public Object invoke(Object p1) {
                onCancel((Throwable) p1);
                return Unit.INSTANCE;
            }
        });
        Object result = cancellable.C();
        if (result == s6.a_2.g()) {
            t6.f_2.c(continuation);
        }
        return result;
    }

    public static void removeListener(ViewSizeResolver $this, ViewTreeObserver observer, ViewTreeObserver.OnPreDrawListener listener) {
        $this.unregisterPreDrawListener(observer, listener);
    }

    public static Size2 getSizeNow(ViewSizeResolver $this) {
        return $this.getSize();
    }

    @Override
    default Object awaitSize(Continuation<? super Size2> continuation) {
        return resolveSize(this, continuation);
    }

    /**
     * Picks the size of one axis. WRAP_CONTENT gives Undefined. Otherwise the layout param minus
     * padding is used if positive, then the measured size minus padding, and else null, meaning
     * not yet measured. For example, param 300 with padding 20 gives Pixels(280). MATCH_PARENT
     * (-1) with view size 500 and padding 20 gives Pixels(480). View size 0 gives null.
     */
    default Dimension resolveDimension(int layoutParam, int viewSize, int paddingSum) {
        Dimension stowed;
        // -2 is WRAP_CONTENT
        if (layoutParam == -2) {
            stowed = Dimension.Undefined.INSTANCE;
        } else {
            int param = layoutParam - paddingSum;
            if (param > 0) {
                // requirePositive cannot throw here because the value is already above zero.
                stowed = Dimension.Pixels.of(Dimension.Pixels.requirePositive(param));
            } else {
                int view = viewSize - paddingSum;
                if (view > 0) {
                    stowed = Dimension.Pixels.of(Dimension.Pixels.requirePositive(view));
                } else {
                    stowed = null;
                }
            }
        }
        return stowed;
    }

    default void unregisterPreDrawListener(ViewTreeObserver observer, ViewTreeObserver.OnPreDrawListener listener) {
        ViewTreeObserver vto = observer;
        // A ViewTreeObserver that is no longer alive throws when used, so the view's current
        // observer is used instead.
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(listener);
        } else {
            ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
            viewTreeObserver.removeOnPreDrawListener(listener);
        }
    }

    public default Dimension getHeight() {
        View view = this.getView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Missing layout params are treated as -1, like MATCH_PARENT, so the measured height
        // normally decides.
        int param = layoutParams != null ? layoutParams.height : -1;
        int viewSize = this.getView().getHeight();
        int paddingSum;
        // When usesPadding is true, the result is the content height inside the top and bottom
        // padding.
        if (usesPadding()) {
            int before = this.getView().getPaddingTop();
            int after = this.getView().getPaddingBottom();
            paddingSum = before + after;
        } else {
            paddingSum = 0;
        }
        return resolveDimension(param, viewSize, paddingSum);
    }

    public default Size2 getSize() {
        Dimension width = this.getWidth();
        // Height is not read when width is unresolved, and a null on either axis makes the whole
        // size unknown.
        if (width == null) {
            return null;
        }
        Dimension height = this.getHeight();
        if (height == null) {
            return null;
        }
        return new Size2(width, height);
    }

    View getView();

    public default Dimension getWidth() {
        View view = this.getView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Missing layout params fall back to -1, so the measured width normally decides.
        int param = layoutParams != null ? layoutParams.width : -1;
        int viewSize = this.getView().getWidth();
        int paddingSum;
        if (usesPadding()) {
            int before = this.getView().getPaddingLeft();
            int after = this.getView().getPaddingRight();
            paddingSum = before + after;
        } else {
            paddingSum = 0;
        }
        return resolveDimension(param, viewSize, paddingSum);
    }

    /**
     * Decides whether getWidth and getHeight subtract padding.
     */
    boolean usesPadding();
}
