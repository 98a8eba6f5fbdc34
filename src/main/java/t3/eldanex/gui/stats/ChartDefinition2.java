/*
 * Holds one chart's series and a rolling window of up to 150 sample documents, turning each new
 * sample into one point per series. addDocument appends the sample, reads each series' value by a
 * dotted key, optionally replaces it with the change since the previous sample, and keeps every
 * series at 150 points by back-filling and trimming. Point times are whole seconds since this
 * object was built; the two formatters are only stored here.
 */
package t3.eldanex.gui.stats;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.BinaryTypeNames;
import t3.utils.gui.chart.data.ChartPoint;

/**
 * chart definition & values
 */
class ChartDefinition2 {

    /**
     * Caps both the sample list and each series' point list.
     */
    public static final int MAX_SAMPLES = 150;

	final int id;
	final String title;
	final String description;
	final List<ChartDefinition> series;
    final List<Document> samples;
    
    final long startNanos;
    final Instant startTime;
    /**
     * Spacing in seconds used to back-date padding points; starts at 1 and is changed by
     * setInterval.
     */
    long intervalSeconds;

    final Function primaryFormatter;
    final Function secondaryFormatter;

	ChartDefinition2( int id,
		String title,
		String description,
		List<ChartDefinition> srs )
	{
		// The default formatters render a plotted value with formatDecimal on its double value and
		// a delta with formatNumber.
		this(
			id,
			title,
			description,
			srs,
			(Function<Number, String>) (value) -> {
			    return BinaryTypeNames.formatDecimal(value.doubleValue());
			},
			(Function<Number, String>) (delta) -> {
                return BinaryTypeNames.formatNumber(delta);
            }
		);
	}

	ChartDefinition2( int id,
		String title,
		String description,
		List<ChartDefinition> srs,
        Function primaryFormatter,
        Function secondaryFormatter
	) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.series = srs;

        startNanos = System.nanoTime();
        startTime = Instant.now();
        intervalSeconds = 1;

        samples = new ArrayList<>(MAX_SAMPLES);

        this.primaryFormatter = primaryFormatter;
        this.secondaryFormatter = secondaryFormatter;
	}

    /**
     * add a sample document to chart definition
     */
    void addDocument(Document doc) {

        samples.add(doc);
        if( samples.size() > MAX_SAMPLES ) {
            samples.remove(0);
        }

        // One timestamp is taken for the whole call, so every series gets its new point at the
        // same time.
        final Long now = System.nanoTime();

        series.forEach( (ChartDefinition ser) -> {
            Document val = samples.get(samples.size()-1);
            Number number = extractNumber(ser.key, val);
            if( number == null ) {
                Logger.debug("Null value for '"+ser.key + ".");
            }

            // A missing value or, for delta series, a missing previous value is plotted as 0.0
            // below.
            if( ser.visibleByDefault && number != null ) {
                // we should calculate difference instead of actual value
                if( samples.size() < 2 ) {
                    number = null;
                } else {
                    val =  samples.get(samples.size()-2);
                    Number delta = extractNumber(ser.key, val);
                    if( delta == null ) {
                        number = null;
                    } else {
                        number = number.doubleValue() - delta.doubleValue();
                    }
                }
            }

            List serPoints = ser.series;
            // Padding example: with an empty series, interval 1 and 10 seconds elapsed, points go
            // in at -140, -139 up to 9, then the current point at 10; the trim below then drops
            // -140, leaving 150 points.
            while( serPoints.size() < MAX_SAMPLES ) {
                // pad the series with points dated before the first sample
                serPoints.add(
                    new ChartPoint(
                        TimeUnit.SECONDS.convert( now - startNanos, TimeUnit.NANOSECONDS )
                            - (MAX_SAMPLES-serPoints.size())*intervalSeconds,
                        ( number == null ? 0.0 : number.doubleValue() )
                    ).setSeries(ser)
                );
            }
            serPoints.add(
                new ChartPoint(
                    TimeUnit.SECONDS.convert( now - startNanos, TimeUnit.NANOSECONDS ),
                    ( number == null ? 0.0 : number.doubleValue() )
                ).setSeries(ser)
            );

            while( serPoints.size() > MAX_SAMPLES ) {
                serPoints.remove(0);
            }
        });
    }

    /**
     * Walks the key's dotted path, e.g. "a.b.c" reads a, then b, then the number under c; a null
     * key, a key made only of dots, a missing level or a value of the wrong type all give null.
     */
    private Number extractNumber(String key, Document doc) {
        if( key == null ) {
            return null;
        }
        String pathEls[] = key.split( "\\." );
        if( pathEls.length <= 0 ) {
            return null;
        }
        try {
            Document operand = doc;
            for (int i = 0; i < pathEls.length-1; i++ ) {
                if( operand == null ) {
                    return null;
                }
                operand = (Document) operand.get(pathEls[i]);
            }
            if( operand == null ) {
                return null;
            }
            return (Number)operand.get(pathEls[pathEls.length-1]);
        } catch( Exception ex ) {
            Logger.debug(ex, "Failed to extract value.");
            return null;
        }
    }

    /**
     * Converts to whole seconds, truncating, so 1500 milliseconds becomes 1 and anything under a
     * second becomes 0.
     */
    public void setInterval(long amount, TimeUnit unit) {
        intervalSeconds = TimeUnit.SECONDS.convert(amount, unit);
    }

    /**
     * Empties the plotted points of every series but keeps the sample list, so the next delta
     * still uses the last stored sample.
     */
    public void clearPoints() {
        series.forEach((ChartDefinition s) -> s.series.clear());
    }
}
