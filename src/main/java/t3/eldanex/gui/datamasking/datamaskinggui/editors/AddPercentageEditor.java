/*
 * Builds the settings panel for the add-percentage masking method. A checkbox chooses between one
 * fixed percentage and a min–max interval, and a StackLayout shows the panel for that choice. The
 * three digit-only fields are read through getters that fall back to MaskingDefaults on blank or
 * unparsable text. applyToConfiguration and loadFromConfiguration copy those values to and from
 * the AddNumericValueInfo held in a MappingAction. useFixedPercentage mirrors the checkbox through
 * LayoutToggleListener, so each programmatic checkbox change is followed by a synthetic Selection
 * event.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.ui.FeatureFlags;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.AddNumericValueInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.utils.LicenseChecker;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

class AddPercentageEditor extends MaskingEditorBase {

  Text fixedPercentageText;
  Text randomPercentageMinText;
  Text randomPercentageMaxText;
  Button useFixedCheckbox;
  /**
   * Mirror of the checkbox, written by LayoutToggleListener; applyToConfiguration stores this
   * flag, not the checkbox state read directly.
   */
  boolean useFixedPercentage = false;

  /**
   * Widgets are built in the order checkbox, stacked panels, toggle listener, then default values,
   * so the synthetic Selection event at the end reaches a listener that is already registered.
   */
  public AddPercentageEditor(Composite parent, DialogEventHandler eventHandler) {
    super(parent, eventHandler, true);
    maskingMethod = MaskingMethod.ADD_PERCENTAGE_TO_NUMBER;

    FeatureFlags.createLabeled(this, "Use fixed percentage:", parent1 -> {
      useFixedCheckbox = new Button(parent1, SWT.CHECK);
      useFixedCheckbox.setSelection(false);
      return useFixedCheckbox;
    });

    // Holds both percentage panels on top of each other; StackLayout displays only its topControl,
    // and the container spans two grid columns.
    Composite composite = new Composite(this, SWT.NONE);
    StackLayout stackLayout = new StackLayout();
    composite.setLayout(stackLayout);
    composite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false)
        .setSpan(2, 1).build());

    // Panel 1- random percentage
    Composite randomPercentagePanel =
        FeatureFlags.createLabeled(composite, "Percentage interval:", parent1 -> {
          // Three columns put the min field, the dash label and the max field in one row.
          Composite randomPercentageComposite = new Composite(parent1, SWT.NONE);
          randomPercentageComposite
              .setLayout(LayoutBuilder.create().setMargins(0, 0).setNumColumns(3)
                  .setEqualWidth(false).build());

          randomPercentageComposite.setLayoutData(GridDataBuilder.createFilled()
              .setGrabExcessSpace(true, false).build());

          randomPercentageMinText = new Text(randomPercentageComposite, SWT.NONE);

          randomPercentageMinText.setLayoutData(GridDataBuilder.createFilled()
              .setGrabExcessSpace(true, false).build());
          // Refuses the whole inserted text if any character is not an ASCII digit, so typing or
          // pasting "-5" or "12a" is rejected. Deletions arrive with empty text, skip the loop and
          // always pass, so signs and decimals cannot be entered by hand.
          randomPercentageMinText.addVerifyListener(e -> {
            String string = e.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (char aChar : chars) {

              if (aChar >= '0' && aChar <= '9') {
                continue;
              } else {
                e.doit = false;
                return;
              }
            }
          });
          randomPercentageMinText.addFocusListener(new StageNode(this));

          Label middleLabel = new Label(randomPercentageComposite, SWT.NONE);
          middleLabel.setText(" - ");



          randomPercentageMaxText = new Text(randomPercentageComposite, SWT.NONE);
          randomPercentageMaxText.setLayoutData(GridDataBuilder.createFilled()
              .setGrabExcessSpace(true, false).build());
          // Same digit-only filter as the min field.
          randomPercentageMaxText.addVerifyListener(e -> {
            String string = e.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (char aChar : chars) {

              if (aChar >= '0' && aChar <= '9') {
                continue;
              } else {
                e.doit = false;
                return;
              }
            }
          });
          randomPercentageMaxText.addFocusListener(new LengthValueFocusListener(this));

          return randomPercentageComposite;
        });

    // Panel 2- fixed percentage
    Composite fixedPercentagePanel =
        FeatureFlags.createLabeled(composite, "Percentage value:", parent1 -> {
          fixedPercentageText = new Text(parent1, SWT.BORDER);
          fixedPercentageText.setLayoutData(GridDataBuilder.createFilled()
              .setGrabExcessSpace(true, false).build());
          // Same digit-only filter; only this field is created with SWT.BORDER.
          fixedPercentageText.addVerifyListener(e -> {
            String string = e.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (char aChar : chars) {

              if (aChar >= '0' && aChar <= '9') {
                continue;
              } else {
                e.doit = false;
                return;
              }
            }
          });
		  fixedPercentageText.addFocusListener(new FixedPercentageResetListener(this));
          return fixedPercentageText;
        });

    // use fixed percentage checkbox listener
    useFixedCheckbox.addSelectionListener(new LayoutToggleListener(this, stackLayout,
        fixedPercentagePanel, randomPercentagePanel, composite));


		// Defaults from MaskingDefaults are written only after the toggle listener is attached, so
		// the event below reaches it.
		fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultAddFixedPercentage));
		randomPercentageMinText.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage1));
		randomPercentageMaxText.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage2));
		useFixedCheckbox.setSelection(MaskingDefaults.defaultUseAddFixedPercentage);
		// SWT's setSelection raises no Selection event, so this synthetic one makes
		// LayoutToggleListener copy the default checkbox state into useFixedPercentage.
		useFixedCheckbox.notifyListeners(SWT.Selection, null);
    stackLayout.topControl = randomPercentagePanel;

  }

  /**
   * @return the fixedPercentage
   */
  public int getFixedPercentage() {
    // Blank or whitespace text returns the default and leaves the field as it is. Text that
    // Integer.parseInt rejects, such as "3000000000", passes the digit filter but exceeds
    // 2147483647. That text is replaced in the field by the default, and the default is returned.
    // The setText also fires any modify listener added in addListeners.
    final String guiValue = fixedPercentageText.getText();
    if (StringUtils.isBlank(guiValue)) {
      return MaskingDefaults.defaultAddFixedPercentage;
    }
    try {
      return Integer.parseInt(guiValue);
    } catch (NumberFormatException e) {
    }
    fixedPercentageText.setText(Integer.toString(MaskingDefaults.defaultAddFixedPercentage));
    return MaskingDefaults.defaultAddFixedPercentage;
  }

  /**
   * @return the randomPercentage1
   */
  public int getAddRandomPercentage1() {
    // Same blank and parse fallback as getFixedPercentage, with defaultAddRandomPercentage1 as the
    // value used and written back.
    final String guiValue = randomPercentageMinText.getText();
    if (StringUtils.isBlank(guiValue)) {
      return MaskingDefaults.defaultAddRandomPercentage1;
    }
    try {
      return Integer.parseInt(guiValue);
    } catch (NumberFormatException e) {
    }
    randomPercentageMinText.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage1));
    return MaskingDefaults.defaultAddRandomPercentage1;
  }

  /**
   * @return the randomPercentage2
   */
  public int getAddRandomPercentage2() {
    // Same fallback again, using defaultAddRandomPercentage2 for the max field.
    final String guiValue = randomPercentageMaxText.getText();
    if (StringUtils.isBlank(guiValue))
	{
		return MaskingDefaults.defaultAddRandomPercentage2;
	}
		try
		{
			return Integer.parseInt(guiValue);
		}
		catch (NumberFormatException e)
		{
		}
		randomPercentageMaxText
				.setText(Integer.toString(MaskingDefaults.defaultAddRandomPercentage2));
		return MaskingDefaults.defaultAddRandomPercentage2;
	}



  /**
   * @return the useFixedPercentage
   */
  public boolean isUseFixedPercentage() {
    return useFixedPercentage;
  }

  @Override
  protected void applyToConfiguration(MappingAction mappingAction) {
    // The base class applies its part first. The settings map must hold an AddNumericValueInfo
    // under ADD_PERCENTAGE_TO_NUMBER, or the cast throws ClassCastException.
    super.applyToConfiguration(mappingAction);
    AddNumericValueInfo methodInfo = (AddNumericValueInfo) mappingAction.getMethodSettings().get(
        MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);

    methodInfo.setUseAddFixedPercentage(useFixedPercentage);
    // All three numbers are stored whatever the mode. The getters may rewrite an unparsable field
    // with its default while this runs.
    methodInfo.setAddRandomPercentage1(getAddRandomPercentage1());
    methodInfo.setAddRandomPercentage2(getAddRandomPercentage2());
    methodInfo.setAddFixedPercentage(getFixedPercentage());
  }

  @Override
  protected void loadFromConfiguration(MappingAction mappingAction) {
    super.loadFromConfiguration(mappingAction);
    // The lookup uses maskingMethod, which the constructor set to ADD_PERCENTAGE_TO_NUMBER, the
    // same key applyToConfiguration uses.
    AddNumericValueInfo methodInfo = (AddNumericValueInfo) mappingAction.getMethodSettings().get(
        maskingMethod);

    fixedPercentageText.setText(Integer.toString(methodInfo.getAddFixedPercentage()));
    randomPercentageMinText.setText(Integer.toString(methodInfo.getAddRandomPercentage1()));
    randomPercentageMaxText.setText(Integer.toString(methodInfo.getAddRandomPercentage2()));
    useFixedCheckbox.setSelection(methodInfo.isUseAddFixedPercentage());
    // setSelection fires no event, so this call runs the checkbox's selection listeners. Through
    // LayoutToggleListener that updates useFixedPercentage and the visible panel to match the
    // loaded mode.
    useFixedCheckbox.notifyListeners(SWT.Selection, null);
  }

  @Override
  protected void addListeners() {
    // A checkbox toggle or any text edit sends EXAMPLE_UPDATE with no value. When the handler is a
    // DMDialogHandler, that refreshes the model and reruns the example on the current
    // MappingAction.
    useFixedCheckbox.addSelectionListener(new ExampleOwnerUpdateListener(this));
    randomPercentageMaxText.addModifyListener(e -> {
      eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null);
    });
    randomPercentageMinText.addModifyListener(e -> {
      eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null);
    });
    fixedPercentageText.addModifyListener(e -> {
      eventHandler.handleEvent(DialogUpdateKind.EXAMPLE_UPDATE, null);
    });
    // The description embeds the product name that LicenseChecker returns at the moment
    // addListeners runs.
    descriptionText
        .setText("This method adds to a field value a fixed percentage or a random one defined within a given range. In case values are not set explicitly, "
            + LicenseChecker.getProductName() + " will use default values.");
  }
}
