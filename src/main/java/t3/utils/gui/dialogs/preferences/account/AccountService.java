package t3.utils.gui.dialogs.preferences.account;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.AuthManager;
import t3.common.auth.LoginFlow;

/**
 * Signs the user in to the account from the account preferences.
 */
public final class AccountService {

    private static final AccountService INSTANCE = new AccountService();

    private AccountService() {
    }

    public static AccountService getInstance() {
        return INSTANCE;
    }

    /** Starts the sign-in in the browser; completes when the account service answered. */
    public CompletableFuture<Void> loginAsync(LoginFlow flow) throws Exception {
        return AuthManager.INSTANCE.loginAsync(flow);
    }
}
