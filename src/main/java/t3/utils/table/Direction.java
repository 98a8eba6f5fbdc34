package t3.utils.table;

/**
 * Horizontal paging direction used when laying out a table.
 */
enum Direction {
    LEFT,
    RIGHT,
    /**
     * NONE lays out again without moving focus, because relayout leaves its focus indices at -1.
     */
    NONE,
}
