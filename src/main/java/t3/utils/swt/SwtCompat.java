package t3.utils.swt;

/**
 * Style constants that older code names by their numbers, such as 1024 for a table's downward
 * sort direction (SWT.DOWN). SWT keeps these values, so a number stands for the same style.
 */
public final class SwtCompat {

    private SwtCompat() {
    }

    public static int style(int value) {
        return value;
    }
}
