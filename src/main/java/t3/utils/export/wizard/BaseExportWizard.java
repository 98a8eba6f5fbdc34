/*
 * Common base for the export wizards. It holds the shared ExportWizardState, persists the wizard's
 * property scope on finish and builds a styled one-line summary of the selected sources.
 * Subclasses add the pages and define canFinish, which performFinish returns as its result.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.BinaryTypeNames;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ServerExportSource;
import t3.utils.gui.wizard.ShareApiConfig;
import t3.utils.properties.DefaultStoreHolder;

public abstract class BaseExportWizard extends ShareApiConfig {

    protected ExportWizardState exportState = new ExportWizardState();

    @Override
    public boolean performFinish() {
        // Saves the "ExportWizard" scope whatever the answer, so the last-used selections
        // persist.
        final boolean finish = canFinish();
        DefaultStoreHolder.getDefault().scoped("ExportWizard").persist();
        return finish;
    }

    public ExportFormat getExportFormat() {
        return exportState.exportFormat;
    }

    @Override
    public String getWindowTitle() {
        return "Export";
    }

    /**
     * With one source the summary uses that source's own styled label. Otherwise the sources are
     * counted by kind and each nonzero count is formatted and joined with ", ". Example: two
     * servers and one collection give server=2, database=0, collection=1, so two parts follow the
     * prefix. An empty list also takes the counting branch and leaves only the prefix. Sources of
     * any other class are not counted.
     */
    public StyledString getSelectionSummary() {
        final int size = exportState.sources.size();
        final StyledString string = new StyledString(BinaryTypeNames.pluralize("Selected source", size) + ": ");

        if (size == 1) {
            string.append(((t3.utils.export.source.ExportSource) exportState.sources.get(0)).getStyledLabel());
        } else {

            // Count the selected sources per kind
            final Map map = new HashMap<>();
            map.put("server", 0);
            map.put("database", 0);
            map.put("collection", 0);

            for (Object bi : exportState.sources) {
                if (bi instanceof ServerExportSource) {
                    map.replace("server",
                            (Integer.valueOf(((Integer) map.get("server")).intValue() + 1))
                    );
                } else if (bi instanceof DatabaseExportSource) {
                    map.replace("database",
                            (Integer.valueOf(((Integer) map.get("database")).intValue() + 1))
                    );
                } else if (bi instanceof CollectionSource) {
                    map.replace("collection",
                            (Integer.valueOf(((Integer) map.get("collection")).intValue() + 1))
                    );
                }
            }

            final ArrayList list = new ArrayList<>();
            // HashMap iteration order, not the put order above, decides the order of the parts.
            map.forEach((BiConsumer<String, Integer>) (s, integer) -> {
                if (integer > 0) {
                    list.add(BinaryTypeNames.formatCount(integer, (String) s));
                }
            });

            string.append(String.join(", ", list));
        }

        return string;
    }

    @Override
    public String getFinishLabel() {
        return "Configure";
    }

}
