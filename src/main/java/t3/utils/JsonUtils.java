package t3.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import t3.eldanex.gui.messages.push.model.ApiResponse;

/**
 * JSON reading of server answers; fields the client does not know are ignored, so a server that
 * adds fields does not break older clients.
 */
public final class JsonUtils
{
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JsonUtils()
	{
	}

	public static ApiResponse readApiResponse(String json) throws JsonProcessingException
	{
		return MAPPER.readValue(json, ApiResponse.class);
	}
}
