package t3.k.sharing;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * This error handler parses the response body payloads available on a team sharing rest request.
 */
public class ApiError extends Exception {

    /**
     * Fields are filled only by Gson from a response body, never by a constructor.
     */
    private static final Gson gson = t3.utils.json.JsonSupport.getGson();

    /**
     * A string representation of the type of error.
     */
    @SerializedName("type")
    @Expose(serialize = false)
    private String type;

    /**
     * A human readable message describing the error.
     */
    @SerializedName("message")
    @Expose(serialize = false)
    private String message;

    /**
     * The class name of the error.
     */
    @SerializedName("errorClass")
    @Expose(serialize = false)
    private String errorClass;

    /**
     * Key value pairs attached to the error.
     */
    @SerializedName("errorProperties")
    @Expose(serialize = false)
    Map errorProperties;

    /**
     * Whether the failed request may be retried.
     */
    @SerializedName("retryable")
    @Expose(serialize = false)
    private boolean retryable;


    /**
     * Returns the parsed "message" field, so it is null when the JSON had none.
     */
    @Override
    public String getMessage() {
        return message;
    }


    /**
     * Parses a Team Sharing's JSON error definition into our ApiError {@link Exception} class.
     *
     * @param response Team sharing Response of type {@link String} in JSON format.
     * @return Instance of ApiError constructed from JSON String.
     */
    public static ApiError fromJson(String response) {
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return an ApiError.
        return gson.fromJson(response, ApiError.class);
    }
}
