/*
 * Renders each row's capture time as a short date with a medium time, using the default locale's
 * pattern and the time zone chosen in application settings.
 */
package app.galtator.ui;

import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.properties.AppSettings;
import t3.utils.time.TimeFormatter;

class DateLabelProvider extends ColumnLabelProvider {

    final GaltaTorTab tab;

    DateLabelProvider(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public String getText( Object o ) {

        final HistoryRow row = (HistoryRow) o;

        // The pattern is rebuilt on every call, so a change to the default locale or the
        // configured zone shows on the next repaint.
        String pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM, Chronology.ofLocale(Locale.getDefault()), Locale.getDefault());

        return DateTimeFormatter.ofPattern(pattern)
            .withZone(TimeFormatter.toZoneId(AppSettings.instance().getTimeZone()))
            .format(row.item.getCaptureTime());
    }
}
