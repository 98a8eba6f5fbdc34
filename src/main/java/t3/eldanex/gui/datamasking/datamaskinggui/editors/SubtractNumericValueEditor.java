/*
 * Builds the editor panel for the subtract-a-percentage masking method. A checkbox chooses between
 * a random percentage interval and a single fixed percentage, and a StackLayout shows one of the
 * two inputs at a time. The three text fields accept only typed digits, and their getters fall
 * back to the MaskingDefaults subtract values when the text is blank or can't be parsed.
 * loadFromConfiguration fills the widgets from a SubtractNumericValueInfo and then fires the
 * checkbox's selection listeners so they react to the loaded value. applyToConfiguration writes
 * the current values back to the configuration.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubtractNumericValueInfo;
import t3.ui.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

class SubtractNumericValueEditor extends MaskingEditorBase {

    Text randomPercentage1Text;

    Text randomPercentage2Text;

    Text fixedPercentageText;

    Button useFixedPercentageCheckbox;

    /**
     * Starts false and is never assigned by this class's own methods; applyToConfiguration writes
     * this field, not the checkbox state, to the configuration.
     */
    boolean useSubtractFixedPercentage = false;

    public SubtractNumericValueEditor(Composite parent, DialogEventHandler controller) {
        super(parent, controller, true);

        maskingMethod = MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER;
        //Use a fixed percentage
        FeatureFlags.createLabeledControl(this, "Use fixed percentage:", composite -> {
            useFixedPercentageCheckbox = new Button(composite, SWT.CHECK);
            useFixedPercentageCheckbox.setSelection(false);
            useFixedPercentageCheckbox.setSelection(MaskingDefaults.defaultUseSubtractFixedPercentage);
            return useFixedPercentageCheckbox;
        });

        // A StackLayout shows only its topControl; both labeled rows are created in this
        // container, and the checkbox listener chooses which one is on top.
        Composite container = new Composite(this, SWT.NONE);
        StackLayout containerLayout = new StackLayout();
        container.setLayout(containerLayout);
        container.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());

        // Interval row: two digit-only fields separated by a dash label, laid out in three columns
        // of unequal width.
        Composite stackComposite2 = FeatureFlags.createLabeledControl(container, "Percentage interval:", parent1 -> {
            Composite composite = new Composite(parent1, SWT.NONE);
            composite.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).numColumns(3).equalWidth(false).build());
            composite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

            randomPercentage1Text = new Text(composite, SWT.NONE);
            randomPercentage1Text.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            // Rejects the whole edit if any inserted character is outside 0-9, so typing '-' or
            // pasting "12a" changes nothing. Deletions carry empty text and pass.
            randomPercentage1Text.addVerifyListener(e -> {
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (char aChar : chars) {
                    if (!('0' <= aChar && aChar <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            });
            randomPercentage1Text.setText(Integer.toString(MaskingDefaults.defaultSubtractRandomPercentage1));
            randomPercentage1Text.addFocusListener(new MinFieldResetListener(this));

            Label randomLabel = new Label(composite, SWT.NONE);
            randomLabel.setText(" - ");

            randomPercentage2Text = new Text(composite, SWT.NONE);
            randomPercentage2Text.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            randomPercentage2Text.addVerifyListener(e -> {
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (char aChar : chars) {
                    if (!('0' <= aChar && aChar <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            });
            randomPercentage2Text.setText(Integer.toString(MaskingDefaults.defaultSubtractRandomPercentage2));
            randomPercentage2Text.addFocusListener(new EmptyFieldResetListener(this));

            return composite;
        });

        Composite stackComposite1 = FeatureFlags.createLabeledControl(container, "Percentage value:", parent12 -> {
            fixedPercentageText = new Text(parent12, SWT.BORDER);
            fixedPercentageText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
            fixedPercentageText.addVerifyListener(e -> {
                String string = e.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (char aChar : chars) {
                    if (!('0' <= aChar && aChar <= '9')) {
                        e.doit = false;
                        return;
                    }
                }
            });
            fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultSubtractFixedPercentage));
            fixedPercentageText.addFocusListener(new IntValueFocusListener(this));
            return fixedPercentageText;
        });

        // Registered only after both rows exist, because the listener needs the layout and both
        // composites.
        useFixedPercentageCheckbox.addSelectionListener(new PercentageStackSwitchListener(
                this, containerLayout, stackComposite1, stackComposite2, container));
        // The interval row shows first, matching a checkbox that starts unchecked under the
        // declared default of false.
        containerLayout.topControl = stackComposite2;
    }

    /**
     * Blank text gives the default without touching the field. Text that fails to parse, e.g. a
     * digit string beyond int range such as 99999999999, is replaced in the field by the default,
     * and the default is returned. No range check is made, so 250 comes back as 250.
     */
    public Integer getSubtractFixedPercentage() {
        String text = fixedPercentageText.getText();
        if (StringUtils.isBlank(text)) {
            return MaskingDefaults.defaultSubtractFixedPercentage;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignore) {
            fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultSubtractFixedPercentage));
return MaskingDefaults.defaultSubtractFixedPercentage;
        }
    }

    /**
     * Same blank and parse fallback as the fixed getter, with the lower-bound default (0 as
     * declared).
     */
    public Integer getSubtractRandomPercentage1() {
        String text = randomPercentage1Text.getText();
        if (StringUtils.isBlank(text)) {
            return MaskingDefaults.defaultSubtractRandomPercentage1;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignore) {
            randomPercentage1Text.setText(Integer.toString(MaskingDefaults.defaultSubtractRandomPercentage1));
return MaskingDefaults.defaultSubtractRandomPercentage1;
        }
    }

    /**
     * Same fallback, with the upper-bound default (100 as declared). Nothing compares it with the
     * lower bound, so an interval of 80 - 20 is returned as entered.
     */
    public int getSubtractRandomPercentage2() {
        String text = randomPercentage2Text.getText();
        if (StringUtils.isBlank(text)) {
            return MaskingDefaults.defaultSubtractRandomPercentage2;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignore) {
            randomPercentage2Text.setText(Integer.toString(MaskingDefaults.defaultSubtractRandomPercentage2));
return MaskingDefaults.defaultSubtractRandomPercentage2;
        }
    }
    public boolean isUseSubtractFixedPercentage() {
        return useSubtractFixedPercentage;
    }

    /**
     * Calls the base first, then takes the SubtractNumericValueInfo stored under
     * SUBTRACT_PERCENTAGE_FROM_NUMBER; the cast fails if another info type is stored there. A
     * getter that rewrites an unparsable field while this runs fires that field's modify listener.
     */
    @Override
    protected void applyToConfiguration(MappingAction config) {
        super.applyToConfiguration(config);
        SubtractNumericValueInfo numericInfo = (SubtractNumericValueInfo) config.getInfos().get(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER);
        numericInfo.setUseSubtractFixedPercentage(useSubtractFixedPercentage);
        numericInfo.setSubtractRandomPercentage1(getSubtractRandomPercentage1());
        numericInfo.setSubtractRandomPercentage2(getSubtractRandomPercentage2());
        numericInfo.setSubtractFixedPercentage(getSubtractFixedPercentage());
    }

    @Override
    protected void loadFromConfiguration(MappingAction config) {
        super.loadFromConfiguration(config);
        // maskingMethod is the constant set in the constructor, the same key that
        // applyToConfiguration uses.
        SubtractNumericValueInfo numericValueInfo = (SubtractNumericValueInfo) config.getInfos().get(maskingMethod);
        fixedPercentageText.setText(Integer.toString(numericValueInfo.getSubtractFixedPercentage()));
        randomPercentage1Text.setText(Integer.toString(numericValueInfo.getSubtractRandomPercentage1()));
        randomPercentage2Text.setText(Integer.toString(numericValueInfo.getSubtractRandomPercentage2()));
        useFixedPercentageCheckbox.setSelection(numericValueInfo.isUseSubtractFixedPercentage());

        // setSelection sends no selection event, so the listeners are notified by hand to switch
        // the stack and update anything else tied to the checkbox.
        useFixedPercentageCheckbox.notifyListeners(SWT.Selection, null);
    }

    @Override
    protected void addListeners() {
        // The checkbox ends up with the stack switch from the constructor plus these two
        // listeners, called in registration order.
        useFixedPercentageCheckbox.addSelectionListener(new FixedPercentageToggleListener(this));
        useFixedPercentageCheckbox.addSelectionListener(new ExampleUpdateListener(this));
        // Each text change requests an EXAMPLE_UPDATE with no payload, whether the change comes
        // from typing or from setText.
        randomPercentage1Text.addModifyListener(e -> eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null));
        randomPercentage2Text.addModifyListener(e -> eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null));
        fixedPercentageText.addModifyListener(e -> eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null));
        // The product name is read from LicenseChecker when the listeners are added.
        descriptionText.setText("This method subtracts from a field value a fixed percentage or a random one defined within a given range. " +
                "In case values are not set explicitly, " + LicenseChecker.getProductName() +  " will use default values.");
    }
}
