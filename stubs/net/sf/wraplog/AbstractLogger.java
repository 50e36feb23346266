// Stand-in for net.sf.wraplog.AbstractLogger (WrapLog logging wrapper, not served by any
// registry): the logger type the browser descriptions take; the project calls none of its members.
package net.sf.wraplog;

public abstract class AbstractLogger {
}
