/*
 * Turns a driver ServerAddress into host:port text for a connection string, putting IPv6 literals
 * in brackets so their colons are not read as the port separator.
 */
package t3.utils.shell;

import com.mongodb.ServerAddress;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import org.pmw.tinylog.Logger;

public class HostAddressFormatter {
    public static String formatHost(ServerAddress serverAddress) {
        Logger.warn("Incoming params: serverAddress [" + serverAddress + "]");

        // Default return.
        String output = serverAddress.getHost();

        // Wrap IPv6 addresses in brackets.
        try {
            if (new HostName(output).isAddress(IPAddress.IPVersion.IPV6)) {
                output = "[" + output + "]";
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // The port is added even when the IPv6 check threw, e.g. host ::1 on port 27018 gives
        // [::1]:27018.
        output +=":"+serverAddress.getPort();

        return output;
    }
}
