/*
 * Edits the show-only-first-characters method: a digits-only text field holds how many leading
 * characters stay unmasked. getCharCount turns the text into a number, falling back to
 * MaskingDefaults.defaultCharCount, and applyToConfiguration stores that number in
 * ShowFirstCharsInfo, while loadFromConfiguration writes the stored number back into the field.
 * CharCountFocusListener refills a blank field when it loses focus, and the modify listener from
 * addListeners reports each edit as METHOD_UPDATE.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DialogUpdateKind;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;
import t3.ui.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory2;

/**
 * Editor panel for the
 * {@link ShowFirstCharsInfo}.
 */
class ShowFirstCharsPanel extends MaskingEditorBase
{
    Text charCountText;

    public ShowFirstCharsPanel(final Composite parent, final DialogEventHandler handler)
    {
        super(parent, handler, true);

        this.maskingMethod = MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS;

        FeatureFlags.addRow(this,
                "Number of characters",
                parent1 -> {
                    this.charCountText = (Text)WidgetFactory2.text.createText(parent1);
                    this.charCountText.setLayoutData(GridDataBuilder.create()
                                                                    .setGrabExcessSpace(true, false)
                                                                    .build());
                    // e.text is the text about to be inserted; any non-digit, including a minus
                    // sign, cancels the whole insertion, so pasting "12a" inserts nothing, while
                    // deletions, whose text is empty, always pass.
                    this.charCountText.addVerifyListener(e -> {
                                                final String string = e.text;
                                                final char[] chars = new char[string.length()];
                                                string.getChars(0, chars.length, chars, 0);
                                                for (final char aChar : chars) {
                                                    if (!('0' <= aChar && aChar <= '9')) {
                                                        e.doit = false;
                                                        return;
                                                    }
                                                }
                                            });

                    // The field starts at the default so getCharCount has a number to parse before
                    // the user types anything.
                    this.charCountText.setText(Integer.toString(MaskingDefaults.defaultCharCount));
                    this.charCountText.addFocusListener(new CharCountFocusListener(this));
                    return this.charCountText;
                });
    }


    @Override
    protected void applyToConfiguration(MappingAction action)
    {
        super.applyToConfiguration(action);

        ((ShowFirstCharsInfo) action.getInfos().get(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS)).setShowFirstCharsValue(getCharCount());
    }


    @Override
    protected void loadFromConfiguration(MappingAction action)
    {
        super.loadFromConfiguration(action);

        ShowFirstCharsInfo info = (ShowFirstCharsInfo) action.getInfos().get(this.maskingMethod);

        // Text.setText raises a modify event, so once addListeners has run this load also sends
        // METHOD_UPDATE.
        this.charCountText.setText(Integer.toString(info.getShowFirstCharsValue()));
    }


    @Override
    protected void addListeners()
    {
        charCountText.addModifyListener(event -> eventHandler.handleEvent(DialogUpdateKind.METHOD_UPDATE, null));

        this.descriptionText.setText("This method masks all the characters of a field value excluding the first n characters.");

        layout();
    }


    /**
     * @return The char count.
     */
    public int getCharCount()
    {
        var text = this.charCountText.getText();
        // A blank field returns the default without touching the text; since the verify listener
        // admits only digits, parsing fails only on overflow, e.g. "99999999999" exceeds int, so
        // the catch rewrites the field to the default and returns it.
        if (StringUtils.isBlank(text))
            return MaskingDefaults.defaultCharCount;
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            this.charCountText.setText(Integer.toString(MaskingDefaults.defaultCharCount));
            return MaskingDefaults.defaultCharCount;
        }
    }
}
