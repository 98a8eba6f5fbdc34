/*
 * Subtype of the raw java.util.function.Function that adds no methods of its own.
 */
package t3.utils.swt.tabs;

public interface TabFunction extends java.util.function.Function {}
