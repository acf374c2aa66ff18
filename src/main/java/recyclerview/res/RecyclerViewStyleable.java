/*
 * Pairs an attribute id array with index constants into it, so each RecyclerView_* constant
 * selects one entry of RecyclerView; entries 3 to 11 match ids in RecyclerViewAttrIds.
 */
package recyclerview.res;

public abstract class RecyclerViewStyleable {
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968962, 2130968963, 2130968964, 2130968965,
            2130968966, 2130969101, 2130969418, 2130969481, 2130969497};
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    /**
     * Left unassigned, so it defaults to 0 and indexes the first array entry.
     */
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
}
