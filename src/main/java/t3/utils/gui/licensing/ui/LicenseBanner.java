/*
 * Shows one license as a bordered card: a title row with the edition name and an optional action
 * button, a separator, then an optional severity message and a wrapping details text that can hold
 * links. create turns a LicenseEdition into an EncryptedSecret model through the
 * LicenseCardFactory visitor, and the constructor builds every widget from that model in one pass.
 * Inactive models draw the title and details in a muted color. Button clicks go through
 * ActionSelectionListener, and link clicks go through LinkSelectionListener.
 */
package t3.utils.gui.licensing.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.LicenseEdition;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.controls.licensing.ArrayValue;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;

public class LicenseBanner extends Composite
{

    /**
     * Read only while the layout is built, and later by the action listener to run
     * model.action.onSelect.
     */
    final EncryptedSecret model;
    private final Color backgroundColor;
    private final Color borderColor;
    private final Color disabledTextColor;

    LicenseBanner( Composite parent, EncryptedSecret model )
    {
        super( parent, SWT.BORDER );
        // Theme colors with grey RGB fallbacks, used when the theme does not define the named
        // color.
        this.backgroundColor = Theme.getColor( "alternate-background", new RGB( 227, 227, 227 ) );
        this.borderColor = Theme.getColorOrDefault( "smooth-border", Display.getDefault().getSystemColor( SWT.COLOR_GRAY ) );
        this.disabledTextColor = Theme.getColor( "license-text-disabled", new RGB( 153, 153, 153 ) );
        this.model = model;
        buildLayout();
    }

    public static LicenseBanner create( Composite parent, LicenseEdition edition, Runnable onTrialReactivated )
    {

        // The visitor dispatches to the describe method for the edition's concrete type and
        // returns Object, hence the cast. The callback reaches the Reactivate action of
        // deactivated trials.
        EncryptedSecret model = (EncryptedSecret) edition.accept( new LicenseCardFactory( onTrialReactivated ) );
        return new LicenseBanner( parent, model );
    }

    private void buildLayout()
    {

        // root
        this.setLayout( LayoutBuilder.create().spacing( 0, 0 ).margins( 0, 0 ).build() );
        this.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
        this.setBackground( backgroundColor );
        this.setForeground( borderColor );

        // title
        Composite titleComp = new Composite( this, SWT.NONE );
        // Two columns: the name label grabs the spare width, and the optional toolbar sits at the
        // right end.
        titleComp.setLayout( LayoutBuilder.create().margins( 10, 10 ).numColumns( 2 ).build() );
        titleComp.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
        titleComp.setBackground( backgroundColor );

        Label nameLabel = new Label( titleComp, SWT.NONE );
        nameLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
        nameLabel.setLayoutData( GridDataBuilder.createFilled()
                                                .setAlignment( SWT.FILL, SWT.CENTER )
                                                .setGrabExcessSpace( true, false ).build() );
        nameLabel.setBackground( backgroundColor );
        nameLabel.setText( model.title );

        // An inactive model, such as an ended or deactivated trial, shows its title in the
        // disabled color.
        if ( !model.active )
        {
            nameLabel.setForeground( disabledTextColor );
        }
        else
        {
            nameLabel.setForeground( Theme.getNamedColor( "text" ) );
        }

        // The button exists only when the model has an action, and its icon and text come from
        // that action.
        if ( model.action != null )
        {
            ToolBar topToolbar = new ToolBar( titleComp, SWT.FLAT | SWT.RIGHT );
            topToolbar.setLayoutData( GridDataBuilder.createFilled()
                                                     .setAlignment( SWT.END, SWT.CENTER ).build() );
            topToolbar.setBackground( backgroundColor );
            topToolbar.setForeground( Theme.getNamedColor( "text" ) );

            ToolItem upgradeItem = new ToolItem( topToolbar, SWT.PUSH );
            upgradeItem.setImage( IconRegistry2.getIcon( model.action.icon ) );
            upgradeItem.setText( model.action.description );

            upgradeItem.addSelectionListener( new ActionSelectionListener( this ) );
        }

        WidgetUtils.addSeparator( this );

        // content
        Composite contentComp = new Composite( this, SWT.NONE );
        contentComp.setLayout( LayoutBuilder.create().margins( 10, 10 ).build() );
        contentComp.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
        contentComp.setBackground( backgroundColor );

        if ( model.message != null )
        {

            String string = model.message.text;
            ArrayValue severity;

            // Maps the local Severity onto the ArrayValue constants used by MessagePanel. The
            // default branch is reached only if Severity gains a constant without a case here.
            switch ( model.message.severity )
            {
                case INFO:
                    severity = ArrayValue.INFO;
                    break;
                case WARNING:
                    severity = ArrayValue.WARNING;
                    break;
                case ERROR:
                    severity = ArrayValue.ERROR;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }

            // The panel attaches itself to contentComp when it is constructed, so no reference is
            // kept.
            new t3.utils.gui.controls.licensing.MessagePanel(
                    contentComp, string, severity
            );
        }

        // A Link widget renders anchor tags in the details text as clickable, such as the links
        // the factory builds for trials and free licenses; clicks go to LinkSelectionListener.
        Link textArea = new Link( contentComp, SWT.WRAP );
        textArea.setText( model.details );
        textArea.setLayoutData( GridDataBuilder.createFilled().setGrabExcessSpace( true, false ).build() );
        textArea.addSelectionListener( new LinkSelectionListener( this, textArea ) );

        textArea.setBackground( backgroundColor );
        // Same active or inactive coloring as the title, so a whole inactive card reads as
        // disabled.
        if ( !model.active )
        {
            textArea.setForeground( disabledTextColor );
        }
        else
        {
            textArea.setForeground( Theme.getNamedColor( "text" ) );
        }
    }
}
