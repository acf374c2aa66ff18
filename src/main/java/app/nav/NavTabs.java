/*
 * Holds a shared list of three navigation entries as a Compose snapshot-state list, filled once in
 * the static initializer, plus a constant version number. Both are static, so every reader gets
 * the same list instance, and composables that read it recompose when entries are added, removed
 * or replaced.
 */
package app.nav;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.galnevex.dalravex.AppResources;

public abstract class NavTabs {
    /**
     * Mutable and observable: a change made by one caller is seen by every other reader, because
     * the getter returns the list itself rather than a copy.
     */
    public static final SnapshotStateList<ChatSessionState> tabs;
    public static final int version;
    static {
        // Each entry pairs a display label with three icon resources from AppResources and a
        // lowercase key ("message", "discover", "mine"). The remaining constant arguments are the
        // same for all three, and array order becomes list order.
        tabs = SnapshotStateKt.mutableStateListOf(
                new ChatSessionState[]{
                        new ChatSessionState(
                                "消息",
                                AppResources.ic_nav_message_selected,
                                AppResources.ic_nav_message_normal,
                                AppResources.ic_nav_message,
                                0,
                                "message",
                                16,
                                null),
                        new ChatSessionState(
                                "发现",
                                AppResources.ic_nav_discover_selected,
                                AppResources.ic_nav_discover_normal,
                                AppResources.ic_nav_discover,
                                0,
                                "discover",
                                16,
                                null),
                        new ChatSessionState(
                                "我的",
                                AppResources.ic_nav_mine_selected,
                                AppResources.ic_nav_mine_normal,
                                AppResources.ic_nav_mine,
                                0,
                                "mine",
                                16,
                                null)
                }
        );
        // Set to 1 here and never changed afterwards.
        version = 1;
    }

    public static final SnapshotStateList<ChatSessionState> getTabs() {
        return tabs;
    }

    public static final int getVersion() {
        return version;
    }
}
