/*
 * Four named conflict actions; the constants carry no data.
 */
package t3.utils.upload;

public enum ConflictAction {
    CREATE_COPY,
    OVERWRITE,
    SKIP,
    BREAK
}
