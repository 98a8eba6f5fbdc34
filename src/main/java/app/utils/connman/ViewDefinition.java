package app.utils.connman;

import java.util.List;

import org.bson.Document;

/**
 * A view as the server lists it (listCollections with type "view").
 */
public class ViewDefinition extends ViewSpec {

	public ViewDefinition(final String name, final String viewOn, final List<Document> pipeline) {
		super(name, viewOn, pipeline);
	}
}
