/*
 * Plain diagram group used as the root pane, from which AsciiCountPainter reads its maximum width
 * and height.
 */
package t3.utils.ascii.swt;

import t3.utils.explain.diagram2.DiagramGroup;

public class AsciiRootPane extends DiagramGroup {}
