// Stand-in for General.TextsManager (ITCharts chart library, not served by any registry): the
// language of the charts' texts.
package General;

import java.util.Locale;

public class TextsManager {

	private static Locale locale = Locale.getDefault();

	public static void init(Locale l) {
		locale = l;
	}
}
