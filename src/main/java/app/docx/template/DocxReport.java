/*
 * Builds a Word document from a template .docx bundled as a class-path resource. The constructor
 * unpacks it into a timestamped work directory and cuts the marked template section out of
 * word/document.xml, keeping the XML before and after it. Each add method renders one of those
 * templates and appends the XML to an in-memory body, while images are written straight into
 * word/media. writeFile then joins header, body and trailer, inserts the table of contents at the
 * recorded page-break offset, adds image relationships, zips the folder into the output file and
 * deletes the work directory.
 */
package app.docx.template;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import t3.utils.Platform;
import t3.utils.DocumentConverter;

public class DocxReport implements DocumentWriter {
	/**
	 * Parsed templates keyed by TemplateType. After construction it holds one entry for every enum
	 * constant, which the add methods look up and cast to the concrete class chosen in
	 * parseTemplates.
	 */
	Map templates = new ConcurrentHashMap<>();
	private int imageCounter = 0;
	/**
	 * Maps the first eight bytes of an image's MD5 digest to the name it was stored under, so
	 * identical image data is written once and shares one relationship id.
	 */
	private final Map imageIds = new ConcurrentHashMap();
	private File workDir;
	/**
	 * Rendered XML for everything added so far; it becomes the part between header and trailer
	 * when the document is written.
	 */
	private final StringBuilder body = new StringBuilder();
	/**
	 * Character offset into body where the table of contents goes; -1 means addPageBreak was never
	 * called and no table of contents is rendered.
	 */
	private int tocOffset = -1;
	/**
	 * AnchorEntry objects in the order headings were added, used both for numbering the next label
	 * and for the table of contents.
	 */
	private List headings = new ArrayList();
	/**
	 * XML of word/document.xml before the paragraph holding the BEGIN_TEMPLATES marker; trailer
	 * holds everything after the END_TEMPLATES paragraph, so the template definitions never reach
	 * the output.
	 */
	private String header;
	private String trailer;

	public DocxReport() {
		// Determine working directory for unzipping the template.
		if (Platform.isWindows()) {
			workDir = new File("C:\\temp\\" + System.currentTimeMillis());
		} else if (Platform.isMac()) {
			// On macOS the per-user TMPDIR is used when it is set and not blank; otherwise the
			// path is relative to the process's working directory.
			final String tempDir = System.getenv("TMPDIR");
			if (StringUtils.isNotBlank(tempDir)) {
				workDir = new File(tempDir + "/3T/" + System.currentTimeMillis());
			} else {
				workDir = new File("temp/3T/" + System.currentTimeMillis());
			}
		} else { // for all other cases.
			workDir = new File("temp/3T/" + System.currentTimeMillis());
		}
		// Fall back to a relative working directory if it could not be created.
		if (!workDir.mkdirs()) {
			// mkdirs also returns false when the directory already exists, and in that case this
			// relative path is used instead.
			workDir = new File("temp/3T/" + System.currentTimeMillis());
			workDir.mkdirs();
		}
		// Order matters: parseTemplates reads src/word/document.xml, which only exists after
		// extractTemplate has unpacked the template.
		extractTemplate();
		parseTemplates();
	}

	private void parseTemplates() {
		// Read and parse the template source.
		String xml;
		try (InputStream stream = new FileInputStream(new File(workDir, "src/word/document.xml"))) {
			xml = IOUtils.toString(stream, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Searching for the range of the template definitions in the document.xml.
		final int begin = xml.indexOf("<w:t>///BEGIN_TEMPLATES</w:t>");
		final int end = xml.indexOf("<w:t>///END_TEMPLATES</w:t>");
		// Widens the range from the marker text to the whole paragraphs holding the two markers;
		// the + 6 steps past the 6-character '</w:p>' tag.
		final int beginTemplates = xml.lastIndexOf("<w:p ", begin);
		final int endTemplates = xml.indexOf("</w:p>", end) + 6;
		// Save the code before the template definitions and after.
		header = xml.substring(0, beginTemplates);
		trailer = xml.substring(endTemplates);
		final String templateSection = xml.substring(beginTemplates, endTemplates);
		// Scans the template section for individual templates.
		int templateIndex = 0;
		while (true) {
			// Each instruction is run text starting with '///'. The + 8 below skips the 8
			// characters of '<w:t>///', so tag holds the instruction name, e.g.
			// 'BEGIN_HEADING_1_TEMPLATE'.
			templateIndex = templateSection.indexOf("<w:t>///", templateIndex);
			if (templateIndex < 0) {
				break;
			}
			templateIndex += 8;
			final int endIndex = templateSection.indexOf("</w:t>", templateIndex);
			String tag = templateSection.substring(templateIndex, endIndex);
			TemplateType type;
			int beginIndex;
			// Inline form: the source is the runs after the one holding the opening tag, up to but
			// not including the run whose text is ')'. Cutting the 10 characters of '_TEMPLATE('
			// turns 'INLINE_BOLD_TEXT_TEMPLATE(' into 'INLINE_BOLD_TEXT'.
			if (tag.startsWith("INLINE_") && tag.endsWith("_TEMPLATE(")) {
				type = TemplateType.parse(tag.substring(0, tag.length() - 10));
				beginIndex = templateSection.indexOf("</w:r>", templateIndex) + 6;
				// The index lands one before the '<w:r>' of the closing run, and the increment
				// after the branches adds the 1 back, so the substring ends exactly at that run
				// and scanning resumes there.
				templateIndex = templateSection
						.lastIndexOf("<w:r>", templateSection.indexOf("<w:t>)</w:t>", templateIndex)) - 1;
			} else if (tag.equals("BEGIN_TEMPLATES") || tag.equals("END_TEMPLATES")
					|| tag.startsWith("END_") && tag.endsWith("_TEMPLATE")) {
				// Markers that only delimit a range are skipped; the scan resumes right after
				// their text.
				continue;
			} else if (tag.startsWith("BEGIN_") && tag.endsWith("_TEMPLATE")) {
				// Block form: 'BEGIN_HEADING_1_TEMPLATE' loses the 6-character 'BEGIN_' and the
				// 9-character '_TEMPLATE', giving 'HEADING_1'. The source is the paragraphs
				// between the BEGIN paragraph and the paragraph holding the matching END marker.
				final String name = tag.substring(6, tag.length() - 9);
				type = TemplateType.parse(name);
				beginIndex = templateSection.indexOf("</w:p>", templateIndex) + 6;
				templateIndex = templateSection.lastIndexOf("<w:p ", templateSection.indexOf(
						"<w:t>///END_" + name + "_TEMPLATE</w:t>", templateIndex))
						- 1;
			} else {
				throw new IllegalArgumentException("Unrecognized template instruction '" + tag + "'.");
			}
			templateIndex++;
			final String templateSource = templateSection.substring(beginIndex, templateIndex);
			// Template source must not contain the special sequence '>///'.
			if (templateSource.contains(">///")) {
				// Every marker inside '<w:t>///' contains '>///', so this rejects any source that
				// spans another instruction.
				throw new IllegalArgumentException("Template source contains special sequence >///.");
			}
			if (templates.containsKey(type)) {
				throw new IllegalArgumentException("Duplicate template definition for '" + type + "'.");
			}
			Template template;
			// The enum constant decides which template class renders it; the add methods later
			// cast to exactly these classes, so a change here must match those casts.
			switch (type) {
			case InlineText:
			case InlineBoldText:
			case InlineBoldItalicText:
			case InlineItalicText:
			case InlineMonospace:
			case InlineObjectPathElement:
			case InlineArrayPathElement:
			case InlineBinaryPathElement:
			case InlineBoolPathElement:
			case InlineCodePathElement:
			case InlineDatePathElement:
			case InlineIdPathElement:
			case InlineInt32PathElement:
			case InlineInt64PathElement:
			case InlineDecimal128PathElement:
			case InlineMaxKeyPathElement:
			case InlineMinKeyPathElement:
			case InlineDoublePathElement:
			case InlineNumericPathElement:
			case InlineOtherPathElement:
			case InlineReferencePathElement:
			case InlineRegexPathElement:
			case InlineStringPathElement:
			case InlineSymbolPathElement:
			case InlineTimePathElement:
				template = new TextRunTemplate(type, templateSource);
				break;
			case TableOfContents:
				template = new TableOfContentsTemplate(type, templateSource);
				break;
			case Paragraph:
				template = new ContentTemplate(type, templateSource);
				break;
			case CoverPage:
				template = new CoverPageTemplate(type, templateSource);
				break;
			case Comment:
				template = new NestedTextTemplate(type, templateSource);
				break;
			case Chart:
				template = new ImageTemplate(type, templateSource);
				break;
			case Query:
				template = new NestedTextTemplate(type, templateSource);
				break;
			case SortBy:
				template = new SortedLimitedTemplate(type, templateSource);
				break;
			case Heading1:
			case Heading2:
			case Heading3:
			case Heading4:
			case Heading5:
			case Heading6:
			case Heading7:
			case Heading8:
			case Heading9:
				template = new HeadingEntry(type, templateSource);
				break;
			default:
				throw new RuntimeException("Template '" + type + "' was not handled.");
			}
			templates.put(type, template);
		}

		// Every TemplateType must be defined in the document, so a template document missing any
		// definition fails here at construction rather than at the first add call.
		for (final TemplateType t : TemplateType.values()) {
			if (!templates.containsKey(t)) {
				throw new IllegalArgumentException("No template definition given for '" + t + "'.");
			}
		}
		// Assign the template for the query run style.
		NestedTextTemplate queryTemplate = (NestedTextTemplate) templates.get(TemplateType.Query);
		// This linking needs the complete map, which is why it follows the loop: Query and SortBy
		// render their text with the InlineMonospace run style.
		queryTemplate.setRunStyle((AbstractTemplate) templates.get(TemplateType.InlineMonospace));
		SortedLimitedTemplate sortLimitTemplate = (SortedLimitedTemplate) templates.get(TemplateType.SortBy);
		sortLimitTemplate.setRunStyle((AbstractTemplate) templates.get(TemplateType.InlineMonospace));
	}

	/*
	 * Transfer the contents from the resources into the work folder.
	 */
	private void extractTemplate() {
		try {
			try (
					// Copy the template as zip-file from resources to the working directory.
					final InputStream input = getClass().getClassLoader()
							.getResourceAsStream("t3/schemaexplorer/docx/template.docx");
					final OutputStream output = new FileOutputStream(new File(workDir, "template.docx"))) {
				IOUtils.copy(input, output);
			}
			// Unzip the template into the working directory.
			try (final ZipFile zipFile = new ZipFile(new File(workDir, "template.docx"))) {
			// Entries are copied under src/ with their paths kept, e.g. 'word/document.xml'
			// becomes src/word/document.xml, which is the layout parseTemplates and zipSource
			// read.
			final List<ZipEntry> zipItems = zipFile.stream().collect(Collectors.toList());
			for (final ZipEntry zipEntry : zipItems) {
				// Directory entries carry no data; the folders are created from each file's parent
				// instead.
				if (zipEntry.isDirectory()) {
					continue;
				}
				final File out = new File(new File(workDir, "src"), zipEntry.getName());
				out.getParentFile().mkdirs();
				try (
						final InputStream input = zipFile.getInputStream(zipEntry);
						final OutputStream output = new FileOutputStream(out)) {
					IOUtils.copy(input, output);
				}
			}
			}
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a hash key")
	public String addImage(String name, byte[] data) {
		try {
			// The first eight bytes of the MD5 digest serve as the dedup key. A second call with
			// equal data returns the first name and writes no new file.
			final long hashKey = ByteBuffer.wrap(DigestUtils.md5(data)).getLong();
			final String id = (String) imageIds.get(hashKey);
			if (id != null) {
				return id;
			}
			String imageName;
			File targetFile;
			// Tries name_0, name_1 and so on until no such file exists in word/media, e.g. 'chart'
			// becomes 'chart_0' stored as media/chart_0.png. The returned name is also the
			// relationship id that writeRelationships adds.
			do {
				imageName = name + "_" + imageCounter++;
				targetFile = new File(workDir + "/src/word/media/" + imageName + ".png");
				targetFile.getParentFile().mkdirs();
			} while (targetFile.exists());
			try (OutputStream output = new FileOutputStream(targetFile)) {
				IOUtils.write(data, output);
				output.flush();
			}
			imageIds.put(hashKey, imageName);
			return imageName;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public TextBuilder getBuilder() {
		final List items = new ArrayList();
		return new ParagraphBuilder(this, items);
	}

	@Override
	public void addFragment(DocumentFragment fragment) {
		// Only ParagraphElement fragments are accepted; any other fragment type fails the cast
		// with a ClassCastException.
		final ParagraphElement paragraph = (ParagraphElement) fragment;
		final ContentTemplate template = (ContentTemplate) templates.get(TemplateType.Paragraph);
		// The one shared Paragraph template is reset before each use, so runs from an earlier
		// paragraph do not carry over.
		body.append(template.resetContent().addRuns(paragraph.items).render());
	}

	@Override
	public void addHeading(HeadingLevel level, String text) {
		AnchorEntry entry = new AnchorEntry();
		TemplateType type;
		switch (level) {
		case Heading1:
			type = TemplateType.Heading1;
			entry.level = 1;
			break;
		case Heading2:
			type = TemplateType.Heading2;
			entry.level = 2;
			break;
		case Heading3:
			type = TemplateType.Heading3;
			entry.level = 3;
			break;
		case Heading4:
			type = TemplateType.Heading4;
			entry.level = 4;
			break;
		case Heading5:
			type = TemplateType.Heading5;
			entry.level = 5;
			break;
		case Heading6:
			type = TemplateType.Heading6;
			entry.level = 6;
			break;
		case Heading7:
			type = TemplateType.Heading7;
			entry.level = 7;
			break;
		case Heading8:
			type = TemplateType.Heading8;
			entry.level = 8;
			break;
		case Heading9:
			type = TemplateType.Heading9;
			entry.level = 9;
			break;
		default:
			throw new RuntimeException("Missing template for headline style '" + level + "'.");
		}
		// Labels number headings from zero in the order added, e.g. the third heading gets
		// 'Headline_2'; the table of contents uses these labels.
		entry.label = "Headline_" + headings.size();
		entry.text = text;
		HeadingEntry template = (HeadingEntry) templates.get(type);
		body.append(template.reset().setLabel(entry.label).setText(text).render());
		headings.add(entry);
	}

	/**
	 * Only the last call counts, because each call overwrites the offset; nothing is appended to
	 * the body here.
	 */
	@Override
	public void addPageBreak() {
		// Remember the position where the table of contents gets inserted.
		tocOffset = body.length();
	}

	@Override
	public void addTimedEntry(Object queryDoc, Object sortDoc, long count) {
		// Both arguments must be org.bson.Document instances, or the casts fail.
		final String queryString = toJson2((Document) queryDoc);
		final String sortString = toJson2((Document) sortDoc);
		NestedTextTemplate template = (NestedTextTemplate) templates.get(TemplateType.Query);
		body.append(template.resetText().setText(queryString).render());
		// An empty sort document prints as '{}', and then no sort entry is rendered; otherwise
		// count is shown as the limit.
		if (!sortString.equals("{}")) {
			body.append(((SortedLimitedTemplate) templates.get(TemplateType.SortBy))
					.resetSort()
					.setSortBy(sortString)
					.setLimit("" + count)
					.render());
		}
	}

	/**
	 * The JSON from DocumentConverter is parsed into a plain Map and printed again with Gson's
	 * pretty printing, which gives indented output.
	 */
	private String toJson2(Document queryDoc) {
		final Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson((Object) new Gson().fromJson(DocumentConverter.toJson(queryDoc), Map.class));
	}

	@Override
	public void addRow(String aspect, String property, String encoding, String value) {
		CoverPageTemplate template = (CoverPageTemplate) templates.get(TemplateType.CoverPage);
		// aspect, property, encoding and value fill the cover-page template's first, second, third
		// and fourth slots, whatever the order of the setter calls.
		body.append(template.reset().setFirst(aspect).setFourth(value).setSecond(property).setThird(encoding).render());
	}

	@Override
	public void addKeyValue(String title, String imageId) {
		// imageId should be a name returned by addImage, since only those names get a relationship
		// entry in the written document.
		body.append(((ImageTemplate) templates.get(TemplateType.Chart))
				.resetImage()
				.setTitle(title)
				.setImageId(imageId)
				.render());
	}

	@Override
	public void writeFile(File outputFile, ProgressListener listener) {
		try {
			if (listener != null) {
				listener.setText("Writing DOCX-file...");
			}
			// Order matters: both parts must be rewritten in the src folder before zipSource packs
			// it.
			writeDocumentXml();
			writeRelationships();
			File temp = zipSource();
			// The work directory is deleted in every case, so the same instance cannot write a
			// file a second time.
			FileUtils.deleteQuietly(outputFile);
			FileUtils.copyFile(temp, outputFile);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		} finally {
			FileUtils.deleteQuietly(workDir);
		}
	}

	/**
	 * Zips the staged source folder of the work directory into a docx file.
	 *
	 * @return the created file inside the work directory
	 * @throws IOException if writing the zip file fails
	 */
	private File zipSource() throws IOException {
		// temp.docx sits beside src rather than inside it, so it is not packed into its own
		// archive.
		final File temp = new File(workDir, "temp.docx");
		try (OutputStream output = new FileOutputStream(temp); ZipOutputStream zip = new ZipOutputStream(output)) {
			final URI base = new File(workDir, "src/").toURI();
			final Collection<File> files = FileUtils.listFiles(new File(workDir, "src/"), null, true);
			files.forEach(file -> {
				try {
					// Entry names are paths relative to src, e.g. 'word/document.xml', which
					// matches the layout inside a docx.
					String name = base.relativize(file.toURI()).getPath();
					zip.putNextEntry(new ZipEntry(name));
					try (InputStream in = new FileInputStream(file)) {
						IOUtils.copy(in, zip);
					}
					zip.closeEntry();
				} catch (final IOException ex) {
					throw new RuntimeException(ex);
				}
			});
		}
		return temp;
	}

	private void writeDocumentXml() throws IOException {
		StringBuilder document = new StringBuilder(body.toString());
		// Insert the table of content.
		if (tocOffset >= 0) {
			TableOfContentsTemplate tocTemplate = (TableOfContentsTemplate) templates.get(TemplateType.TableOfContents);
			document.insert(tocOffset, tocTemplate.resetContent().setAnchors(headings).render());
		}
		document.insert(0, header);
		document.append(trailer);
		try (OutputStream output = new FileOutputStream(new File(workDir, "src/word/document.xml"))) {
			IOUtils.write(document.toString(), output, StandardCharsets.UTF_8);
			output.flush();
		}
	}

	private void writeRelationships() throws IOException {
		StringBuilder code;
		try (InputStream input = new FileInputStream(new File(workDir, "src/word/_rels/document.xml.rels"))) {
			code = new StringBuilder(IOUtils.toString(input, StandardCharsets.UTF_8));
		}
		// Everything from the closing tag onward is cut, so new Relationship elements can be
		// appended and the tag written back last.
		code.replace(code.indexOf("</Relationships>"), code.length(), "");
		// Each distinct image gets one entry, whose Id and media file name are both its stored
		// name.
		for (final String id : (Collection<String>) imageIds.values()) {
			code.append("<Relationship Id=\"" + id
					+ "\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"media/"
					+ id + ".png\"/>");
		}
		code.append("</Relationships>");
		try (OutputStream output = new FileOutputStream(new File(workDir, "src/word/_rels/document.xml.rels"))) {
			IOUtils.write(code.toString(), output, StandardCharsets.UTF_8);
			output.flush();
		}
	}

	@Override
	public void addText(String text) {
		body.append(((TextTemplate) templates.get(TemplateType.Comment)).resetText().setText(text).render());
	}
}
