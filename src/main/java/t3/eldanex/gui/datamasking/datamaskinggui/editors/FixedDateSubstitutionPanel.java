/*
 * Edits the fixed-date masking method with a date picker and a time picker whose combined value
 * replaces the field. The constructor builds both rows and shows MaskingDefaults.createdDate,
 * loadFromConfiguration shows the stored FixedDateInfo date, and applyToConfiguration joins the
 * two pickers into one date and stores it. Both directions split or join the date through a
 * Calendar in the default time zone.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FixedDateInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingAction;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import t3.ui.FeatureFlags;
import t3.utils.LicenseChecker;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Editor panel for the fixed date substitution method.
 */
class FixedDateSubstitutionPanel extends MaskingEditorBase
{
    private DateTime timePicker;
    private DateTime datePicker;


    /**
     * Creates the Panel.
     *
     * @param parent The parent panel.
     * @param handler The handler.
     */
    public FixedDateSubstitutionPanel(final Composite parent, final DialogEventHandler handler)
    {
        super(parent, handler, false);

        this.maskingMethod = MaskingMethod.FIXED_DATE;

        // The picker fields are assigned inside these factories, and the initialisation at the end
        // of the constructor dereferences them, so both rows must be built before it runs.
        FeatureFlags.addRow(this,
                "New date:",
                parent2 -> {
                    var row = new Composite(parent2, 0);
                    row.setLayout(LayoutBuilder.create()
                                               .build());
                    row.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(false, false).build());

                    datePicker = new DateTime(row, 8404996);
                    datePicker.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());

                    return row;
                });

        FeatureFlags.addRow(this,
                "New time:",
                parent1 -> {
                    var row = new Composite(parent1, 0);
                    row.setLayout(LayoutBuilder.create()
                                               .build());
                    row.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(false, false).build());

                    timePicker = new DateTime(row, SWT.TIME);
                    timePicker.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).build());

                    return row;
                });


        Calendar cal = Calendar.getInstance();
        cal.setTime(MaskingDefaults.createdDate);

        // Calendar.MONTH is zero-based, the same range DateTime.setDate takes, so the month passes
        // through without an offset.
        datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        timePicker.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }


    @Override
    protected void applyToConfiguration(MappingAction action)
    {
        super.applyToConfiguration(action);

        FixedDateInfo info = (FixedDateInfo) action.getInfos().get(MaskingMethod.FIXED_DATE);

        // Date.toString writes English day and month abbreviations, which is why the parser is
        // fixed to Locale.ENGLISH.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        Calendar cal = Calendar.getInstance();
        // The six picked fields replace those of the current time; the text round trip below keeps
        // only whole seconds, since neither Date.toString nor the pattern includes milliseconds.
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), timePicker.getHours(), timePicker.getMinutes(), timePicker.getSeconds());

        try
        {
            // The picked moment is written as text with Date.toString and read back with the
            // pattern; on a ParseException the error is logged and the info keeps its previous
            // date.
            info.setFixedDate(sdf.parse(cal.getTime().toString()));
        }
        catch (ParseException e)
        {
            Logger.error(e);
        }
    }


    @Override
    protected void loadFromConfiguration(MappingAction action)
    {
        super.loadFromConfiguration(action);

        FixedDateInfo info = (FixedDateInfo) action.getInfos().get(this.maskingMethod);

        Calendar cal = Calendar.getInstance();
        // Calendar.setTime needs a non-null date, so the stored FixedDateInfo must already hold
        // one.
        cal.setTime(info.getFixedDate());

        datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        timePicker.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }


    @Override
    protected void addListeners()
    {
        // Both pickers report changes as METHOD_UPDATE through the same listener type.
        datePicker.addSelectionListener(new DateTimeUpdateListener(this));
        timePicker.addSelectionListener(new DateTimeUpdateListener(this));

        this.descriptionText.setText("This method replaces the field value with a " +
                                 "fixed date and time. In case the date is not set explicitly, " + LicenseChecker.getProductName() + " will use default values.");

        layout();
    }
}
