/*
 * Describes an IM error for reporting: module, process, error code, an optional HTTP status code
 * and a description. The nested Builder collects these values and folds any extras map into the
 * description text. toString renders the result as a single log line, and it can also pass through
 * an Android Parcel. Writing to and reading from the Parcel must keep the same field order.
 */
package com.ximalaya.ting.android.im.core.model.errinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.Set;

public class IMErrUploadInfo implements Parcelable {

    public String module;
    public String process;
    public int code;
    public boolean hasHttpErrorCode;
    /**
     * Meaningful only when hasHttpErrorCode is true; toString prints it only in that case.
     */
    public int httpErrorCode;
    public String description;

    public static class Builder {
        public String module;
        public String process;
        public int code;
        public boolean hasHttpErrorCode;
        public int httpErrorCode;
        public String description;
        /**
         * Key/value pairs that build appends to the description text; they are not kept on the
         * built instance as a separate field.
         */
        public Map extras;

        public IMErrUploadInfo build() {
            IMErrUploadInfo instance = new IMErrUploadInfo();
            instance.module = this.module;
            instance.process = this.process;
            instance.code = this.code;
            instance.hasHttpErrorCode = this.hasHttpErrorCode;
            instance.httpErrorCode = this.httpErrorCode;
            // A null description becomes empty, so appending the extras text does not produce the
            // word null.
            instance.description = this.description != null?this.description:"";
            if(extras != null && !extras.isEmpty()){
                // Example: description "timeout" with extras {host=a} gives "timeout | host:a | ",
                // and each entry ends with the separator. Keys are read as String, so a map with
                // other key types throws ClassCastException, and entry order follows the map's own
                // iteration order.
                StringBuilder builder = new StringBuilder(" | ");
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    builder.append(key);
                    builder.append(":");
                    builder.append(extras.get(key));
                    builder.append(" | ");
                }
                instance.description += builder.toString();
            }
            return instance;
        }

        public Builder code(int code){
            this.code = code;
            return this;
        }

        public Builder description(String description){
            this.description = description;
            return this;
        }

        public Builder module(String module){
            this.module = module;
            return this;
        }

        public Builder process(String process){
            this.process = process;
            return this;
        }

        /**
         * Sets only the flag; httpErrorCode has no builder method and is set through the public
         * field.
         */
        public Builder httpError(boolean hasHttpError){
            this.hasHttpErrorCode = hasHttpError;
            return this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("IM Error Happen! ");
        sb.append("errModule");
        sb.append(":");
        sb.append(module);
        sb.append("|");
        sb.append("errProcess");
        sb.append(":");
        sb.append(process);
        sb.append("|");
        sb.append("errCode");
        sb.append(":");
        sb.append(code);
        sb.append("|");
        // The HTTP code segment appears only when the flag is set, so an unset code of zero is
        // never printed.
        if(hasHttpErrorCode){
            sb.append("HttpErrorCode");
            sb.append(":");
            sb.append(httpErrorCode);
            sb.append("|");
        }
        sb.append("errDescrible");
        sb.append(":");
        sb.append(description);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: module, process, code, description, the
        // flag as one byte, then httpErrorCode.
        dest.writeString(this.module);
        dest.writeString(this.process);
        dest.writeInt(this.code);
        dest.writeString(this.description);
        dest.writeByte(this.hasHttpErrorCode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.httpErrorCode);
    }

    public IMErrUploadInfo() {
    }

    public IMErrUploadInfo(Parcel in) {
        this.module = in.readString();
        this.process = in.readString();
        this.code = in.readInt();
        this.description = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 or 0 written in writeToParcel.
        this.hasHttpErrorCode = in.readByte() != 0;
        this.httpErrorCode = in.readInt();
    }

    public static final Creator<IMErrUploadInfo> CREATOR = new Creator<IMErrUploadInfo>() {
        @Override
        public IMErrUploadInfo createFromParcel(Parcel source) {
            return new IMErrUploadInfo(source);
        }

        @Override
        public IMErrUploadInfo[] newArray(int size) {
            return new IMErrUploadInfo[size];
        }
    };
}
