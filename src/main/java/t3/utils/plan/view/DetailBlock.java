/*
 * Group node with no behaviour beyond DiagramGroup; ViewFactory supplies it.
 */
package t3.utils.plan.view;

import t3.utils.explain.diagram2.DiagramGroup;

public class DetailBlock extends DiagramGroup {
}
