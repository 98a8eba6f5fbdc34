package t3.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Web addresses the application links to: pages of the product web site (documentation,
 * tutorials, purchase and renewal pages, support) and the error report server. Links opened from
 * dialogs carry tracking parameters, added with the with... methods, each of which returns a new
 * instance. The web site's base address comes from the system property
 * {@value #WEB_SITE_PROPERTY}; the error report server's from {@value #ERROR_SERVER_PROPERTY}.
 */
public class Resources2
{
	public static final String WEB_SITE_PROPERTY = "eldanex.website.url";
	public static final String ERROR_SERVER_PROPERTY = "eldanex.errorserver.url";

	private static final String WEB_SITE = System.getProperty(WEB_SITE_PROPERTY, "https://www.product.example");

	public static final Resources2 BUY = site("/buy");
	public static final Resources2 BUY_SEATS = site("/buy/seats");
	public static final Resources2 COMPARE_EDITIONS = site("/editions");
	public static final Resources2 FREE_TRIAL_LINK = site("/free-trial");
	public static final Resources2 LICENSE_MANAGER_LINK = site("/license-manager");
	public static final Resources2 LICENSE_HELP = site("/knowledge-base/licensing");
	public static final Resources2 LICENSE_HELP_CRITICAL = site("/knowledge-base/licensing/expired");
	public static final Resources2 LICENSE_RENEWAL = site("/renew");
	public static final Resources2 BASIC_RENEWAL = site("/renew/basic");
	public static final Resources2 PRO_RENEWAL = site("/renew/pro");
	public static final Resources2 ULTIMATE_RENEWAL = site("/renew/ultimate");
	public static final Resources2 CUSTOM_LICENSE_RENEWAL = site("/renew/custom");
	public static final Resources2 PROJECT_LICENSE_PRICING = site("/pricing/project-license");
	public static final Resources2 RENEWAL_URL = LICENSE_RENEWAL;
	public static final Resources2 RENEW = site("/account/renew");
	public static final Resources2 RENEW_ACCOUNT = site("/account/renew");
	public static final Resources2 RENEW_MONTHLY = site("/account/renew/monthly");
	public static final Resources2 RENEW_PRO = site("/account/renew/pro");
	public static final Resources2 RENEW_ULTIMATE = site("/account/renew/ultimate");
	public static final Resources2 RENEW_EXPIRED = site("/account/renew/expired");
	public static final Resources2 RENEW_EXPIRED_MONTHLY = site("/account/renew/expired/monthly");
	public static final Resources2 RENEW_EXPIRED_PRO = site("/account/renew/expired/pro");
	public static final Resources2 RENEW_EXPIRED_ULTIMATE = site("/account/renew/expired/ultimate");
	public static final Resources2 UPGRADE_ULTIMATE = site("/upgrade/ultimate");
	public static final Resources2 UPGRADE_ULTIMATE_SPECIAL = site("/upgrade/ultimate/special-offer");
	public static final Resources2 MEMORY_SETTINGS = site("/knowledge-base/memory-settings");
	public static final Resources2 SHELL_METHODS_REFERENCE = site("/knowledge-base/intellishell/shell-methods");
	public static final Resources2 SQL_TUTORIAL = site("/knowledge-base/sql-query");
	public static final Resources2 TUTORIAL_AGGREGATION = site("/tutorials/aggregation-editor");
	public static final Resources2 TUTORIAL_COLLECTION = site("/tutorials/collection-tab");
	public static final Resources2 TUTORIAL_INTELLISHELL = site("/tutorials/intellishell");
	public static final Resources2 SUPPORT = site("/support");
	public static final Resources2 SUPPORT_LINK = SUPPORT;
	public static final Resources2 TECH_SUPPORT = site("/support/ticket");
	public static final Resources2 SUPPORT_EMAIL = new Resources2("mailto:support@vendor.example", "support@vendor.example");

	/** MongoDB's hosted database service, which the quickstart page links to. */
	public static final Resources2 mongoAtlas = new Resources2("https://www.mongodb.com/atlas/database");

	/** Where crash and error reports are posted. */
	public static final Resources2 errorServer = new Resources2(
			System.getProperty(ERROR_SERVER_PROPERTY, "http://localhost:8095/error-report"));

	/** Pages the activation wizard links to. */
	public static final Links links = new Links();

	/** Texts of the feature tours. */
	public static final Messages messages = new Messages();

	private final String url;
	private final String label;
	private final Map<String, String> params;

	public Resources2(String url)
	{
		this(url, null);
	}

	private Resources2(String url, String label)
	{
		this(url, label, new LinkedHashMap<>());
	}

	private Resources2(String url, String label, Map<String, String> params)
	{
		this.url = url;
		this.label = label;
		this.params = params;
	}

	static Resources2 site(String path)
	{
		return new Resources2(WEB_SITE + path);
	}

	// =================================================
	// == Parameters
	// =================================================

	/**
	 * A copy with the query parameter added, or replaced when present.
	 */
	public Resources2 withParam(String key, String value)
	{
		Map<String, String> copy = new LinkedHashMap<>(params);
		copy.put(key, value);
		return new Resources2(url, label, copy);
	}

	/** Where the link was placed, such as "license-manager". */
	public Resources2 withSource(String source)
	{
		return withParam("utm_source", source);
	}

	/** What kind of element the link is, such as "dialog" or "button". */
	public Resources2 withMedium(String medium)
	{
		return withParam("utm_medium", medium);
	}

	/** Which variant of the element, such as "inapp". */
	public Resources2 withContent(String content)
	{
		return withParam("utm_content", content);
	}

	/** Which message or offer the link belongs to. */
	public Resources2 withCampaign(String campaign)
	{
		return withParam("utm_campaign", campaign);
	}

	/** Same as {@link #withSource(String)}. */
	public Resources2 path(String source)
	{
		return withSource(source);
	}

	/** Same as {@link #withMedium(String)}. */
	public Resources2 subpath(String medium)
	{
		return withMedium(medium);
	}

	/** Same as {@link #withContent(String)}. */
	public Resources2 medium(String content)
	{
		return withContent(content);
	}

	/** Same as {@link #withCampaign(String)}. */
	public Resources2 query(String campaign)
	{
		return withCampaign(campaign);
	}

	// =================================================
	// == Addresses and link texts
	// =================================================

	/**
	 * The address with its parameters encoded as a query string.
	 */
	public String getUrl()
	{
		if (params.isEmpty())
		{
			return url;
		}
		String query = params.entrySet().stream()
				.map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
				.collect(Collectors.joining("&"));
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String encode(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** Same as {@link #getUrl()}. */
	public String toUrl()
	{
		return getUrl();
	}

	/** Same as {@link #getUrl()}. */
	public String getPath()
	{
		return getUrl();
	}

	/** Same as {@link #getUrl()}. */
	public String get()
	{
		return getUrl();
	}

	/**
	 * Markup for SWT Link widgets and message texts: the text as a link to this address.
	 */
	public String toLink(String text)
	{
		return "<a href=\"" + getUrl() + "\">" + text + "</a>";
	}

	/** Same as {@link #toLink(String)}. */
	public String link(String text)
	{
		return toLink(text);
	}

	/** Same as {@link #toLink(String)}. */
	public String text(String text)
	{
		return toLink(text);
	}

	/** A link that shows its own address. */
	public String defaultLink()
	{
		return toLink(toString());
	}

	/**
	 * The text to show for the address: its label (an e-mail address for mail links) or the
	 * address itself.
	 */
	@Override
	public String toString()
	{
		return label != null ? label : getUrl();
	}

	/**
	 * Pages the activation wizard offers when activation fails.
	 */
	public static final class Links
	{
		private Links()
		{
		}

		public String getTroubleshootingUrl()
		{
			return site("/knowledge-base/activation-troubleshooting").getUrl();
		}
	}

	/**
	 * Texts shown by the feature tours.
	 */
	public static final class Messages
	{
		private Messages()
		{
		}

		/** The first hint of the SQL query tour. */
		public String getStartHint()
		{
			return "Write a SQL SELECT statement against the collection and run it with the Execute "
					+ "button. The statement is translated into a MongoDB query, which you can also "
					+ "view as code.";
		}
	}
}
