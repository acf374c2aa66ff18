/*
 * Static holders, volatile so a domain set on one thread is seen by all others.
 */
package xuid;

/**
 * xuid 服务端域名, set from InitOptions by XuidManager.init.
 */
public abstract class ServerConfig {
    public static volatile String serverDomain = "";
    public static volatile String trackingDomain = "";
}
