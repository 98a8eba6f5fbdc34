package t3.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * The size a task list asks its layout for; 0 leaves that size to the layout.
 */
public final class SizeHint {

    private final int width;
    private final int height;
    private final int minimumHeight;

    private SizeHint(int width, int height, int minimumHeight) {
        this.width = width;
        this.height = height;
        this.minimumHeight = minimumHeight;
    }

    public static SizeHint of(int width, int height, int minimumHeight) {
        return new SizeHint(width, height, minimumHeight);
    }

    /** Puts the hints into the layout data. */
    public void applyTo(GridData data) {
        data.widthHint = width > 0 ? width : SWT.DEFAULT;
        data.heightHint = height > 0 ? height : SWT.DEFAULT;
        if (minimumHeight > 0) {
            data.minimumHeight = minimumHeight;
        }
    }
}
