/*
 * A cap and a running count shared by the merge calls of one collect.
 */
package t3.utils.schema;

class ScanLimits {

    int limit;

    int count;
}
