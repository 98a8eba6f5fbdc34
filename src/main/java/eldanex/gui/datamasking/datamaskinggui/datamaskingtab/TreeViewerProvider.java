/*
 * Gives callers the masking tree composite they operate on.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface TreeViewerProvider {

    MaskingTreeComposite getViewer();

}
