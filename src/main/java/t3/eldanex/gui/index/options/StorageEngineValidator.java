package t3.eldanex.gui.index.options;

import java.util.Optional;

import app.utils.document.DocumentField2;
import app.utils.document.FieldList;

public class StorageEngineValidator {

  public static final String STORAGE_ENGINE_KEY = "storageEngine";

  private StorageEngineValidator() {
    // private constructor to hide the default public one since this is a utility class
  }

  /**
   * Return present(error message) if the passed "options" FieldList is INVALID.
   *
   * @return If options is valid, return Optional.empty();
   */
  public static Optional validate(FieldList indexOptions) {
    if (indexOptions == null || indexOptions.isEmpty()) {
      return Optional.empty();
    }

    DocumentField2 storageEngine = indexOptions.getField(STORAGE_ENGINE_KEY);
    if(storageEngine == null) {
      return Optional.empty();
    }

    if(!(storageEngine instanceof FieldList)) {
      return Optional.of(storageEngineError());
    }

    return Optional.empty();
  }

  public static String storageEngineError() {
    return String.format("The value of \"%s\" must be 'Document'.",
        STORAGE_ENGINE_KEY);
  }
}
