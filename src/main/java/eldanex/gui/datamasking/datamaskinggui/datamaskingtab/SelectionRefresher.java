package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefresher extends SelectionAdapter {

   SelectionRefresher( DataMaskingComposite p ) {
      this.p = p;
   }

   final DataMaskingComposite p;


   @Override
   public void widgetSelected( SelectionEvent e ) {
      // The last edit is undone before observers hear of the change, so they see the restored
      // view.
      p.masking.undo();
      p.model.notifyObservers();
   }

}
