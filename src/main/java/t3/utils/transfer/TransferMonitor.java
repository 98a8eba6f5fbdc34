package t3.utils.transfer;

/**
 * The options the main window hands to {@link ImportExportService} when it starts a job; the
 * service reports progress through its own task tree, so this adds nothing to
 * {@link TransferOptions}.
 */
public interface TransferMonitor extends TransferOptions {
}
