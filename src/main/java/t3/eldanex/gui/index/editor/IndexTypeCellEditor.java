/*
 * Edits the index type of a DocumentField2 row through a read-only combo box. The fixed list of
 * types is filtered by the server version into availableTypes, and a combo index always refers to
 * a position in that filtered array. getValue maps the row's stored value to such an index, and
 * setValue maps the chosen index back to a type's description and hands it to the onChange
 * callback, leaving the actual update of the field to the caller.
 */
package t3.eldanex.gui.index.editor;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import t3.utils.connman.version.ServerVersion;
import t3.eldanex.gui.index.options.IndexType;
import app.utils.document.DocumentField2;

public class IndexTypeCellEditor extends EditingSupport {
  /**
   * The order here is the order of the combo entries before filtering.
   */
  private static final IndexType[] indexTypes = new IndexType[] {
      IndexType.ASCENDING, IndexType.DESCENDING, IndexType.HASHED, IndexType.TEXT, IndexType.SPHERE_2D,
      IndexType.D2, IndexType.GEOHAYSTACK };

  /**
   * Rebuilt by refreshAvailableTypes; the combo labels and the indices that setValue receives both
   * come from this array, so the two stay aligned.
   */
  private IndexType[] availableTypes = new IndexType[]{};

  private final TableViewer viewer;

  /**
   * Called with the edited DocumentField2 and the chosen type's description.
   */
  private final BiConsumer onChange;

  private final ServerVersion serverVersion;

  public IndexTypeCellEditor(TableViewer viewer, BiConsumer onChange, ServerVersion serverVersion) {
    super(viewer);
    this.viewer = viewer;
    this.serverVersion = serverVersion;
    this.onChange = onChange;

    refreshAvailableTypes();
  }

  /**
   * A type is kept only if isAvailableInCurrentVersion accepts it, so GEOHAYSTACK is dropped
   * unless the server version is lower than 4.9.0, and a null server version leaves the array
   * empty. Call this again if availableTypes must follow a changed state.
   */
  public void refreshAvailableTypes() {
    // using Java 8 stream
    availableTypes = Arrays.stream(indexTypes)
        .filter(it -> it.isAvailableInCurrentVersion(serverVersion))
        .toArray(IndexType[]::new);
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    // A fresh combo is built on each edit from the current availableTypes, so a refresh takes
    // effect on the next edit.
    return new ComboBoxCellEditor(viewer.getTable(),
        // using Java 8 stream
        Arrays.stream(availableTypes)
            .map(IndexType::getDescription)
            .toArray(String[]::new),
        SWT.DROP_DOWN | SWT.READ_ONLY); // read-only drop-down so the user cannot type arbitrary values
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;
  }

  @Override
  protected Object getValue(Object element) {
    if (element instanceof DocumentField2) {
      return indexOf( ((DocumentField2) element).getValue() );
    }
    return 0;
  }

  /**
   * Compares with equals, so the stored value must have the same type as the IndexType value:
   * Integer 1 matches ASCENDING, but Long 1 or "1" does not. An unmatched value falls back to
   * index 0, which shows the first available type.
   */
  private int indexOf(Object targetType) {
    for (int index = 0; index < availableTypes.length; index++) {
      if (availableTypes[index].getValue().equals(targetType)) {
        return index;
      }
    }
    return 0;
  }

  @Override
  protected void setValue(Object element, Object userInputValue) {
    if (element instanceof DocumentField2) {
      DocumentField2 indexField = (DocumentField2) element;

      if (userInputValue instanceof Integer) {
        Integer index = (Integer) userInputValue;

        // The description, such as "1 (asc)", is passed on, not the raw value 1.
        onChange.accept(indexField, availableTypes[index].getDescription());

        viewer.update(element, null);
      }
    }

  }
}
