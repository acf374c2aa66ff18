/*
 * Public, non-final static dimension resource ids, grouped by the fastscroll and item_touch_helper
 * prefixes.
 */
package recyclerview.res;

public abstract class RecyclerViewDimenIds {
    public static int fastscroll_default_thickness = 2131165363;
    public static int fastscroll_margin = 2131165364;
    public static int fastscroll_minimum_range = 2131165365;
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165378;
    public static int item_touch_helper_swipe_escape_max_velocity = 2131165379;
    public static int item_touch_helper_swipe_escape_velocity = 2131165380;
}
