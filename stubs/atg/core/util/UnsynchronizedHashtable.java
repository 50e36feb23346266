// Stand-in for ATG Dynamo (atg.core.util.UnsynchronizedHashtable): a Hashtable of request parameters.
package atg.core.util;

import java.util.Hashtable;

public class UnsynchronizedHashtable extends Hashtable {
}
