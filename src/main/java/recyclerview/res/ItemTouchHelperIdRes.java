/*
 * Holds a single public, non-final static resource id.
 */
package recyclerview.res;

public abstract class ItemTouchHelperIdRes {
    public static int item_touch_helper_previous_elevation = 2131362130;
}
