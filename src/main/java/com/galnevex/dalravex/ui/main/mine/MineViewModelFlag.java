/*
 * Reports enabled: ('2' 50 plus octal 8) times '&' 38 gives 2204, which is above 25, so true.
 */
package com.galnevex.dalravex.ui.main.mine;

public abstract class MineViewModelFlag {
    public static boolean isEnabled() {
        return (!(!(('2' + 0010) * '&' > 25)));
    }

}
