package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.stages.items.CancelNode;
import t3.utils.explain.stages.items.WarningNode;

/**
 * An explain document that holds no plan tree, shown as a single item: a failed explain (the
 * server's "ok" is 0 or it sent an "errmsg") as cancelled, anything else as "no plan".
 */
public class DocumentStage extends ExplainStage {

    public DocumentStage(ExplainEntry entry, Document document) {
        super(entry, document);
    }

    /** True when the server refused or failed the explain. */
    public boolean isFailed() {
        Object ok = getDocument().get("ok");
        return getDocument().containsKey("errmsg") || (ok instanceof Number && ((Number) ok).doubleValue() == 0);
    }

    /** The server's error message, or null. */
    public String getErrorMessage() {
        return getDocument().getString("errmsg");
    }

    @Override
    public List<PlanItem> buildNodes() {
        return List.of(isFailed() ? new CancelNode(this) : new WarningNode(this));
    }

}
