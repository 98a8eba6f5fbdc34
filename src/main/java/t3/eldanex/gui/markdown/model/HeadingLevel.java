/*
 * Heading levels H1 to H3, each storing its marker length, which is the hashes plus one space.
 */
package t3.eldanex.gui.markdown.model;

public enum HeadingLevel {
    H1(2), H2(3), H3(4);

    private final int markerLength;

    HeadingLevel(int markerLength) {
        this.markerLength = markerLength;
    }

    public int markerLength() {
        return markerLength;
    }
}
