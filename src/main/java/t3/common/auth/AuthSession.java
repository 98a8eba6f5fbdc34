package t3.common.auth;

/**
 * A completed sign-in: the account and the tokens that prove it.
 */
public final class AuthSession {
    private final AccountDetails accountDetails;
    private final TokenPair tokens;

    public AuthSession(AccountDetails accountDetails, TokenPair tokens) {
        this.accountDetails = accountDetails;
        this.tokens = tokens;
    }

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public TokenPair getTokens() {
        return tokens;
    }
}
