package t3.k.sharing;

/**
 * A request the team-sharing service refused; the message is the one the service sent in its
 * error body (see ApiError), or the body itself when it is not such an error.
 */
public class TeamSharingException extends Exception {

    public TeamSharingException(String message) {
        super(message);
    }

    public static TeamSharingException fromResponseBody(String body) {
        try {
            ApiError error = ApiError.fromJson(body);
            if (error != null && error.getMessage() != null) {
                return new TeamSharingException(error.getMessage());
            }
        } catch (RuntimeException e) {
            // not an error document: the raw body is the best message there is
        }
        return new TeamSharingException(body);
    }
}
