/*
 * Bean describing one shared resource as read from JSON by Jackson, with unknown properties
 * ignored. Reference fields stay null when the input omits them, while size, a primitive long,
 * defaults to 0.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharedResource {

	private String id;
	private String name;
	private String displayName;
	private String summary;
	/**
	 * The level held on this resource; it is null when the input gives none.
	 */
	private AccessLevel access;
	private long size;

	
	public SharedResource() {}  

	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public String getSummary() {
		return summary;
	}
	
	
	public long getSize() {
		return size;
	}
	
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	
	public AccessLevel getAccess(){
		return access;
	}
	
	
	public void setAccess(AccessLevel access) {
		this.access = access;
	}
	
	
	public void setSize(long size) {
		this.size = size;
	}

}
