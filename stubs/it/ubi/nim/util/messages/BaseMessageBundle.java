// Stand-in for it.ubi.nim.util.messages.BaseMessageBundle (UBI utility library, not served by any
// registry): fills a message pattern with its arguments.
package it.ubi.nim.util.messages;

import java.text.MessageFormat;

public class BaseMessageBundle {

	public static String getMessage(String message, Object[] args) {
		return MessageFormat.format(message, args);
	}
}
