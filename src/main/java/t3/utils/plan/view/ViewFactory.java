/*
 * Supplies the concrete text-diagram shapes and views to code that only knows the abstract types.
 * Each new* method builds one object and passes it through register, and each ElementFactory hook
 * override forwards to one of them. Every cast assumes register returns the object it was given.
 * Go by return types, not names: newBox builds an AsciiArrow, newResultSection an AsciiDuration,
 * newNestedFactory an AsciiLabel and newHoverListener an AsciiQueryBox.
 */
package t3.utils.plan.view;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram2.AbstractView;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DiagramGroup;
import t3.utils.explain.diagram2.ElementFactory;
import t3.utils.explain.diagram2.Section;
import t3.utils.explain.diagram2.Step;
import t3.utils.explain.diagram2.ResourceType;
import t3.utils.ascii.shape.AsciiArrow;
import t3.utils.ascii.shape.AsciiDuration;
import t3.utils.ascii.shape.AsciiLabel;
import t3.utils.ascii.shape.AsciiQueryBox;
import t3.utils.ascii.shape.AsciiText;
import t3.utils.ascii.shape.ContainerNode;
import t3.utils.ascii.shape.PlanDiagram;
import t3.utils.ascii.shape.StageBox;
import t3.utils.ascii.shape.TextLabel;

public class ViewFactory extends ElementFactory {
	public ViewFactory(Step source) {
		super(source);
	}
	
	public HoverTextView newHoverTextView(Composite parent) {
		return (HoverTextView)register(new HoverTextView(parent));
	}
	
	public TextPane newTextPane() {
		return (TextPane)register(new TextPane());
	}
	
	public DetailBlock newDetailBlock() {
		return (DetailBlock)register(new DetailBlock());
	}
	
	public ResultNode newResultNode() {
		return (ResultNode)register(new ResultNode());
	}
	
	/**
	 * Backs shape().
	 */
	public AsciiArrow newBox(DiagramContext owner) {
		return (AsciiArrow)register(new AsciiArrow(owner));
	}
	
	public TextLabel newTextLabel(DiagramContext owner) {
		return (TextLabel)register(new TextLabel(owner));
	}
	
	/**
	 * Backs resultSection().
	 */
	public AsciiDuration newResultSection(DiagramContext owner) {
		return (AsciiDuration)register(new AsciiDuration(owner));
	}
	
	/**
	 * Backs factoryView().
	 */
	public AsciiLabel newNestedFactory(DiagramContext owner) {
		return (AsciiLabel)register(new AsciiLabel(owner));
	}
	
	public ContainerNode newContainerNode(DiagramContext owner) {
		return (ContainerNode)register(new ContainerNode(owner));
	}
	
	public AsciiText newArrowLabel(DiagramContext owner) {
		return (AsciiText)register(new AsciiText(owner));
	}
	
	public PlanDiagram newPlanDiagram(DiagramContext owner) {
		return (PlanDiagram)register(new PlanDiagram(owner));
	}
	
	/**
	 * Backs hoverListener().
	 */
	public AsciiQueryBox newHoverListener(DiagramContext owner) {
		return (AsciiQueryBox)register(new AsciiQueryBox(owner));
	}
	
	public StageBox newStageBox(DiagramContext owner) {
		return (StageBox)register(new StageBox(owner));
	}

	/**
	 * Stage boxes requested through the base type are StageBox instances, so their icon rules and
	 * duration placement apply.
	 */
	@Override
	public t3.utils.ascii.base.AbstractSink stageBox(DiagramContext owner) {
		return newStageBox(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractQuery hoverListener(DiagramContext owner) {
		return newHoverListener(owner);
	}
	
	@Override
	public t3.utils.ascii.base.AbstractRoot planView(DiagramContext owner) {
		return newPlanDiagram(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractText arrowLabel(DiagramContext owner) {
		return newArrowLabel(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractHost containerNode(DiagramContext owner) {
		return newContainerNode(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractBox factoryView(DiagramContext owner) {
		return newNestedFactory(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractDuration resultSection(DiagramContext owner) {
		return newResultSection(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractCount textLabel(DiagramContext owner) {
		return newTextLabel(owner);
	}

	@Override
	public t3.utils.ascii.base.AbstractArrow shape(DiagramContext owner) {
		return newBox(owner);
	}

	/**
	 * The group, text pane and section hooks each return a new registered instance on every call.
	 */
	@Override
	public DiagramGroup elementFactory() {
		return newDetailBlock();
	}
	
	@Override
	public ResourceType textPaneFactory() {
		return newTextPane();
	}
	
	@Override
	public Section sectionFactory() {
		return newResultNode();
	}
	
	/**
	 * A null parent yields a view without an editor pane.
	 */
	@Override
	public AbstractView newView(Composite parent) {
		return newHoverTextView(parent);
	}
	
}
