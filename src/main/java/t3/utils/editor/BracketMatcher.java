package t3.utils.editor;

import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.Theme;

/**
 * Marks the bracket that matches the one next to the caret.
 */
final class BracketMatcher {

    private static final char[] PAIRS = { '{', '}', '[', ']', '(', ')' };

    private BracketMatcher() {
    }

    static void install(SourceViewer viewer) {
        MatchingCharacterPainter painter = new MatchingCharacterPainter(viewer, new DefaultCharacterPairMatcher(PAIRS));
        painter.setColor(Theme.getColor("editor-bracket", ColorRegistry.getColor(new RGB(160, 160, 160))));
        viewer.addPainter(painter);
    }
}
