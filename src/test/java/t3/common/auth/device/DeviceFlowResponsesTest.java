package t3.common.auth.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import t3.common.auth.device.model.DeviceCodeResponse;
import t3.common.auth.device.model.ErrorResponse;

/**
 * OIDC device login: the device code answer and the token poll errors of the identity provider,
 * read with Jackson as the device flow does.
 */
class DeviceFlowResponsesTest {

    private final ObjectMapper json = new ObjectMapper();

    @Test
    void deviceCodeAnswerBecomesPollingInfo() throws Exception {
        DeviceCodeResponse response = json.readValue("{\"device_code\":\"dc\",\"user_code\":\"ABCD-EFGH\","
                + "\"verification_url\":\"https://idp.test/device\",\"expires_in\":900,\"interval\":5,\"extra\":1}",
                DeviceCodeResponse.class);
        DeviceCodeInfo info = DeviceCodeInfo.fromResponse(response);

        assertEquals("dc", info.getDeviceCode());
        assertEquals("ABCD-EFGH", info.getUserCode());
        assertEquals("https://idp.test/device", info.getVerificationUri());
        assertEquals(900, info.getExpiresIn());
        assertEquals(Duration.ofSeconds(5), info.getInterval());
    }

    @Test
    void pollErrorsAreSortedIntoKnownAndCustom() throws Exception {
        AuthError pending = AuthError.fromResponse(json.readValue(
                "{\"error\":\"authorization_pending\",\"error_description\":\"wait\"}", ErrorResponse.class));
        assertTrue(pending.getError().isKnown());
        assertEquals(PollStatus.AUTHORIZATION_PENDING, pending.getError().getStatus());
        assertEquals("wait", pending.getErrorDescription());

        AuthError expired = AuthError.fromResponse(json.readValue("{\"error\":\"expired_token\"}", ErrorResponse.class));
        assertFalse(expired.getError().isKnown());
        assertEquals("CUSTOM_ERROR[expired_token]", expired.getError().toString());
        assertEquals("Value was not provided by the IDP", expired.getErrorDescription());

        // Status values match exactly.
        assertNull(PollStatus.fromValue("SLOW_DOWN"));
    }

    @Test
    void claimsSupportNeedsTheDiscoveredList() {
        ProviderConfig config = new ProviderConfig("https://idp.test");
        config.setClaimsSupported(new String[] {"sub", "nonce"});
        assertTrue(config.supportsClaim("nonce"));
        assertFalse(config.supportsClaim("email"));

        assertThrows(NullPointerException.class, () -> new ProviderConfig().supportsClaim("nonce"));
    }
}
