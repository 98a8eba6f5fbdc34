/*
 * Holds one explain diagram: an ElementFactory builds the node group, the section model and the
 * text pane viewport, and the view shows them. setPlan replaces the group and section and redraws;
 * redraw builds a fresh viewport each time before rendering the nodes. The no-argument constructor
 * uses PlainExplainRenderer so renderToText can draw a single node.
 */
package t3.utils.explain.diagram2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.CopyFormat;

public class Step {

	private final ElementFactory viewModel;
	private AbstractView renderer;
	private CopyFormat currentPlan = null;
	private DiagramGroup renderedNodes = null;
	private ResourceType layoutViewport = null;
	private Section canvasModel = null;
	
	public Step(Composite parent) {
		viewModel = ElementFactory.create(this);
		renderer = viewModel.newView(parent);
		// The view is disposed together with the parent composite.
		parent.addDisposeListener(e -> renderer.dispose());
	}
	
	public Step() {
		viewModel = new PlainExplainRenderer(this);
		renderer = viewModel.newView(null);
	}
	
	public ElementFactory getViewModel() {
		return viewModel;
	}
	
	public CopyFormat getCurrentPlan() {
		return currentPlan;
	}
	
	public AbstractView getRenderer() {
		return renderer;
	}
	
	public DiagramGroup getRenderedNodes() {
		return renderedNodes;
	}
	
	public ResourceType getLayoutViewport() {
		return layoutViewport;
	}
	
	public Section getCanvasModel() {
		return canvasModel;
	}
	
	public void setPlan(CopyFormat node) {
		currentPlan = node;
		renderedNodes = viewModel.elementFactory();
		canvasModel = viewModel.sectionFactory();
		canvasModel.attach(renderedNodes);
		redraw();
	}
	
	private String renderNode(DiagramContext node){
		// Replaces the group with one holding only this node. The cast holds because only
		// renderToText calls this, on a Step built with PlainExplainRenderer, whose views are
		// TextView.
		renderedNodes = viewModel.elementFactory();
		renderedNodes.addNode(node);
		redraw();
		return ((TextView)renderer).getText();
	}	
	
	public void redraw() {
		layoutViewport = viewModel.textPaneFactory();
		renderedNodes.renderTree(layoutViewport);
	}
	
	// renders a single node to text without a widget
	public static String renderToText(DiagramContext node) {
		return new Step().renderNode(node);
	}
	

}
