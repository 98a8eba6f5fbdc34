package t3.utils.gui;

import org.eclipse.swt.SWT;

/**
 * The fonts of the application, each as a change of the system font: a height difference in
 * points and an SWT style.
 */
public enum FontKey {
    BOTTOM_TOOLBAR_LABEL_FONT(-1, SWT.NORMAL),
    DIALOG_ERROR_MESSAGE_FONT(0, SWT.BOLD),
    DIALOG_TITLE_DESCRIPTION_FONT(0, SWT.NORMAL),
    DIALOG_TITLE_MAIN_FONT(2, SWT.BOLD),
    DISMISSIBLE_DIALOG_MAIN_FONT(0, SWT.NORMAL),
    EXPLAIN_RENDERING_FONT(-1, SWT.NORMAL),
    HIGHLIGHT_TITLE(2, SWT.BOLD),
    IN_APP_REGISTRATION_DIALOG_TITLE_FONT(6, SWT.BOLD),
    RADIO_BUTTON_DESCRIPTION_FONT(-1, SWT.NORMAL),
    RADIO_BUTTON_LINK_FONT(-1, SWT.NORMAL),
    RADIO_BUTTON_MAIN_FONT(0, SWT.BOLD),
    SIDEBAR_TAB_FONT(-1, SWT.NORMAL),
    SPECIAL_INFO_MESSAGE_FONT(0, SWT.ITALIC);

    final int heightDelta;
    final int style;

    FontKey(int heightDelta, int style) {
        this.heightDelta = heightDelta;
        this.style = style;
    }
}
