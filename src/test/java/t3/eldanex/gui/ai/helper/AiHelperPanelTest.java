package t3.eldanex.gui.ai.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.AppPaths;

/**
 * The AI helper shows an answer rendered from its markdown: the heading in a larger bold font, the
 * list with bullets, the code block as code whose Insert puts the query into the editor.
 */
class AiHelperPanelTest {

    private static void collect(Composite parent, List<Control> out) {
        for (Control child : parent.getChildren()) {
            out.add(child);
            if (child instanceof Composite) {
                collect((Composite) child, out);
            }
        }
    }

    @Test
    void rendersAnAnswerWithAHeadingAListAndACodeBlock() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("ai-panel-test").toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            List<String> inserted = new ArrayList<>();
            AiHelperPanel panel = AiHelperPanel.create(shell, inserted::add, () -> { }, null);
            panel.setContext(null, "shop", "orders");
            panel.showAnswer("### Query on `orders`\n- **Service:** OpenAI\n- every *document*\n\n```js\ndb.orders.find({})\n```", null);

            List<Control> controls = new ArrayList<>();
            collect(panel, controls);
            List<StyledText> texts = controls.stream().filter(StyledText.class::isInstance).map(StyledText.class::cast).toList();
            assertEquals(2, texts.size());
            StyledText answer = texts.get(0);
            assertEquals("Query on orders\n  \u2022 Service: OpenAI\n  \u2022 every document", answer.getText());
            StyleRange heading = answer.getStyleRangeAtOffset(0);
            assertTrue(heading.font.getFontData()[0].getHeight() > answer.getFont().getFontData()[0].getHeight());
            assertNotNull(answer.getStyleRangeAtOffset("Query on ".length()).background, "inline code in the heading");
            assertTrue(Arrays.stream(answer.getStyleRanges()).anyMatch(r -> (r.fontStyle & SWT.BOLD) != 0 && r.start > 16));
            assertEquals("db.orders.find({})", texts.get(1).getText());

            Button insert = controls.stream().filter(c -> c instanceof Button && "Insert".equals(((Button) c).getText()))
                    .map(Button.class::cast).findFirst().orElseThrow();
            insert.notifyListeners(SWT.Selection, null);
            assertEquals(List.of("db.getCollection(\"orders\").find({})"), inserted);
        } finally {
            shell.dispose();
        }
    }
}
