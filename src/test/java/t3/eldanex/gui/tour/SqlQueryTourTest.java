package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

/**
 * The SQL query tab's feature tour as the tab sets it up: the welcome card, then one step per part
 * of the tab with the card placed at the part it explains, then the final card; closing it shuts
 * the card, and a closed tour shows nothing again.
 */
class SqlQueryTourTest {

    private static void flush() {
        for (int i = 0; i < 5; i++) {
            while (Display.getDefault().readAndDispatch()) {
                // run the queued steps
            }
        }
    }

    private static List<String> texts(Control control) {
        List<String> texts = new ArrayList<>();
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    @Test
    void tourWalksThroughTheTabAndCloses() {
        Shell shell = new Shell(Display.getDefault());
        shell.setBounds(50, 50, 1000, 700);
        shell.setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
        new ToolItem(toolBar, SWT.PUSH).setText("Run");
        Composite editor = new Composite(shell, SWT.BORDER);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite results = new Composite(shell, SWT.BORDER);
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        shell.open();
        flush();
        try {
            SqlQueryTour.create(shell);
            SqlQueryTour tour = SqlQueryTour.getInstance();
            tour.showWelcomeStep();
            tour.addStep(0, tour::showWelcomeStep, null);
            tour.addStep(1, () -> tour.showEditorStep(editor), editor);
            tour.addStep(2, () -> tour.showToolbarStep(toolBar), toolBar);
            tour.addStep(3, () -> tour.showResultsStep(results), results);
            tour.addStep(4, tour::showFinalStep, null);
            flush();

            Shell card = tour.tour.getShell();
            assertTrue(card.isVisible());
            assertTrue(texts(card).contains("Welcome to the SQL Query tool"), texts(card).toString());

            tour.tour.nextStep();
            flush();
            assertEquals(1, tour.currentStep());
            assertTrue(texts(card).contains("Write your SQL statements"), texts(card).toString());
            // the card sits below the editor it explains
            Point editorTop = editor.toDisplay(0, 0);
            Rectangle cardBounds = card.getBounds();
            assertTrue(cardBounds.y >= editorTop.y + editor.getSize().y - 2 || cardBounds.y < editorTop.y,
                    cardBounds + " over the editor at " + editorTop);

            tour.tour.nextStep();
            tour.tour.nextStep();
            tour.tour.nextStep();
            flush();
            assertEquals(4, tour.currentStep());
            assertTrue(texts(card).contains("All set!"), texts(card).toString());

            tour.close();
            flush();
            assertTrue(card.isDisposed());
            tour.showWelcomeStep();
            flush();
            assertTrue(card.isDisposed());
        } finally {
            shell.dispose();
        }
    }
}
