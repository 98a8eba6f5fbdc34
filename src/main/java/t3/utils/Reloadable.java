package t3.utils;

/**
 * Marks a tab whose content the window shows again from its source when that changes.
 */
public interface Reloadable
{
}
