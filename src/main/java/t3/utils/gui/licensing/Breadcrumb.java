/*
 * Builds a five-column row of labels (root, separator, middle, separator, last) that shows where a
 * DocumentValue sits in its hierarchy, at most three levels deep. The constructor creates one hand
 * cursor and the controls. Each showPath call then rewrites the label texts, visibility and
 * cursors for the given node. It also records the shown ancestors in ancestorItem and parentItem,
 * which are package-visible. The mouse listeners on the root and middle labels are given this
 * breadcrumb, so they can reach those fields when a label is clicked. The hand cursor lives as
 * long as the container and is disposed with it.
 */
package t3.utils.gui.licensing;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

class Breadcrumb
{
    /**
     * Created once per breadcrumb and shared by the root and middle labels; it is released by the
     * container's dispose listener.
     */
    private final Cursor handCursor;

    private Label rootLabel;
    private Label middleLabel;
    private Label lastLabel;

    private Label firstSeparator;
    private Label secondSeparator;
    private Composite container;

    final StageNode stage;

    /**
     * Item shown in the root label: the grandparent in the three-level case, the parent in the
     * two-level case, and null when the node has no parent.
     */
    t3.utils.gui.controls.licensing.model.DocumentValue ancestorItem;
    /**
     * Item shown in the middle label, set only in the three-level case; it is null otherwise.
     */
    t3.utils.gui.controls.licensing.model.DocumentValue parentItem;

    public Breadcrumb( final StageNode stage, final Composite parent )
    {
        this.stage = stage;
        // SWT cursors are operating system resources that are not garbage collected, so this one
        // must be disposed explicitly, which createControls arranges.
        handCursor = new Cursor( Display.getDefault(), SWT.CURSOR_HAND );
        createControls( parent );
    }

    private void createControls( final Composite parent )
    {
        container = new Composite( parent, SWT.NONE );
        // One column for each label and separator, in the order root, separator, middle,
        // separator, last; with unequal widths each column sizes to its content.
        container.setLayout( LayoutBuilder.create().numColumns( 5 ).equalWidth( false ).build() );
        container.setLayoutData( GridDataBuilder.createFilled()
                                                .setGrabExcessSpace( true, false )
                                                .build() );

        // Root
        rootLabel = new Label( container, SWT.NONE );
        rootLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
        rootLabel.setLayoutData( GridDataBuilder.createFilled().build() );
        // The listener receives this breadcrumb rather than a fixed item, so a click sees whatever
        // ancestorItem the latest showPath stored.
        rootLabel.addMouseListener( new ComparisonSorter( this ) );

        // Separator
        firstSeparator = new Label( container, SWT.NONE );
        firstSeparator.setImage( IconRegistry2.getIcon( IconKey.BreadcrumbSeparator ) );
        firstSeparator.setLayoutData( GridDataBuilder.createFilled().build() );

        // Middle
        middleLabel = new Label( container, SWT.NONE );
        middleLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
        middleLabel.setLayoutData( GridDataBuilder.createFilled().build() );
        // Like the root listener, it gets this breadcrumb and so sees the current parentItem.
        middleLabel.addMouseListener( new RestoreJob( this ) );

        // Separator
        secondSeparator = new Label( container, SWT.NONE );
        secondSeparator.setImage( IconRegistry2.getIcon( IconKey.BreadcrumbSeparator ) );
        secondSeparator.setLayoutData( GridDataBuilder.createFilled().build() );

        // Last
        lastLabel = new Label( container, SWT.NONE );
        lastLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
        lastLabel.setLayoutData( GridDataBuilder.createFilled().build() );

        container.addDisposeListener( event -> 
        {
            // The isDisposed check keeps a second dispose event from disposing the cursor twice.
            if ( !handCursor.isDisposed() )
            {
                handCursor.dispose();
            }
        } );
    }

    /**
     * Shows the node, its parent and its grandparent; anything higher is not shown. For example,
     * node C under B under A gives "A > B > C" with A and B showing the hand cursor. If B has no
     * parent it gives "B > C", and if C has no parent it gives just "C". The root label is never
     * hidden, only retexted.
     */
    final void showPath( final t3.utils.gui.controls.licensing.model.DocumentValue node )
    {
        if ( node.hasParent() ) 
        {
            final t3.utils.gui.controls.licensing.model.DocumentValue parent = node.getParent();

            if ( parent.hasParent() ) 
            { // Root, Middle and Last Level
                final t3.utils.gui.controls.licensing.model.DocumentValue ancestor = parent.getParent();

                rootLabel.setText( ancestor.getDisplayString() );
                rootLabel.setCursor( handCursor );
                firstSeparator.setVisible( true );

                middleLabel.setVisible( true );
                middleLabel.setText( parent.getDisplayString() );
                middleLabel.setCursor( handCursor );
                secondSeparator.setVisible( true );

                lastLabel.setVisible( true );
                lastLabel.setText( node.getDisplayString() );

                ancestorItem = ancestor;
                parentItem = parent;
            }
            else
            { // Root and Last Level
                // With two levels the parent takes the root slot and the node moves into the
                // middle label instead of the last one.
                rootLabel.setText( parent.getDisplayString() );
                rootLabel.setCursor( handCursor );
                firstSeparator.setVisible( true );

                middleLabel.setVisible( true );
                middleLabel.setText( node.getDisplayString() );
                // In this case the middle label holds the node itself, so it gets the plain arrow
                // cursor rather than the hand cursor it may still have from a three-level path.
                middleLabel.setCursor( Display.getDefault().getSystemCursor( SWT.CURSOR_ARROW ) );
                secondSeparator.setVisible( false );

                lastLabel.setVisible( false );

                ancestorItem = parent;
                parentItem = null;
            }
        }
        else
        {
            rootLabel.setText( node.getDisplayString() );
            // A lone node is the current item, so the root label drops the hand cursor as well.
            rootLabel.setCursor( Display.getDefault().getSystemCursor( SWT.CURSOR_ARROW ) );
            firstSeparator.setVisible( false );
            
            middleLabel.setVisible( false );
            secondSeparator.setVisible( false );
            lastLabel.setVisible( false );

            ancestorItem = null;
            parentItem = null;
        }

        // A Label does not resize itself when its text changes, so the container must lay out
        // again or longer texts would stay clipped to their old width.
        container.layout();
    }
}
