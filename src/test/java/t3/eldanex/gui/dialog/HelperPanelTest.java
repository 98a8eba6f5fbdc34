package t3.eldanex.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.FieldInfo;
import t3.eldanex.gui.chat.SourceInfo;

/**
 * The AI helper's prompt part: what it sends, and the field choice it keeps per collection.
 */
class HelperPanelTest {

    private static final ConnectionInfo ORDERS = new ConnectionInfo(UUID.randomUUID(), "localhost:27017", "shop", "orders");

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private static SourceInfo orders(boolean totalSelected) {
        FieldInfo total = new FieldInfo("total", "double");
        total.setSelected(totalSelected);
        return new SourceInfo(ORDERS, List.of(new FieldInfo("customer", "string"), total));
    }

    private static void press(Text text, int stateMask) {
        Event e = new Event();
        e.keyCode = SWT.CR;
        e.stateMask = stateMask;
        text.notifyListeners(SWT.KeyDown, e);
    }

    @Test
    void ctrlEnterSendsThePromptWithTheSelectedFieldsOnly() {
        AtomicReference<String> sent = new AtomicReference<>();
        HelperPanel panel = new HelperPanel(shell, sent::set);
        panel.setSources(List.of(orders(false)));
        Text prompt = (Text) panel.getChildren()[0];
        prompt.setText("orders above 100");

        press(prompt, SWT.NONE);
        assertNull(sent.get());

        press(prompt, SWT.MOD1);
        assertTrue(sent.get().startsWith("orders above 100"));
        assertTrue(sent.get().contains("Collection name: 'orders'"));
        assertTrue(sent.get().contains("customer(string)"));
        assertFalse(sent.get().contains("total"));
    }

    @Test
    void aCollectionKeepsTheFieldsConfirmedForIt() {
        HelperPanel panel = new HelperPanel(shell, s -> { });
        SourceInfo confirmed = orders(false);
        panel.sourcesByConnection.put(ORDERS, confirmed);

        panel.setSources(List.of(orders(true)));

        assertSame(confirmed, panel.activeSource.getSourceInfos().get(0));
    }

    @Test
    void theAllBoxSelectsAndClearsEveryFieldOfTheSource() {
        SourceInfo source = orders(false);
        Composite section = new Composite(shell, SWT.NONE);
        section.setLayout(new GridLayout());
        new SourceSectionPanel(section, source);
        Button all = (Button) section.getChildren()[0];
        assertTrue(all.getGrayed());

        all.setSelection(true);
        all.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("customer", "total"), source.getFieldNamesBySelection(true));

        all.setSelection(false);
        all.notifyListeners(SWT.Selection, new Event());
        assertTrue(source.getFieldNamesBySelection(true).isEmpty());
    }
}
