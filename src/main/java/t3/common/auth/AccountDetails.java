package t3.common.auth;

/**
 * Who is signed in: the account's name and email address.
 */
public final class AccountDetails {
    private final String userName;
    private final String email;

    public AccountDetails(String userName, String email) {
        this.userName = userName;
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }
}
