/*
 * Holds an immutable snapshot of a cue list together with a long duration; EMPTY has no cues and a
 * zero duration.
 */
package app.subtitle;

import A0.Q_2;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class CueGroup {
   public static final CueGroup EMPTY;
   public static final String FIELD_CUES;
   public static final String FIELD_DURATION_US;
   public final ImmutableList cues;
   public final long durationUs;

   static {
      CueGroup empty = new CueGroup(ImmutableList.of(), 0L);
      EMPTY = empty;
      FIELD_CUES = Q_2.y0(0);
      FIELD_DURATION_US = Q_2.y0(1);
   }

   public CueGroup(List cues, long durationUs) {
      // ImmutableList.copyOf takes a snapshot, so later edits to the caller's list are not seen
      // here; null elements throw.
      this.cues = ImmutableList.copyOf(cues);
      this.durationUs = durationUs;
   }
}
