/*
 * Serves masking methods that have no settings of their own, with one class covering several
 * methods selected by substitutionType. The constructor adds a bordered warning row with an icon
 * and wrapping text for NULL_OUT and REMOVE_FIELD, adds a notice through addNotice for
 * SCRAMBLE_CHARACTERS and NEGATE_BOOLEAN, and adds nothing for other methods. addListeners then
 * sets the description, plus the warning text for the two methods that have the row, before
 * relayouting.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.ui.FeatureFlags;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Panel for masking methods without settings. Shows a
 * warning to users where the method changes the schema.
 */
final class SubstitutionWarningPanel extends MaskingEditorBase
{
    final MaskingMethod substitutionType;
    /**
     * Created only for NULL_OUT and REMOVE_FIELD; addListeners sets its text only in those same
     * cases, so for any other method it stays null and is never read.
     */
    Label warningLabel;

    /**
     * Creates the Panel.
     *
     * @param parent The parent panel.
     * @param substitutionType The masking method.
     * @param handler The handler.
     */
    public SubstitutionWarningPanel(Composite parent,
                                    final MaskingMethod substitutionType,
                                    DialogEventHandler handler)
    {
        super(parent, handler, false);

        this.substitutionType = substitutionType;
        // Methods other than the four listed add no row here.
        switch (substitutionType)
        {
            case NULL_OUT:
            case REMOVE_FIELD:
                FeatureFlags.addRow(this,
                        "",
                        parent1 -> {
                            var row = new Composite(parent1, SWT.BORDER);
                            // Two columns place the warning icon beside its text, and the margins
                            // keep both away from the border.
                            row.setLayout(LayoutBuilder.createGrid()
                                                       .setMargins(10, 10)
                                                       .setSpacing(5, 5)
                                                       .setColumns(2)
                                                       .build());
                            row.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setAlignment(SWT.FILL, SWT.CENTER).build());
                            row.setBackground(getDisplay().getSystemColor(19));

                            Label imageLabel = new Label(row, 0);
                            // The icon and text labels copy the row background so they sit on the
                            // same colour as the bordered box.
                            imageLabel.setBackground(row.getBackground());
                            imageLabel.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.CENTER, SWT.CENTER).build());
                            imageLabel.setImage(IconRegistry2.getIcon(IconKey.Warning));

                            warningLabel = new Label(row, SWT.WRAP);
                            warningLabel.setBackground(row.getBackground());
                            // Grabbing horizontal space lets the SWT.WRAP label take the row width
                            // and wrap long warnings within it.
                            warningLabel.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());

                            return row;
                        });
                break;

            case SCRAMBLE_CHARACTERS:
            case NEGATE_BOOLEAN:
                addNotice();
                break;
        }
    }


    /**
     * The panel holds no settings, so nothing is written to the action and the base implementation
     * is not called.
     */
    @Override
    protected void applyToConfiguration(MappingAction action)
    {
    }


    @Override
    protected void loadFromConfiguration(MappingAction action)
    {
        super.loadFromConfiguration(action);
    }


    @Override
    protected void addListeners()
    {
        // The cases match the constructor: only NULL_OUT and REMOVE_FIELD touch warningLabel. A
        // method with no case here gets no description text from this switch.
        switch (this.substitutionType)
        {
            case NULL_OUT:
                this.descriptionText.setText("This method sets the value of a field to null.");
                warningLabel.setText("Nulling out a field might lead to changes of the current MongoDB schema.");
                break;

            case REMOVE_FIELD:
                this.descriptionText.setText("This method excludes the field from appearing " +
                                         "in the target collection.");
                warningLabel.setText("Excluding a field will lead to changes of the current MongoDB schema.");
                break;

            case SCRAMBLE_CHARACTERS:
                this.descriptionText.setText("This method scrambles the characters of a field value.");
                break;

            case NEGATE_BOOLEAN:
                this.descriptionText.setText("This method negates the initial boolean value of a field.");
                break;

            case MASK_ENTIRE_STRING:
                this.descriptionText.setText("This method masks all characters of a field.");
                break;

            case NOT_MASKED:
                this.descriptionText.setText("Fields that are not masked will retain their initial values.");
                break;

            case EMPTY_ARRAY:
                this.descriptionText.setText("This method empties the contents of an array field value.");
                break;

            case GENERATE_NEW_OBJECT_ID:
                this.descriptionText.setText("This method substitutes the existing field value with a new ObjectId value.");
                break;

            case SHUFFLE:
                this.descriptionText.setText("This method shuffles all values of this field");
                break;
        }

        layout();
    }
}
