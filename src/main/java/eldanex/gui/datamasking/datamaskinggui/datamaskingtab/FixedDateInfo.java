/*
 * Holds one fixed date, which starts as MaskingDefaults.createdDate, and round-trips it through a
 * map under the key "fixedDate". toMap stores the Date.toString() text, and fromMap parses that
 * text back with a US-locale pattern. When "timezoneRandomDate" is present, parsing uses the time
 * zone it names.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class FixedDateInfo implements DMConfigurationInfo {
    private Date fixedDate = MaskingDefaults.createdDate;

    public Date getFixedDate() {
        return fixedDate;
    }

    public void setFixedDate( Date fixedDate ) {
        this.fixedDate = fixedDate;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( !(obj instanceof FixedDateInfo) )
            return false;
        FixedDateInfo that = (FixedDateInfo) obj;
        return fixedDate.equals(that.fixedDate);
    }

    @Override
    public void fromMap( final Map tree ) {
        final Object fixedDate = tree.get("fixedDate");
        final Object timeZoneRandom = tree.get("timezoneRandomDate");

        // Date.toString() always writes English day and month names
        SimpleDateFormat format = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
        if ( timeZoneRandom != null ) {
            // An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT rather than
            // fail.
            format.setTimeZone(TimeZone.getTimeZone((String) timeZoneRandom));
        }

        if ( fixedDate != null ) {
            try {
                final Date fixedDateDate = format.parse((String) fixedDate);
                this.setFixedDate(fixedDateDate);
            } catch ( final ParseException e ) {
                // On a parse failure, the error is only logged, so the previously held date stays
                // in place.
                Logger.error(e);
            }
        }
    }

    @Override
    public void toMap( final Map tree ) {
        tree.put("fixedDate", this.getFixedDate().toString());
    }
}
