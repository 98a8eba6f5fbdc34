package t3.utils.online;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.SSLException;

import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;
import t3.utils.service.ServiceClient;
import app.utils.tls.StageNode;

/**
 * Posts text documents (error reports) to a web service.
 */
public final class ResourceType {

    private ResourceType() {
    }

    /**
     * @throws StageNode   when the secure connection could not be set up
     * @throws IOException when the server cannot be reached or does not accept the document
     */
    public static void post(String document, String url) throws IOException, StageNode {
        URI uri = URI.create(url);
        try {
            RestResponse response = RestClient.createDefault().postJson(uri, document).execute();
            ServiceClient.logCall("errors", "POST", uri, response.getStatusCode());
            if (response.getStatusCode() / 100 != 2) {
                throw new IOException("Error report not accepted: " + response.getStatusCode());
            }
        } catch (SSLException e) {
            throw new StageNode(e.getMessage());
        }
    }
}
