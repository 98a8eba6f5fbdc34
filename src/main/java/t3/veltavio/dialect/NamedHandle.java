/*
 * Pairs a connection handle with a name. The handle is visible only within the package, and the
 * name has a getter.
 */
package t3.veltavio.dialect;

public class NamedHandle {
    final ComparisonSorter handle; 
    private final String name; 

    NamedHandle(ComparisonSorter data, String name) {
        this.handle = data;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
