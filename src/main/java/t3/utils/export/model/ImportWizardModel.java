package t3.utils.export.model;

/**
 * The import wizard's answer, read by the main window once the dialog is closed: null until an
 * import kind was chosen and confirmed.
 */
public class ImportWizardModel {

    private ImportResult result;

    public ImportResult getResult() {
        return result;
    }

    public void setResult(ImportResult result) {
        this.result = result;
    }
}
