/*
 * A function of three untyped arguments returning an untyped result.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

interface TriFunction {

    public Object apply(Object a, Object b, Object c);

}
