// Stand-in for General.MessageInterface (ITCharts chart library, not served by any registry): how
// the charts show a message through the hosting application.
package General;

public interface MessageInterface {

	boolean showMessage(String text, String title, boolean sendmail, int level, Throwable t);
}
