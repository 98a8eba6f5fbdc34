package t3.utils.support;

import t3.utils.Resources2;

/**
 * A link to the support ticket form, prefilled by {@link TechSupportUrl} with what is known of the
 * user, their licence and system, and tagged with where in the application it was opened.
 */
public final class SupportUrlBuilder
{
	private final Resources2 url;

	SupportUrlBuilder(Resources2 url)
	{
		this.url = url;
	}

	/** The prefilled support ticket link; same as {@link TechSupportUrl#create()}. */
	public static SupportUrlBuilder buildTechSupportUrl()
	{
		return TechSupportUrl.create();
	}

	/** Where the link was placed (utm_source), such as "email-verification-dialog". */
	public SupportUrlBuilder source(String source)
	{
		return new SupportUrlBuilder(url.withSource(source));
	}

	/** What kind of element the link is (utm_medium), such as "link" or "button". */
	public SupportUrlBuilder medium(String medium)
	{
		return new SupportUrlBuilder(url.withMedium(medium));
	}

	/** Which variant of the element (utm_content), such as "contact-support". */
	public SupportUrlBuilder content(String content)
	{
		return new SupportUrlBuilder(url.withContent(content));
	}

	public Resources2 toResource()
	{
		return url;
	}

	/** The address with all its parameters. */
	public String toUrl()
	{
		return url.toUrl();
	}

	@Override
	public String toString()
	{
		return toUrl();
	}
}
