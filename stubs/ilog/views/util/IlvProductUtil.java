// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.util;

/** Product deployment checks of the chart library: the stand-in library needs no licence. */
public final class IlvProductUtil {
  private IlvProductUtil() {
  }

  /** Declares that the named application is deployed with the library; nothing to check here. */
  public static void DeploymentLicenseRequired(String application) {
  }
}
