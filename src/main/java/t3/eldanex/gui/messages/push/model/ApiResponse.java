package t3.eldanex.gui.messages.push.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The push service's answer: the current notifications, or an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse {
    private List<Notification> notifications;
    private ApiError error;

    public List<Notification> getNotifications() {
        return notifications == null ? List.of() : notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public ApiError getError() {
        return error;
    }

    public void setError(ApiError error) {
        this.error = error;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApiError {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
