/*
 * Concrete ElementFactory for the SWT diagram: each new method builds one element, view or helper,
 * passes it through register and returns it with its concrete type. The overridden role methods of
 * ElementFactory map each abstract kind onto one of these, so code that works with the abstract
 * types gets the same objects that DiagramNode's create methods obtain through factory(). The step
 * given to the constructor goes to ElementFactory.
 */
package t3.utils.ascii.swt;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram.ArrowNode;
import t3.utils.explain.diagram.IconRowLayout;
import t3.utils.explain.diagram.ImageIconNode;
import t3.utils.explain.diagram.InfoNode;
import t3.utils.explain.diagram.LabelNode;
import t3.utils.explain.diagram.PlanLayout;
import t3.utils.explain.diagram.StageNodeLayout;
import t3.utils.explain.diagram.TextLabel;
import t3.utils.explain.diagram.TextNode;
import t3.utils.ascii.base.AbstractArrow;
import t3.utils.ascii.base.AbstractBox;
import t3.utils.ascii.base.AbstractQuery;
import t3.utils.ascii.base.AbstractCount;
import t3.utils.ascii.base.AbstractDuration;
import t3.utils.ascii.base.AbstractHost;
import t3.utils.ascii.base.AbstractRoot;
import t3.utils.ascii.base.AbstractSink;
import t3.utils.ascii.base.AbstractText;
import t3.utils.explain.diagram2.AbstractView;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DiagramGroup;
import t3.utils.explain.diagram2.ElementFactory;
import t3.utils.explain.diagram2.ResourceType;
import t3.utils.explain.diagram2.Section;
import t3.utils.explain.diagram2.Step;

public class ExplainFactory extends ElementFactory {

	public ExplainFactory(Step step) {
		super(step);
	}

	public ExplainCanvas newCanvas(Composite parent) {
		// The view itself comes from here through newView; hoverListener builds the InfoNode
		// result box.
		return (ExplainCanvas) register(new ExplainCanvas(parent));
	}

	/**
	 * The new methods without a context argument create the painter, root pane, result panel and
	 * canvas, which take no diagram context.
	 */
	public AsciiCountPainter newTheme() {
		return (AsciiCountPainter) register(new AsciiCountPainter());
	}

	public AsciiRootPane newLayoutFactory() {
		return (AsciiRootPane) register(new AsciiRootPane());
	}

	public AsciiResultPanel newEventFactory() {
		return (AsciiResultPanel) register(new AsciiResultPanel());
	}

	/**
	 * Each context-bound element is created for the given context, and register's return value is
	 * cast back, so callers such as DiagramNode keep the concrete type.
	 */
	public ArrowNode newArrowNode(DiagramContext context) {
		return (ArrowNode) register(new ArrowNode(context));
	}

	public TextLabel newTextLabel(DiagramContext context) {
		return (TextLabel) register(new TextLabel(context));
	}

	public TextNode newTextNode(DiagramContext context) {
		return (TextNode) register(new TextNode(context));
	}

	public ImageIconNode newImageIconNode(DiagramContext context) {
		return (ImageIconNode) register(new ImageIconNode(context));
	}

	public IconRowLayout newIconRowLayout(DiagramContext context) {
		return (IconRowLayout) register(new IconRowLayout(context));
	}

	public LabelNode newLabelNode(DiagramContext context) {
		return (LabelNode) register(new LabelNode(context));
	}

	public PlanLayout newPlanLayout(DiagramContext context) {
		return (PlanLayout) register(new PlanLayout(context));
	}

	public InfoNode newInfoNode(DiagramContext context) {
		return (InfoNode) register(new InfoNode(context));
	}

	public StageNodeLayout newStageNodeLayout(DiagramContext context) {
		return (StageNodeLayout) register(new StageNodeLayout(context));
	}

	/**
	 * Each role method delegates to a new method, so elements built through the base class are
	 * registered the same way; for example, stageBox gives a StageNodeLayout and shape gives an
	 * ArrowNode.
	 */
	@Override
	public AbstractSink stageBox(DiagramContext context) {
		return newStageNodeLayout(context);
	}

	@Override
	public AbstractQuery hoverListener(DiagramContext context) {
		return newInfoNode(context);
	}

	@Override
	public AbstractRoot planView(DiagramContext context) {
		return newPlanLayout(context);
	}

	@Override
	public AbstractText arrowLabel(DiagramContext context) {
		return newLabelNode(context);
	}

	@Override
	public AbstractHost containerNode(DiagramContext context) {
		return newIconRowLayout(context);
	}

	@Override
	public AbstractBox factoryView(DiagramContext context) {
		return newImageIconNode(context);
	}

	@Override
	public AbstractDuration resultSection(DiagramContext context) {
		return newTextNode(context);
	}

	@Override
	public AbstractCount textLabel(DiagramContext context) {
		return newTextLabel(context);
	}

	@Override
	public AbstractArrow shape(DiagramContext context) {
		return newArrowNode(context);
	}


	/**
	 * These three return the helpers that take no context: elementFactory gives the root pane,
	 * textPaneFactory the count painter and sectionFactory the result panel.
	 */
	@Override
	public DiagramGroup elementFactory() {
		return newLayoutFactory();
	}

	@Override
	public ResourceType textPaneFactory() {
		return newTheme();
	}

	@Override
	public Section sectionFactory() {
		return newEventFactory();
	}

	/**
	 * newView routes through newCanvas, so the view is registered like every other element.
	 */
	@Override
	public AbstractView newView(Composite parent) {
		return newCanvas(parent);
	}

}
