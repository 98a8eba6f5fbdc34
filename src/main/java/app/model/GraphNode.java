/*
 * Bean read from JSON by Jackson for a node with an id, a name and a list of SharedResource
 * connections; unknown properties are ignored, and fields absent from the input stay null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphNode {
	
	private String id;
	private String name;
	/**
	 * The project's connections, each with the user's access level.
	 */
	private List<SharedResource> connections;

	
	public GraphNode() {}

	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public List<SharedResource> getConnections() {
		return connections;
	}
	
	
	public void setId(String i) {
		this.id = i;
	}
	public void setName(String n) {
		this.name = n;
	}
	
	public void setConnections(List<SharedResource> c) {
		this.connections = c;
	}
}
