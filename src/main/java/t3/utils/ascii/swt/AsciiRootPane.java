package t3.utils.ascii.swt;

import t3.utils.plan.view.DiagramGroup;

public class AsciiRootPane extends DiagramGroup {}
