// Stand-in for org.krm.tg.VerticalAxis (OpenThunderGraph, not served by any registry).
package org.krm.tg;

public class VerticalAxis extends Axis {
}
