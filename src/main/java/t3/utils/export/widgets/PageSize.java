/*
 * Fixed page sizes 10, 25 and 50, each paired with a position index from 0 to 2 and a string form.
 */
package t3.utils.export.widgets;

enum PageSize {
    SIZE_10(10, 0),
    SIZE_25(25, 1),
    SIZE_50(50, 2),
    ;

    private final int size;
    private final int index;

    /**
     * The default is SIZE_10, so getDefaultSizeAsInt returns 10 and getSizeAsString gives "10".
     */
    private static final PageSize DEFAULT_SIZE = SIZE_10;

    PageSize(int size, int index) {
        this.size = size;
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public String getSizeAsString() {
        return String.valueOf(size);
    }

    public static int getDefaultSizeAsInt() {
        return DEFAULT_SIZE.getSize();
    }

    public static PageSize getDefaultSize() {
        return DEFAULT_SIZE;
    }
}
