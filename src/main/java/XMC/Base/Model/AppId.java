/*
 * Wire enum of application ids; getValue returns the number written for an enum value.
 */
package XMC.Base.Model;

import com.squareup.wire.WireEnum;

/**
 * Business the connection logs in for; sent as UserLoginReq.app_id. The value matches the business
 * id the server routes signals with (BizType.BIZ_ID_XIN_YU).
 */
public enum AppId implements WireEnum {
    XIN_YU(4);

    public final int value;

    AppId(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
