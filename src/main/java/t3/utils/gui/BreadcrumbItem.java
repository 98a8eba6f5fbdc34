package t3.utils.gui;

/**
 * One step of a breadcrumb path: the text shown and what navigating to it opens.
 */
public interface BreadcrumbItem {

    String getText();

    /** Handed to the bar's navigation callback when the step is clicked. */
    Object getTarget();
}
