/*
 * Tab descriptor identified by the type string StaticArrayView, tied to its owning column menu.
 */
package app.utils.docsview;

class StaticArrayViewType extends t3.utils.layout.BaseTabDescriptor {
   public String getType() {
      return "StaticArrayView";
   }

   StaticArrayViewType(final ColumnMenu owner) {
      this.owner = owner;
   }

   final ColumnMenu owner;
}
