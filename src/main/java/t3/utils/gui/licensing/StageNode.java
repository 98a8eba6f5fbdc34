package t3.utils.gui.licensing;

import t3.utils.gui.controls.licensing.model.DocumentValue;

/**
 * The view a breadcrumb belongs to; clicking a level of the path selects that item there.
 */
interface StageNode {

    void select(DocumentValue item);
}
