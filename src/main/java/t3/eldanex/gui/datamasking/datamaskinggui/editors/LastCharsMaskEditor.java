/*
 * Editor for the show-only-last-characters masking method, with one digit-only field for how many
 * trailing characters stay visible. getLastCharsValue turns that text into an int, falling back to
 * defaultLastCharsCount. applyToConfiguration and loadFromConfiguration move the value to and from
 * the ShowLastCharsInfo in a MappingAction. Once addListeners has run, each edit sends a
 * METHOD_UPDATE to the dialog handler.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.ui.FeatureFlags;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;

class LastCharsMaskEditor extends MaskingEditorBase {

  Text charCountText;

  public LastCharsMaskEditor(Composite parent, DialogEventHandler eventHandler) {
    super(parent, eventHandler, true);

    maskingMethod = MaskingMethod.SHOW_ONLY_LAST_CHARACTERS;

    FeatureFlags.createLabeled(this, "Number of characters:", parent1 -> {
      charCountText = (Text) WidgetFactory2.textFactory.create(parent1);
      charCountText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false)
          .build());

      // Refuses any insertion that contains a non-digit, such as "5a" or "-2". An empty insertion
      // from a delete has no characters and passes.
      charCountText.addVerifyListener(e -> {
        String string = e.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (char achar : chars) {
          if ('0' <= achar && achar <= '9')
            continue;

          e.doit = false;
          return;
        }
      });

      charCountText.addFocusListener(new LastCharsResetListener(this));
      // The field starts with defaultLastCharsCount; the focus listener is attached before this
      // text is set.
      charCountText.setText(Integer.toString(MaskingDefaults.defaultLastCharsCount));

      return charCountText;
    });
  }

  @Override
  protected void applyToConfiguration(MappingAction mappingAction) {
    super.applyToConfiguration(mappingAction);
    // The settings map must hold a ShowLastCharsInfo under SHOW_ONLY_LAST_CHARACTERS, or the cast
    // throws ClassCastException. The value stored goes through getLastCharsValue, so invalid text
    // is reset first.
    final ShowLastCharsInfo methodInfo =
        (ShowLastCharsInfo) mappingAction.getMethodSettings().get(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS);

    methodInfo.setShowLastCharsValue(getLastCharsValue());
  }

  @Override
  protected void loadFromConfiguration(MappingAction mappingAction) {
    super.loadFromConfiguration(mappingAction);
    final ShowLastCharsInfo methodInfo = (ShowLastCharsInfo) mappingAction.getMethodSettings()
        .get(maskingMethod);

    charCountText.setText(Integer.toString(methodInfo.getShowLastCharsValue()));
  }

  @Override
  protected void addListeners() {
    // DMDialogHandler treats METHOD_UPDATE the same as EXAMPLE_UPDATE: it refreshes the model,
    // then reruns the example.
    charCountText.addModifyListener(
        e -> eventHandler.handleEvent(DialogUpdateKind.METHOD_UPDATE, null));

    descriptionText.setText(
        "This method masks all the characters of a field value excluding the last n characters.");
    layout();
  }

  public int getLastCharsValue() {
    final String guiValue = charCountText.getText();
    // Blank text gives the default without touching the field. Text that Integer.parseInt rejects,
    // such as "99999999999" (above 2147483647), is overwritten with the default. That overwrite
    // fires the modify listener and so a METHOD_UPDATE.
    if (StringUtils.isBlank(guiValue)) {
      return MaskingDefaults.defaultLastCharsCount;
    }
    try {
      return Integer.parseInt(guiValue);
    } catch (NumberFormatException e) {
    }
    charCountText.setText(Integer.toString(MaskingDefaults.defaultLastCharsCount));
    return MaskingDefaults.defaultLastCharsCount;
  }
}
