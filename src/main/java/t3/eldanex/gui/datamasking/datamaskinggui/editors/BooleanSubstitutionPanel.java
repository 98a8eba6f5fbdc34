/*
 * Edits the boolean-substitution masking method: two radio buttons pick the value that replaces
 * the field. booleanValue starts at the default, is replaced from the stored
 * BooleanSubstitutionInfo in loadFromConfiguration, and is written back in applyToConfiguration.
 * The constructor builds the buttons and selects the default, and addListeners then attaches the
 * update listeners, sets the description and relayouts.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.ui.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Editor panel for the boolean substitution method.
 */
class BooleanSubstitutionPanel extends MaskingEditorBase
{
    Button trueButton;
    Button falseButton;

    /**
     * Value written by applyToConfiguration; it starts equal to the default so it agrees with the
     * radio button the constructor selects.
     */
    boolean booleanValue = MaskingDefaults.defaultBooleanSubstitutionVal;


    /**
     * Creates the Panel.
     *
     * @param parent The parent panel.
     * @param handler The handler.
     */
    public BooleanSubstitutionPanel(Composite parent, DialogEventHandler handler)
    {
        super(parent, handler, false);

        this.maskingMethod = MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;

        // addRow receives a factory that builds the row inside the parent it is given; the
        // selection code after this call reads trueButton and falseButton, so it relies on the
        // factory having run before addRow returns.
        FeatureFlags.addRow(this,
                "New boolean value:",
                parent1 -> {
                    var row = new Composite(parent1, 0);
                    // Two equal-width columns put the buttons side by side, each taking half of
                    // the row.
                    row.setLayout(LayoutBuilder.createGrid()
                                               .setEqualWidth(true)
                                               .setColumns(2)
                                               .build());
                    row.setLayoutData(GridDataBuilder.createFilled()
                                                     .setGrabExcessSpace(true, false)
                                                     .build());

                    trueButton = new Button(row, SWT.RADIO);
                    trueButton.setText("true");
                    trueButton.addSelectionListener(new FixedPercentageToggleListener2(this));

                    falseButton = new Button(row, SWT.RADIO);
                    falseButton.setText("false");
                    falseButton.addSelectionListener(new FixedPercentageToggleListener2(this));

                    return row;
                });


        if (MaskingDefaults.defaultBooleanSubstitutionVal)
            trueButton.setSelection(true);
        else
            falseButton.setSelection(true);
    }


    @Override
    protected void applyToConfiguration(MappingAction action)
    {
        super.applyToConfiguration(action);

        BooleanSubstitutionInfo info = (BooleanSubstitutionInfo) action.getInfos().get(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE);

        info.setBooleanSubstitutionVal(booleanValue);
    }


    @Override
    protected void loadFromConfiguration(MappingAction action)
    {
        super.loadFromConfiguration(action);

        BooleanSubstitutionInfo info = (BooleanSubstitutionInfo) action.getInfos().get(this.maskingMethod);

        booleanValue = info.getBooleanSubstitutionVal();

        // Both buttons are set explicitly because setSelection on one SWT radio button does not
        // clear its sibling; programmatic selection also raises no selection event, so loading
        // sends no update.
        if (booleanValue)
        {
            trueButton.setSelection(true);
            falseButton.setSelection(false);
        }
        else
        {
            falseButton.setSelection(true);
            trueButton.setSelection(false);
        }
    }


    @Override
    protected void addListeners()
    {
        // SWT fires a selection event on both the deselected and the newly selected radio button,
        // so one switch can send two METHOD_UPDATE events.
        trueButton.addSelectionListener(new TrueButtonUpdateListener(this));
        falseButton.addSelectionListener(new TrueButtonUpdateListener(this));

        this.descriptionText.setText("This method substitutes the field values with the specified boolean.");

        layout();
    }
}
