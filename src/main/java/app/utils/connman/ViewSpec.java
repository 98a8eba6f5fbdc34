package app.utils.connman;

import java.util.List;

import org.bson.Document;

/**
 * A view as the user defines it: its name, the collection or view it reads, and the pipeline.
 */
public class ViewSpec {

	public final String name;
	public final String viewOn;
	public final List<Document> pipeline;

	public ViewSpec(final String name, final String viewOn, final List<Document> pipeline) {
		this.name = name;
		this.viewOn = viewOn;
		this.pipeline = pipeline == null ? List.of() : List.copyOf(pipeline);
	}
}
