/*
 * Holds four fixed integer request codes as public static constants, readable directly or through
 * getters on a shared static instance.
 */
package app.codes;

public final class RequestCodes {

    public static final RequestCodes instance = new RequestCodes();
    public static final int firstCode = 100002, secondCode = 100003, thirdCode = 104000, fourthCode = 104001;

    public final int getFirstCode() {
        return firstCode;
    }

    public final int getSecondCode() {
        return secondCode;
    }

    public final int getThirdCode() {
        return thirdCode;
    }

    public final int getFourthCode() {
        return fourthCode;
    }
}
