package t3.utils.plan.view;

import t3.utils.ascii.shape.AsciiArrow;
import t3.utils.ascii.shape.AsciiDuration;
import t3.utils.ascii.shape.AsciiLabel;
import t3.utils.ascii.shape.AsciiQueryBox;
import t3.utils.ascii.shape.AsciiText;
import t3.utils.ascii.shape.ContainerNode;
import t3.utils.ascii.shape.PlanDiagram;
import t3.utils.ascii.shape.StageBox;
import t3.utils.ascii.shape.TextLabel;
import t3.utils.explain.ExplainNode;
import t3.utils.explain.PlanItem;
import t3.utils.explain.QueryPlan;
import t3.utils.explain.diagram2.ArrowPoint;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.Step;

/**
 * Part of the text diagram. Each new* method makes an element through the diagram's
 * {@link ViewFactory}, sets it up and, when this part is an element itself, adds it as a child.
 */
public interface ViewNode {

	Step getStep();

	/** The element new elements belong to: this one, or none for a section. */
	private DiagramContext owner() {
		return this instanceof DiagramContext ? (DiagramContext) this : null;
	}

	private ViewFactory views() {
		return (ViewFactory) getStep().getViewModel();
	}

	private <T extends DiagramContext> T adopt(T element) {
		if (owner() != null) {
			owner().addChild(element);
		}
		return element;
	}

	default AsciiArrow newArrow(ArrowPoint... points) {
		AsciiArrow arrow = views().newBox(owner());
		arrow.setPath(points);
		return adopt(arrow);
	}

	default TextLabel newCountLabel(long count) {
		TextLabel label = views().newTextLabel(owner());
		label.setCount(count);
		return adopt(label);
	}

	default StageBox newStageBox(PlanItem item) {
		StageBox box = views().newStageBox(owner());
		box.setSink(item);
		return adopt(box);
	}

	/**
	 * The box of a collection or index, at least width wide, its name shortened to fit
	 * nameWidth.
	 */
	default ContainerNode newContainerNode(ExplainNode host, int width, int nameWidth) {
		ContainerNode node = views().newContainerNode(owner());
		node.setHost(host);
		node.labelAt(width, nameWidth);
		return adopt(node);
	}

	default AsciiText newText(String text) {
		AsciiText node = views().newArrowLabel(owner());
		node.setText(text);
		return adopt(node);
	}

	default PlanDiagram newPlanDiagram(QueryPlan plan) {
		PlanDiagram diagram = views().newPlanDiagram(owner());
		diagram.layoutPlan(plan);
		return adopt(diagram);
	}

	default AsciiLabel newIcon(String icon) {
		AsciiLabel label = views().newNestedFactory(owner());
		label.setLabel(icon);
		return adopt(label);
	}

	default AsciiDuration newDuration(long millis) {
		AsciiDuration duration = views().newResultSection(owner());
		duration.setMillis(millis);
		return adopt(duration);
	}

	default AsciiDuration newDurationLabel(long millis) {
		return newDuration(millis);
	}

	default AsciiQueryBox newQueryBox(String text) {
		AsciiQueryBox box = views().newHoverListener(owner());
		box.setText(text);
		return adopt(box);
	}
}
