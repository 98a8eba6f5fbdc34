package t3.common.license.verification;

/**
 * Receives the text of a selection event, such as the address of a clicked link.
 */
public interface TextTarget {

    void handleText(String text);
}
