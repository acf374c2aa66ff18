/*
 * Wire enum of join result codes; getValue returns the number carried on the wire.
 */
package XMC.Base.Model;

import com.squareup.wire.WireEnum;

/**
 * Result codes of UserLoginRsp.code; any value other than SUCCESS is a failed join.
 */
public enum UserJoinErrorCode implements WireEnum {
    SUCCESS(0);

    public final int value;

    UserJoinErrorCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
