/*
 * Roles that ChatMessageBuilder tags messages with and maps to provider types.
 */
package t3.eldanex.gui.chat;

public enum ChatRole {
    SYSTEM, USER
}
