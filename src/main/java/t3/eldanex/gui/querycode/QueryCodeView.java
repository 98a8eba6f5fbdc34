package t3.eldanex.gui.querycode;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.EditorContext;
import t3.utils.editor.EditorLanguage;

/**
 * Query code shown in a result tab: the same language bar and editor as the query code widget,
 * built step by step by its owner (language selector, then editor) once the owner has laid the
 * view out, so the editor's layout data may be given before the editor exists.
 */
public class QueryCodeView extends QueryCodeWidget {

  private GridData editorLayoutData;

  public QueryCodeView(final Composite parent, final int style, final StageNode stageNode) {
    super(stageNode, parent, style);
  }

  /** The language bar with the saved language selected. */
  public void initLanguageSelector() {
    createLanguageBar(this);
  }

  public void initEditor() {
    editorContext = new EditorContext(this, 0, EditorLanguage.JAVA_JSON, 5);
    if (editorLayoutData != null) {
      editorContext.setLayoutData(editorLayoutData);
    }
  }

  /** Kept until the editor exists, then applied to it. */
  @Override
  public void setEditorLayoutData(final GridData gridData) {
    editorLayoutData = gridData;
    if (editorContext != null) {
      editorContext.setLayoutData(gridData);
    }
  }

  /** Writes the current query again in the selected language. */
  public void refreshCode() {
    applyComboLanguage(false);
  }

  /** Drops the selection left in the code from the previous query. */
  public void resetSelection() {
    if (editorContext != null) {
      editorContext.getViewer().getTextWidget().setSelection(0);
    }
  }
}
