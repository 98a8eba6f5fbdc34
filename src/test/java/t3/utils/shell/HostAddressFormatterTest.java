package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.ServerAddress;

import org.junit.jupiter.api.Test;

/**
 * The shell is started with host:port; IPv6 literals need brackets there.
 */
class HostAddressFormatterTest {

    @Test
    void bracketsOnlyIpv6Literals() {
        assertEquals("[::1]:27017", HostAddressFormatter.formatHost(new ServerAddress("::1", 27017)));
        assertEquals("127.0.0.1:27018", HostAddressFormatter.formatHost(new ServerAddress("127.0.0.1", 27018)));
        assertEquals("db.example.test:27017", HostAddressFormatter.formatHost(new ServerAddress("db.example.test")));
    }
}
