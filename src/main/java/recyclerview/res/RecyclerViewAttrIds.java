/*
 * Public, non-final static attribute ids; most of them reappear as entries 3 to 11 of
 * RecyclerViewStyleable.RecyclerView, so a change here must be mirrored there.
 */
package recyclerview.res;

public abstract class RecyclerViewAttrIds {
    public static int fastScrollEnabled = 2130968962;
    public static int fastScrollHorizontalThumbDrawable = 2130968963;
    public static int fastScrollHorizontalTrackDrawable = 2130968964;
    public static int fastScrollVerticalThumbDrawable = 2130968965;
    public static int fastScrollVerticalTrackDrawable = 2130968966;
    public static int layoutManager = 2130969101;
    public static int recyclerViewStyle = 2130969407;
    public static int reverseLayout = 2130969418;
    public static int spanCount = 2130969481;
    public static int stackFromEnd = 2130969497;
}
