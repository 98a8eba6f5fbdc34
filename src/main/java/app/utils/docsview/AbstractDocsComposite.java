/*
 * Base SWT panel that stacks a toolbar row above a content area in one grid layout and lets
 * subclasses fill both through hook methods. The constructor builds the toolbar row first. It then
 * adds a content composite that takes all remaining space, and calls initContent only when create
 * is true. Background changes are pushed down to the toolbar row, the toolbar and the content, so
 * the panel shows one colour.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public class AbstractDocsComposite extends Composite {

   /**
    * createToolBarArea, and initContent when create is true, run inside this constructor, so a
    * subclass override sees that subclass's own fields still unset.
    */
   protected AbstractDocsComposite(final Composite parent, final boolean create) {
      super(parent, SWT.NONE);
      setLayout(LayoutBuilder.defaultLayout().build());
      createToolBarArea(this);
      WidgetUtils.styleComposite(this);
      content = new Composite(this, SWT.NONE);
      content.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true).build());
      if (create)
         initContent();
   }

   /**
    * A child is skipped when WidgetUtils.isDisposed reports it disposed, so a late colour change
    * doesn't touch a dead widget.
    */
   @Override
   public void setBackground(final Color color) {
      super.setBackground(color);
      if (!WidgetUtils.isDisposed(toolBarComposite))
         toolBarComposite.setBackground(color);
      if (!WidgetUtils.isDisposed(toolBar))
         toolBar.setBackground(color);
      if (!WidgetUtils.isDisposed(content))
         content.setBackground(color);
   }
   
   @Override
   public void setEnabled(final boolean enabled) {
      super.setEnabled(enabled);
      toolBar.setEnabled(enabled);
   }

   protected void createToolBarArea(final Composite parent) {
      toolBarComposite = new Composite(parent, SWT.NONE);
      toolBarComposite.setLayout(LayoutBuilder.gridLayout().columns(8).equalWidth(false)
            .margins(5, 0).spacing(5, 5)
            .build());
      // The toolbar row grabs horizontal space but not vertical space, so it keeps its natural
      // height while the content below takes the rest.
      toolBarComposite.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER).span(1, 1)
            .setGrabExcessSpace(true, false)
            .build());
      toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarComposite);
      toolBar.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .setGrabExcessSpace(false, false)
            .build());
      afterToolBarCreated();
   }

   protected void initContent() {
   }

   protected void afterToolBarCreated() {
   }

   public void refreshContent() {
   }

   protected Composite content;
   protected Composite toolBarComposite;
   protected ToolBar toolBar;
}
