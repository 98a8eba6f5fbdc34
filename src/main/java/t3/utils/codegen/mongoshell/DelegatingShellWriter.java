package t3.utils.codegen.mongoshell;

import t3.utils.export.format.context.ExportContext;

/**
 * Forwards every indent and line operation to the wrapped context so both share one indent level
 * and line break.
 */
class DelegatingShellWriter extends ExportContext {

    private final ExportContext delegate;

    public DelegatingShellWriter(ExportContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getNewline() {
        return delegate.getNewline();
    }

    @Override
    public String getIndent() {
        return delegate.getIndent();
    }

    @Override
    public void pushIndent() {
        delegate.pushIndent();
    }

    @Override
    public void popIndent() {
        delegate.popIndent();
    }

    @Override
    public void pushColumn() {
        delegate.pushColumn();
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
