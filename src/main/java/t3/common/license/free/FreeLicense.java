/*
 * Free-edition license whose status depends only on whether an account is signed in: missing
 * account details give a no-account status, and anything else gives a valid status. Its fixed name
 * strings feed the display text and the crash-report text, and accept hands the license to the
 * visitor's visit method.
 */
package t3.common.license.free;

import java.util.EnumSet;

import t3.common.auth.AuthManager;
import t3.common.license.LicenseVisitor;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseEdition;
import t3.utils.Edition;

public class FreeLicense implements LicenseEdition
{
  private final FreeLicenseHolder holder;
  /**
   * Read on every getStatus call, so the status follows sign-in changes without creating a new
   * license object.
   */
  private final AuthManager accountManager = AuthManager.INSTANCE;

  public FreeLicense(FreeLicenseHolder holder)
  {
    this.holder = holder;
  }

  @Override 
  public Object accept( LicenseVisitor comparisonSorter )
  {
    return comparisonSorter.visit( this );
  }
  
  @Override
  public EnumSet getEditions()
  {
    return EnumSet.of(Edition.FREE );
  }

  @Override 
  public LicenseStatus getStatus() {
      if (accountManager.getAccountDetails() == null)
          return LicenseStatus.noAccount();
      else
          return LicenseStatus.valid("Acme Workbench Free License.");
  }

  @Override 
  public String toString()
  {
      return "free";
  }

  @Override
  public String getName()
  {
    return "FREE_LICENSE";
  }
  
  @Override
  public String getDisplayName()
  {
    return "Acme Workbench Free";
  }

  @Override
  public String getDisplayInfoString()
  {
    return getDisplayName();
  }
  
  @Override
  public String toCrashReportEditionFieldText()
  {
    return toString();
  }
}
