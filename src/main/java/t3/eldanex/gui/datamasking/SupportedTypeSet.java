/*
 * A raw HashSet filled by its constructor with five class objects. MaskingTypeChecker keeps one
 * static instance and tests membership against the exact class of a source model.
 */
package t3.eldanex.gui.datamasking;

import java.util.HashSet;

import t3.utils.export.source.AggregationQueryExportSource;
import t3.utils.export.source.ByteLengthWeigher;
import t3.utils.export.source.ConnectionPanel;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.CursorExportSource;

/**
 * Source model classes for which data masking is supported.
 */
class SupportedTypeSet extends HashSet {

  SupportedTypeSet() {
    add(AggregationQueryExportSource.class);
    add(CollectionSource.class);
    add(CursorExportSource.class);
    add(ConnectionPanel.class);
    add(ByteLengthWeigher.class);
  }
}
