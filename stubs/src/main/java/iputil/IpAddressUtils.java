// Stand-in for the maker's absent network library's IP helper: a real check of an IPv6 literal
// (a zone suffix such as "%wlan0" is allowed).
package iputil;

import java.net.Inet6Address;
import java.net.InetAddress;

public class IpAddressUtils {
    public static boolean isIPv6Address(String address) {
        if (address == null || address.indexOf(':') < 0) return false;
        int zone = address.indexOf('%');
        try {
            return InetAddress.getByName(zone < 0 ? address : address.substring(0, zone)) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }
}
