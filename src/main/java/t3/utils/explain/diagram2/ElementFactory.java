package t3.utils.explain.diagram2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ascii.base.AbstractArrow;
import t3.utils.ascii.base.AbstractBox;
import t3.utils.ascii.base.AbstractCount;
import t3.utils.ascii.base.AbstractDuration;
import t3.utils.ascii.base.AbstractHost;
import t3.utils.ascii.base.AbstractQuery;
import t3.utils.ascii.base.AbstractRoot;
import t3.utils.ascii.base.AbstractSink;
import t3.utils.ascii.base.AbstractText;
import t3.utils.ascii.swt.ExplainFactory;

/**
 * Creates the elements of a plan diagram for one way of drawing it: each abstract element kind
 * (stage, resource, arrow, count...) is made by the subclass in its own form, painted or text.
 * Everything created passes through {@link #register} so it knows its diagram.
 */
public abstract class ElementFactory {

	private final Step step;

	protected ElementFactory(Step step) {
		this.step = step;
	}

	/** The factory a diagram in a widget uses: the painted diagram. */
	public static ElementFactory create(Step step) {
		return new ExplainFactory(step);
	}

	public Step getStep() {
		return step;
	}

	/** Ties the object to this factory's diagram and returns it. */
	protected <T extends ScopedPropertyStore> T register(T object) {
		object.setStep(step);
		return object;
	}

	/** The box of one plan item. */
	public abstract AbstractSink stageBox(DiagramContext owner);

	/** The box of the query's result (or failure), where the diagram starts. */
	public abstract AbstractQuery hoverListener(DiagramContext owner);

	/** The layout of one plan (a stage, its items and its input plans). */
	public abstract AbstractRoot planView(DiagramContext owner);

	/** A plain text label. */
	public abstract AbstractText arrowLabel(DiagramContext owner);

	/** The collection or index a plan item reads. */
	public abstract AbstractHost containerNode(DiagramContext owner);

	/** An icon. */
	public abstract AbstractBox factoryView(DiagramContext owner);

	/** A duration label. */
	public abstract AbstractDuration resultSection(DiagramContext owner);

	/** A document count label. */
	public abstract AbstractCount textLabel(DiagramContext owner);

	/** An arrow. */
	public abstract AbstractArrow shape(DiagramContext owner);

	/** The group holding the top-level elements of a diagram. */
	public abstract DiagramGroup elementFactory();

	/** The pass that draws a diagram. */
	public abstract ResourceType textPaneFactory();

	/** The section that builds a diagram from its plan. */
	public abstract Section sectionFactory();

	/** The view showing the diagram, on the given parent. */
	public abstract AbstractView newView(Composite parent);
}
