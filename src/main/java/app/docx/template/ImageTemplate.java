/*
 * Templates a docx image block by turning every blip embed reference into the IMAGE_ID
 * placeholder, so one source serves any image. The title is escaped as a literal and the id as
 * XML.
 */
package app.docx.template;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImageTemplate extends Template {

    public ImageTemplate(TemplateType type, String src) {
        super(type, withImagePlaceholder(src));
        // This check runs on the unmodified source and accepts only ids made of letters and
        // digits.
        Matcher matcher = Pattern.compile("<a:blip r:embed=\"[a-zA-Z0-9]+\">").matcher(src);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Could not find embedded image section in chart template source.");
        }
    }

    private static String withImagePlaceholder(String src) {
        return src.replaceAll("<a:blip r:embed=\"[^\"]+\">", "<a:blip r:embed=\"{{{IMAGE_ID}}}\">");
    }

    protected ImageTemplate resetImage() {
        super.resetValues();
        setTitle("");
        setImageId("");
        return this;
    }

    public ImageTemplate setTitle(String title) {
        putValue("title", escapeLiteral(title));
        return this;
    }

    public ImageTemplate setImageId(String id) {
        putValue("image_id", escapeXml(id));
        return this;
    }

    @Override
    protected Template resetValues() {
        return resetImage();
    }
}
