// Stand-in for org.krm.tg.HorizontalAxis (OpenThunderGraph, not served by any registry).
package org.krm.tg;

public class HorizontalAxis extends Axis {
}
