package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import t3.utils.ModelObserver;

/**
 * The masking configuration of one collection: a tree of fields rooted at the field that stands
 * for the whole document. Each node reports its changes here; they are passed on to the
 * observers (the unit, the views) unless events are switched off during a bulk change.
 */
public class MaskingTab implements ModelObserver {

    final MaskingField rootField;

    private final List<ModelObserver> observers = new ArrayList<>();

    private boolean eventsEnabled = true;

    /** Which fields the mapping tree shows; not saved with the configuration. */
    private MappingViewFilter viewFilter = MappingViewFilter.ALL_FIELDS;

    public MaskingTab(MaskingField rootField) {
        this.rootField = Objects.requireNonNull(rootField);
        attach(rootField);
    }

    /** A configuration read back from {@link #toMap()}. */
    public static MaskingTab fromMap(Map map) {
        return new MaskingTab(MaskingField.fromMap(map));
    }

    public Map toMap() {
        return rootField.toMap();
    }

    public MaskingField getRootField() {
        return rootField;
    }

    /** A configuration equal to this one that shares no node with it, for undo and cancel. */
    public MaskingTab copy() {
        MaskingTab copy = fromMap(toMap());
        copy.viewFilter = viewFilter;
        return copy;
    }

    public MappingViewFilter getViewFilter() {
        return viewFilter;
    }

    public void setViewFilter(MappingViewFilter viewFilter) {
        this.viewFilter = viewFilter;
        modelChanged(this);
    }

    /**
     * Links every node of the tree to this tab, so counts and root checks that ask the tab work on
     * a tree read back from a map as well.
     */
    private void attach(MaskingField root) {
        forEachField(List.of(root), field -> {
            field.setBaseTreeComposite(this);
            field.removeObserver(this);
            field.addObserver(this);
        });
    }

    public void addObserver(ModelObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ModelObserver observer) {
        observers.remove(observer);
    }

    /** Switched off while a command changes many nodes; switching on again tells the observers once. */
    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
        if (eventsEnabled) {
            modelChanged(rootField);
        }
    }

    @Override
    public void modelChanged(Object model) {
        if (!eventsEnabled) {
            return;
        }
        for (ModelObserver observer : new ArrayList<>(observers)) {
            observer.modelChanged(model);
        }
    }

    /**
     * The masked fields of the tree, parents before children; a field below a parent that masks
     * its children or indices as a whole is left out, as its parent's mask covers it.
     */
    public List<MaskingField> getRules() {
        List<MaskingField> rules = new ArrayList<>();
        forEachField(List.of(rootField), field -> {
            if (field.isMasked() && !coveredByParent(field)) {
                rules.add(field);
            }
        });
        return rules;
    }

    private boolean coveredByParent(MaskingField field) {
        MaskingField parent = field.getParentField();
        if (parent == null) {
            return false;
        }
        return field.isIndex() ? parent.isIgnoringIndices() : parent.isIgnoringChildren();
    }

    public int getRuleCount() {
        return getRules().size();
    }

    /** Same as {@link #getRuleCount()}. */
    public int getMaskCount() {
        return getRuleCount();
    }

    /** Same as {@link #getRules()}. */
    public List<MaskingField> getMaskings() {
        return getRules();
    }

    /** Same as {@link #getRules()}. */
    public List<MaskingField> getFilters() {
        return getRules();
    }

    /**
     * In-place masking writes each masked document back over the one with the same _id, so the
     * top-level _id field keeps its value: its mappings are set to not masked.
     */
    public void applyInPlaceMode() {
        for (MaskingField field : rootField.getChildFields()) {
            if ("_id".equals(field.getMongoField().getName()) && field.isMasked()) {
                LinkedHashSet<MappingAction> unmasked = new LinkedHashSet<>();
                field.getMappingActions().forEach(action ->
                        unmasked.add(MappingAction.create(action.getMongoType(), MaskingMethod.NOT_MASKED, action.isDetected())));
                field.setTypeMappings(unmasked);
            }
        }
    }

    /** Visits the given fields and all fields below them, through virtual nodes, parents first. */
    public static void forEachField(List<MaskingField> fields, Consumer<MaskingField> action) {
        LinkedList<StageNode> queue = new LinkedList<>(fields);
        while (!queue.isEmpty()) {
            StageNode node = queue.pop();
            if (node instanceof MaskingField) {
                action.accept((MaskingField) node);
            }
            queue.addAll(node.getChildren());
        }
    }
}
