/*
 * Holds the package name, channel, timeout and mode of a request and writes them to, or reads them
 * from, a ConfigReader. writeTo and the reader constructor use the same order: string, int, long,
 * int. CREATOR lets callers rebuild an instance from a reader.
 */
package com.vivo.push.restructure.request.config;

import com.vivo.push.restructure.PushEnvironment;
import com.vivo.push.restructure.request.config.io.ConfigReader;
import com.vivo.push.restructure.request.config.io.ConfigSerializable;

import org.json.JSONException;

public final class RequestConfig implements ConfigSerializable {
    public static final ConfigSerializable.ConfigFactory<RequestConfig> CREATOR = new ConfigSerializable.ConfigFactory<RequestConfig>()  {
        public final RequestConfig create(ConfigReader reader) {
            return new RequestConfig(reader);
        }
    };

    /**
     * 包名
     */
    private String packageName;

    private int channel;

    private long timeout;

    private int mode;


    public RequestConfig(int channel, int mode) {
        packageName = PushEnvironment.getInstance().getContext().getPackageName();
        this.channel = channel;
        // New configs always start with timeout 350; only the reader constructor can set another
        // value.
        timeout = 350;
        this.mode = mode;
    }

    @Override
    public final void writeTo(ConfigReader writer) {
        writer.writeString(packageName);
        writer.writeInt(channel);
        writer.writeLong(timeout);
        writer.writeInt(mode);
    }

    public RequestConfig(ConfigReader reader) {
        // If a read throws, fields read before it keep their values and the rest stay at defaults.
        // For example, failing at readLong leaves timeout and mode at 0.
        try {
            packageName = reader.readString();
            channel = reader.readInt();
            timeout = reader.readLong();
            mode = reader.readInt();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
