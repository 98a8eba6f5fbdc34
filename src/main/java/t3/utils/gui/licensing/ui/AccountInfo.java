package t3.utils.gui.licensing.ui;

import java.util.List;

/**
 * The signed-in account as the licence manager shows it, with the licences it can use.
 */
public final class AccountInfo {
    private final String firstName;
    private final String lastName;
    private final String email;
    private final boolean hasAccount;
    private final List licenses;

    public AccountInfo(String firstName, String lastName, String email, boolean hasAccount, List licenses) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.hasAccount = hasAccount;
        this.licenses = licenses;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasAccount() {
        return hasAccount;
    }

    public List getLicenses() {
        return licenses;
    }
}
