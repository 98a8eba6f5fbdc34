package t3.eldanex.mongodb.query.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The query builder saves its sort and projection panels as plain maps and restores them.
 */
class QueryStateMapTest {

    @Test
    void sortAndProjectionSurviveSaveAndRestore() {
        SortState sort = new SortState();
        SortStateMember age = new SortStateMember();
        age.setFieldName("age");
        age.setSortOrder(SortOrder.DESCENDING);
        SortStateMember name = new SortStateMember();
        name.setFieldName("name");
        name.setIncluded(false);
        sort.addMember(age);
        sort.addMember(name);

        SortState restoredSort = SortState.fromMap(sort.toMap());
        assertEquals(2, restoredSort.getMembers().size());
        assertEquals("age", restoredSort.getMembers().get(0).getFieldName());
        assertEquals(SortOrder.DESCENDING, restoredSort.getMembers().get(0).getSortOrder());
        assertFalse(restoredSort.getMembers().get(1).isIncluded());
        assertTrue(restoredSort.hasIncludedMember());
        assertFalse(restoredSort.allMembersIncluded());

        ProjectionState projection = new ProjectionState();
        ProjectionStateMember tags = new ProjectionStateMember();
        tags.setFieldName("tags");
        tags.setProjectionOperator(ProjectionOperator.SLICE);
        tags.setElemToSkip(2);
        tags.setElemToReturn(5);
        projection.addMember(tags);

        ProjectionStateMember restored = ProjectionState.fromMap(projection.toMap()).getMembers().get(0);
        assertEquals("tags", restored.getFieldName());
        assertEquals(ProjectionOperator.SLICE, restored.getProjectionOperator());
        assertEquals(2, restored.getElemToSkip());
        assertEquals(5, restored.getElemToReturn());
        assertFalse(restored.isSkipZero());
    }

    @Test
    void unknownStoredNamesKeepTheDefaults() {
        // Names are stored by constant name; display strings or unknown text do not match.
        Map<String, Object> sortMember = new HashMap<>(Map.of("fieldName", "a", "isIncluded", true, "sortOrder", "Descending"));
        assertEquals(SortOrder.ASCENDING, SortStateMember.fromMap(sortMember).getSortOrder());

        Map<String, Object> projMember = new HashMap<>(new ProjectionStateMember().toMap());
        projMember.put("projectionOperator", "slice");
        assertEquals(ProjectionOperator.INCLUDE, ProjectionStateMember.fromMap(projMember).getProjectionOperator());

        assertTrue(SortState.fromMap(Map.of("sortStateMembers", List.of())).allMembersIncluded());
        assertFalse(new ProjectionState().hasIncludedMember());
    }
}
