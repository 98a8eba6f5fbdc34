/*
 * The common view of a detected OS release: a short version name, display text, and the raw
 * version text it was derived from.
 */
package t3.utils.osversion;

public interface OsVersion
{

	public String getVersionName();

	public String getOSInfo();

	public String getVersionText();
}
