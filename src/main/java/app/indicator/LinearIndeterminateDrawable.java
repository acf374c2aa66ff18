/*
 * Animates an indeterminate linear progress bar. One ObjectAnimator drives a 0 to 1 fraction over
 * an 1800 ms loop, through the ANIMATION_FRACTION property, into setFraction. Each frame turns the
 * fraction into a playtime in milliseconds and maps it through four interpolators into the four
 * segmentValues entries, then invalidates the drawable. At each repeat the colour index advances
 * through spec.colors, and the colors array is refilled on the next frame. finishAnimation lets a
 * visible bar complete its current cycle before the end callback fires.
 */
package app.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.animation.Interpolator;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

import app.animation.AnimationEndCallback;
import app.animation.InterpolatorLoader;
import app.color.ColorUtil;
import app.resources.R;

public final class LinearIndeterminateDrawable extends AppResources {
   public static final int[] LINE_DELAYS = new int[]{533, 567, 850, 750};
   public static final int[] LINE_OFFSETS = new int[]{1267, 1000, 333, 0};
   public static final Property ANIMATION_FRACTION;
   public final Interpolator[] interpolators;
   /**
    * Index into spec.colors for the current cycle. It is reset to 0 on start and wrapped modulo
    * the colour count on each repeat.
    */
   public int segmentIndex = 0;
   public final ConfigLoader spec;
   /**
    * Set on each repeat so that the colour change is applied in the next setFraction call rather
    * than inside the listener.
    */
   public boolean colorDirty;
   public ObjectAnimator animator;
   public float fraction;
   /**
    * True from finishAnimation until the resulting onAnimationEnd handles it.
    */
   public boolean endRequested;
   public AnimationEndCallback endCallback = null;

   public LinearIndeterminateDrawable(Context context, LinearProgressIndicatorSpec spec) {
      super(2);
      this.spec = spec;
      this.interpolators = new Interpolator[]{
         InterpolatorLoader.loadInterpolator(context, R.attr.linear_indeterminate_line1_head_interpolator),
         InterpolatorLoader.loadInterpolator(context, R.attr.linear_indeterminate_line1_tail_interpolator),
         InterpolatorLoader.loadInterpolator(context, R.attr.linear_indeterminate_line2_head_interpolator),
         InterpolatorLoader.loadInterpolator(context, R.attr.linear_indeterminate_line2_tail_interpolator)};
   }

   public static int getSegmentIndex(LinearIndeterminateDrawable target) {
      return target.segmentIndex;
   }

   public static int setSegmentIndex(LinearIndeterminateDrawable target, int segmentIndex) {
      target.segmentIndex = segmentIndex;
      return segmentIndex;
   }

   public static ConfigLoader getSpec(LinearIndeterminateDrawable target) {
      return target.spec;
   }

   public static boolean setColorDirty(LinearIndeterminateDrawable target, boolean colorDirty) {
      target.colorDirty = colorDirty;
      return colorDirty;
   }

   public static boolean isEndRequested(LinearIndeterminateDrawable target) {
      return target.endRequested;
   }

   public static boolean setEndRequested(LinearIndeterminateDrawable target, boolean endRequested) {
      target.endRequested = endRequested;
      return endRequested;
   }

   public static ObjectAnimator getAnimator(LinearIndeterminateDrawable target) {
      return target.animator;
   }

   public static float getFraction(LinearIndeterminateDrawable target) {
      return target.readFraction();
   }

   private float readFraction() {
      return this.fraction;
   }

   private void ensureAnimator() {
      if (this.animator == null) {
         // The null interpolator makes the animator interpolate linearly, so the fraction grows
         // evenly with time. All easing comes from the four loaded interpolators.
         this.animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0.0F, 1.0F);
         this.animator.setDuration(1800L);
         this.animator.setInterpolator(null);
         // -1 is ValueAnimator.INFINITE. The animator loops until finishAnimation sets the count
         // to 0 or it is cancelled.
         this.animator.setRepeatCount(-1);
         this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
               super.onAnimationEnd(animator);
               // onAnimationEnd also runs after a cancel. Only an end requested through
               // finishAnimation restores infinite repeat and notifies the callback.
               if (isEndRequested(LinearIndeterminateDrawable.this)) {
                  // Restoring the repeat count before notifying means the next startAnimator loops
                  // again.
                  getAnimator(LinearIndeterminateDrawable.this).setRepeatCount(-1);
                  LinearIndeterminateDrawable.this.endCallback.onAnimationEnd(LinearIndeterminateDrawable.this.drawable);
                  setEndRequested(LinearIndeterminateDrawable.this, false);
               }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
               super.onAnimationRepeat(animator);
               // With three colours, for example, the index goes 0, 1, 2, 0 across successive
               // cycles.
               setSegmentIndex(LinearIndeterminateDrawable.this, (getSegmentIndex(LinearIndeterminateDrawable.this) + 1) % getSpec(LinearIndeterminateDrawable.this).colors.length);
               setColorDirty(LinearIndeterminateDrawable.this, true);
            }
         });
      }
   }

   private void updateColorsIfDirty() {
      if (this.colorDirty) {
         // Unlike resetColors, this fills every entry of colors, using the drawable's current
         // alpha.
         Arrays.fill(this.colors, ColorUtil.withAlpha(this.spec.colors[this.segmentIndex], this.drawable.getAlpha()));
         this.colorDirty = false;
      }
   }

   private void updateSegments(int playtime) {
      for (int i = 0;i < 4;i++) {
         float segmentFraction = this.computeSegmentFraction(playtime, LINE_OFFSETS[i], LINE_DELAYS[i]);
         float interpolation = this.interpolators[i].getInterpolation(segmentFraction);
         // Each result is clamped to [0, 1] because an interpolator's output may fall outside that
         // range.
         this.segmentValues[i] = Math.max(0.0F, Math.min(1.0F, interpolation));
      }
   }

   @Override
   public void cancelAnimator() {
      if (this.animator != null) {
         this.animator.cancel();
      }
   }

   @Override
   public void resetAnimation() {
      this.resetColors();
   }

   @Override
   public void setAnimationEndCallback(AnimationEndCallback callback) {
      this.endCallback = callback;
   }

   @Override
   public void finishAnimation() {
      // When visible, a repeat count of 0 lets the running cycle play to its end. When hidden, the
      // animator is cancelled at once, and because endRequested stays false the end callback is
      // not called.
      if (this.drawable.isVisible()) {
         this.endRequested = true;
         // Dereferences animator, so startAnimator must have run first; that is the only place the
         // animator is created.
         this.animator.setRepeatCount(0);
      } else {
         this.cancelAnimator();
      }
   }

   @Override
   public void startAnimator() {
      // The animator is created on the first start and reused afterwards.
      this.ensureAnimator();
      // Every start begins again from the first colour.
      this.resetColors();
      this.animator.start();
   }

   @Override
   public void clearEndCallback() {
      this.endCallback = null;
   }

   public void resetColors() {
      this.segmentIndex = 0;
      // Only the first two colour slots are set here, each with the first spec colour at the
      // drawable's alpha.
      int color = ColorUtil.withAlpha(this.spec.colors[0], this.drawable.getAlpha());
      this.colors[0] = color;
      this.colors[1] = color;
   }

   public void setFraction(float fraction) {
      this.fraction = fraction;
      // For example, fraction 0.5 gives a playtime of 900 ms within the 1800 ms cycle.
      this.updateSegments((int)(fraction * 1800.0F));
      this.updateColorsIfDirty();
      this.drawable.invalidateSelf();
   }

   static {
      // Lets the ObjectAnimator read and write the fraction through typed calls into getFraction
      // and setFraction.
      ANIMATION_FRACTION = new Property(Float.class, "animationFraction") {
         public Float readValue(LinearIndeterminateDrawable target) {
            return LinearIndeterminateDrawable.getFraction(target);
         }

         public void writeValue(LinearIndeterminateDrawable target, Float value) {
            target.setFraction(value);
         }

         @Override
         public Object get(Object object) {
            return this.readValue((LinearIndeterminateDrawable)object);
         }

         @Override
         public void set(Object object, Object value) {
            this.writeValue((LinearIndeterminateDrawable)object, (Float)value);
         }
      };
   }
}
