package t3.utils.gui;

/**
 * Tells the listener of a password field after every key the user releases in it.
 */
class ChangeKeyAdapter extends KeyReleaseAdapter {

    ChangeKeyAdapter(PasswordField owner, Runnable onChange) {
        super(owner, onChange);
    }
}
