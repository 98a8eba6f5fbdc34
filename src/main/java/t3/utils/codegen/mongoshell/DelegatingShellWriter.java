package t3.utils.codegen.mongoshell;

import java.util.ArrayList;

import t3.utils.uuid.writer.context.ExportContext;

/**
 * Forwards every indent and line operation to the wrapped context so both share one indent level
 * and line list.
 */
class DelegatingShellWriter extends ExportContext {

    private final ExportContext delegate;

    public DelegatingShellWriter(ExportContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getOpenToken() {
        return delegate.getOpenToken();
    }

    @Override
    public String getCloseToken() {
        return delegate.getCloseToken();
    }

    @Override
    public void indentIn() {
        delegate.indentIn();
    }

    @Override
    public void indentOut() {
        delegate.indentOut();
    }

    @Override
    public void flushLine() {
        delegate.flushLine();
    }

    @Override
    public int getIndentLevel() {
        return delegate.getIndentLevel();
    }

    @Override
    public void setIndentLevel(int indentLevel) {
        delegate.setIndentLevel(indentLevel);
    }

    @Override
    public int getLineCount() {
        return delegate.getLineCount();
    }

    @Override
    public void setLineCount(int lineCount) {
        delegate.setLineCount(lineCount);
    }

    @Override
    public ArrayList getLines() {
        return delegate.getLines();
    }

    /**
     * Text is appended as given here rather than passed to the delegate, so nothing is changed on
     * the way into the line.
     */
    @Override
    public void appendText(StringBuilder ln, String text) {
        ln.append(text);
    }
}
