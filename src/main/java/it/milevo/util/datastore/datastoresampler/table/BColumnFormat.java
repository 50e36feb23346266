/*
 * Holds the display settings of one BTable column: an id, the header caption, a description, the
 * cell alignment, a header alignment fixed at CENTER and an optional FieldFormatter that BTable
 * applies to each value before drawing it. The shorter constructors pass their values on to the
 * five-argument one.
 */
package it.milevo.util.datastore.datastoresampler.table;

/**
 *
 * <p>
 * Title: BTable (Better Table)
 *
 */
public class BColumnFormat {

  // table
  String id;
  String caption;
  String description;

  // cell(s) format
  public static final int LEFT = 0;
  public static final int RIGHT = 2;
  public static final int CENTER = 1;
  /**
   * BTable resolves AUTO per value at draw time: a String goes left, any other non-null value goes
   * right, and null falls through to left.
   */
  public static final int AUTO = 100;
  int align = AUTO;

  // caption(s) format
  int headerAlign = CENTER;

  // value(s) format
  FieldFormatter formatter;

  public BColumnFormat(String id) {
    // Uses the id as caption and description too, with no formatter.
    this(id, id, id, AUTO, null);
  }

  public BColumnFormat(String id, String caption, String description, int align) {
    this(id, caption, description, align, null);
  }

  public BColumnFormat(String id, String caption, String description, int align, FieldFormatter fFormatter) {
    this.id = id;
    this.caption = caption;
    this.description = description;
    this.align = align;
    this.formatter = fFormatter;
  }

  public String getId() {
    return id;
  }

  public String getCaption() {
    return caption;
  }

  public String getDescription() {
    return description;
  }

  public int getAlignment() {
    return this.align;
  }

  public int getHeaderAlignment() {
    return this.headerAlign;
  }

  public FieldFormatter getFieldFormatter() {
    return this.formatter;
  }

}
