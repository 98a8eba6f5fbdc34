package t3.utils.explain.stages.items;


import t3.utils.explain.PlanItem;
import t3.utils.explain.stages.MapStage;

/**
 * A geospatial search (GEO_NEAR_2D, GEO_NEAR_2DSPHERE) returning documents nearest first.
 */
public class MapNode extends PlanItem {

    public MapNode(MapStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Geo near";
    }

}
