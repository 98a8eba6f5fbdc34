/*
 * Holds the settings and outcome of one export run, plus the summary tree rooted at topLevelDoc,
 * and moves it to and from XML through XmlSerializer. When the class is initialized, the static
 * block passes registerConverters, as a Consumer of XStream, to XmlSerializer.configure. saveTo
 * and load are the two entry points, and load hands back the result typed as ExportReport.
 */
package app.report.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.function.Consumer;

import app.utils.XmlSerializer;

public class ExportBase {
	public MemberSummary topLevelDoc;
	public String collection;
	public String connectionInfoId;
	public String connectionInfo;
	public String database;
	public Date endTimestamp;
	public String file;
	public boolean isAborted;
	public boolean isError;
	public boolean isSaved;
	public boolean isOmitArrayElements;
	public String limit;
	public int docLimit;
	public String path;
	public String queryBase;
	public Date startTimestamp;
	public String userName;
	public String sortBase;
	public long totalDocs;
	public boolean isView;
	
	
	public void saveTo(OutputStream os) {
		XmlSerializer.toXML(this, os);
	}
	
	/**
	 * Plain downcast of this; it succeeds only when the object is an ExportReport, otherwise the
	 * cast throws ClassCastException.
	 */
	public ExportReport toReport() {
		return (ExportReport)this;
	}
	
	/**
	 * Reads one object from the stream. Any result that is not an ExportBase raises
	 * XStreamException naming its class, and the accepted result is cast to ExportReport.
	 */
	public static ExportReport load(InputStream is) {
		Object o = XmlSerializer.fromXML(is);
		if(o instanceof ExportBase) {
			return ((ExportReport)o);
		} else {
			throw new XStreamException("Unexpected data type " + o.getClass());
		}
	}
	
	static {
		// Runs once, when the class is initialized, which happens before saveTo or load can
		// execute.
		XmlSerializer.configure((Consumer<XStream>) ExportBase::registerConverters);
	}
	
	/**
	 * Pairs each model class with a short element alias and its converter. The aliases name the
	 * elements in saved files, so changing one stops files written with the old alias from mapping
	 * to that class.
	 */
	private static void registerConverters(XStream x) {
		x.alias("AR", ExportReport.class);
		x.registerConverter(new ExportReportConverter());
		x.alias("AN", Summary.class);
		x.registerConverter(new SummaryConverter());
		x.alias("FN", MemberSummary.class);
		x.registerConverter(new MemberSummaryConverter());
		x.alias("IN", TypedSummary.class);
		x.registerConverter(new TypedSummaryConverter());
		x.alias("BiSu", TypeCounts.class);
		x.registerConverter(new TypeCountsConverter());
		x.alias("StSu", WhitespaceMetrics.class);
		x.registerConverter(new WhitespaceMetricsConverter());
		x.alias("HiSu", Metrics.class);
		x.registerConverter(new MetricsConverter());
		x.alias("HiSuEn", Bucket.class);
		x.registerConverter(new BucketConverter());
		x.alias("DaSu", Lookups.class);
		x.registerConverter(new LookupsConverter());
		x.alias("BoSu", Counts.class);
		x.registerConverter(new CountsConverter());
		x.alias("TVSu", TypeSummary.class);
		x.registerConverter(new TypeSummaryConverter());
		x.alias("OIN", FieldsSummary.class);
		x.registerConverter(new FieldsSummaryConverter());
		x.alias("NGI", InstanceSummary.class);
		x.registerConverter(new InstanceSummaryConverter());
		x.alias("AIN", AttributeSummary.class);
		x.registerConverter(new AttributeSummaryConverter());
	}
}
