package app.report.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import org.junit.jupiter.api.Test;

/**
 * Schema analysis reports are saved with XStream; histogram buckets use their own converter.
 */
class BucketConverterTest {

    @Test
    void bucketSurvivesSaveAndLoad() {
        XStream xs = new XStream();
        xs.allowTypes(new Class[] {Bucket.class});
        xs.alias("HiSuEn", Bucket.class);
        xs.registerConverter(new BucketConverter());

        Bucket bucket = new Bucket();
        bucket.countInBucket = 4;
        bucket.countInTotal = 17;
        bucket.lowerBound = 1.5;
        bucket.upperBound = 2.75;

        String xml = xs.toXML(bucket);
        assertTrue(xml.startsWith("<HiSuEn>"));
        Bucket loaded = (Bucket) xs.fromXML(xml);
        assertEquals(4, loaded.countInBucket);
        assertEquals(17, loaded.countInTotal);
        assertEquals(1.5, loaded.lowerBound);
        assertEquals(2.75, loaded.upperBound);
    }
}
