package it.milevo.app.redux.table.tableformat;

/**
 * List the render constant for the data tables
 */
public class RenderConstantList {

  /**
   * IW Double renderer
   */
  public static int DOUBLE_RENDERER_NUM = 0;

  /**
   * IW Double minimum digit renderer
   */
  public static int DOUBLE_MIN_DIGIT_RENDERER_NUM = 1;

  /**
   * IW Double 4 digit renderer
   */
  public static int DOUBLE_4DIGIT_RENDERER_NUM = 2;

  /**
   * IW Double 5 digit renderer
   */
  public static int DOUBLE_5DIGIT_RENDERER_NUM = 3;

  /**
   * IW Date renderer
   */
  public static int DATE_RENDERER_NUM = 4;

  /**
   * IW Long Time renderer
   */
  public static int LONG_TIME_RENDERER_NUM = 5;

  /**
   * IW Short Time renderer
   */
  public static int SHORT_TIME_RENDERER_NUM = 6;

  /**
   * IW Date Time renderer
   */
  public static int DATE_TIME_RENDERER_NUM = 7;

  /**
   * IW Image renderer
   */
  public static int IMAGE_RENDERER_NUM = 8;

  /**
   * IW Integer renderer
   */
  public static int INTEGER_RENDERER_NUM = 9;

  /**
   * IW String renderer
   */
  public static int STRING_RENDERER_NUM = 10;

  /**
   * IW date and longtime renderer
   */
  public static int DATE_LONGTIME_RENDERER_NUM = 11;

  /**
   * The IW DoubleRenderer name
   */
  public static String DOUBLE_RENDERER_NAME = "DoubleRenderer";

  /**
   * The IW DoubleMinDigitRenderer name
   */
  public static String DOUBLE_MIN_DIGIT_RENDERER_NAME = "DoubleMinDigitRenderer";

  /**
   * The IW Double4DigitRenderer name
   */
  public static String DOUBLE_4DIGIT_RENDERER_NAME = "Double4DigitRenderer";

  /**
   * The IW Double5DigitRenderer name
   */
  public static String DOUBLE_5DIGIT_RENDERER_NAME = "Double5DigitRenderer";

  /**
   * The IW DateRenderer name
   */
  public static String DATE_RENDERER_NAME = "DateRenderer";

  /**
   * The IW LongTimeRenderer name
   */
  public static String LONG_TIME_RENDERER_NAME = "LongTimeRenderer";

  /**
   * The IW ShortTimeRenderer name
   */
  public static String SHORT_TIME_RENDERER_NAME = "ShortTimeRenderer";

  /**
   * The IW DateTimeRenderer name
   */
  public static String DATE_TIME_RENDERER_NAME = "DateTimeRenderer";

  /**
   * The IW ImageRenderer name
   */
  public static String IMAGE_RENDERER_NAME = "ImageRenderer";

  /**
   * The IW IntegerRenderer name
   */
  public static String INTEGER_RENDERER_NAME = "IntegerRenderer";

  /**
   * The IW StringRenderer name
   */
  public static String STRING_RENDERER_NAME = "StringRenderer";

  /**
   * The IW DateLongTimeRenderer renderer name
   */
  public static String DATE_LONGTIME_RENDERER_NAME = "DateLongTimeRenderer";
}
