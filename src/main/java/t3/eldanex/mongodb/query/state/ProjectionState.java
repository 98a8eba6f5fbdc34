/*
 * Holds an ordered list of projection members and converts it to and from a plain map. Each member
 * becomes one nested map under "projectionStateMembers", so list order survives a round trip.
 */
package t3.eldanex.mongodb.query.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectionState {
	/**
	 * getMembers returns this list itself, so changes made through it change the state.
	 */
	final List<ProjectionStateMember> members = new ArrayList<>();
	
	public List<ProjectionStateMember> getMembers() {
		return members;
	}

	public void addMember(ProjectionStateMember projectionStateMember) {
		members.add(projectionStateMember);
	}
	
	public void insertMember(int index, ProjectionStateMember projectionStateMember) {
		members.add(index,projectionStateMember);
	}
	
	/**
	 * Removes the first equal element. ProjectionStateMember does not override equals, so only
	 * that same instance matches.
	 */
	public void removeMember(ProjectionStateMember member) {
		members.remove(member);
	}

	public void clearMembers() {
		members.clear();
	}
	
	public boolean hasIncludedMember() {
		return members.stream().anyMatch(ProjectionStateMember::isIncluded);
	}
	
	/**
	 * True for an empty list, because allMatch on an empty stream is true, whereas
	 * hasIncludedMember is false then.
	 */
	public boolean allMembersIncluded() {
		return members.stream().allMatch(ProjectionStateMember::isIncluded);
	}

	public Map<String,Object> toMap() {
		Map<String,Object> state = new HashMap<>();
		
		List<Map<String,Object>> membersMapList = new ArrayList<>();
		for(ProjectionStateMember member : members) {
			membersMapList.add(member.toMap());
		}
		state.put("projectionStateMembers", membersMapList);

		return state;
	}
	
	public static ProjectionState fromMap(Map<String,Object> state) {
		ProjectionState projectionState = new ProjectionState();
		// The key must be present: a null list makes the for loop throw NullPointerException.
		List<Map<String,Object>> membersMapList = (List<Map<String,Object>>)state.get("projectionStateMembers");
		for(Map<String,Object> memberMap : membersMapList) {
			ProjectionStateMember projectionStateMember = ProjectionStateMember.fromMap(memberMap);
			projectionState.addMember(projectionStateMember);
		}
		return projectionState;
	}
}
