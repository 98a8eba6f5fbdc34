package t3.utils.explain.diagram2;

/**
 * Base of everything a diagram's element factory creates: it knows the step (the diagram) it
 * belongs to, set by {@link ElementFactory#register} as the object is created.
 */
public abstract class ScopedPropertyStore {

	private Step step;

	public Step getStep() {
		return step;
	}

	void setStep(Step step) {
		this.step = step;
	}

	/** The diagram this object belongs to; the same as {@link #getStep()}. */
	public Step getDiagram() {
		return step;
	}

	/** The factory of the diagram, for creating further elements. */
	public ElementFactory getFactory() {
		return step.getViewModel();
	}
}
