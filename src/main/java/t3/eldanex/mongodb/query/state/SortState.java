/*
 * Holds an ordered list of sort members and converts it to and from a plain map. Each member
 * becomes one nested map under "sortStateMembers", so list order survives a round trip.
 */
package t3.eldanex.mongodb.query.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortState {
	/**
	 * getMembers returns this list itself, so edits made through it change the state directly.
	 */
	final List<SortStateMember> members = new ArrayList<>();
	
	public List<SortStateMember> getMembers() {
		return members;
	}

	public void addMember(SortStateMember sortStateMember) {
		members.add(sortStateMember);
	}
	
	/**
	 * Uses List.add at a position, so index must lie between 0 and the current size, or
	 * IndexOutOfBoundsException is thrown.
	 */
	public void insertMember(int index, SortStateMember sortStateMember) {
		members.add(index,sortStateMember);
	}

	public void removeMember(SortStateMember member) {
		members.remove(member);
	}
	
	public void clearMembers() {
		members.clear();
	}
	
	public boolean hasIncludedMember() {
		return members.stream().anyMatch(SortStateMember::isIncluded);
	}
	
	/**
	 * An empty list counts as all included, while hasIncludedMember is false for it.
	 */
	public boolean allMembersIncluded() {
		return members.stream().allMatch(SortStateMember::isIncluded);
	}

	public Map<String,Object> toMap() {
		Map<String,Object> state = new HashMap<>();
		
		List<Map<String,Object>> membersMapList = new ArrayList<>();
		for(SortStateMember member : members) {
			membersMapList.add(member.toMap());
		}
		state.put("sortStateMembers", membersMapList);

		return state;
	}
	
	public static SortState fromMap(Map<String,Object> state) {
		SortState sortState = new SortState();
		// The key must be present: a null list makes the for loop throw NullPointerException.
		List<Map<String,Object>> membersMapList = (List<Map<String,Object>>)state.get("sortStateMembers");
		for(Map<String,Object> memberMap : membersMapList) {
			SortStateMember sortStateMember = SortStateMember.fromMap(memberMap);
			sortState.addMember(sortStateMember);
		}
		return sortState;
	}
}
