package it.milevo.app.charting.data;

import java.util.LinkedList;

/**
 * This class is designed to host the series data.
 *
 */
public class SeriesImpl implements Series {
  private String instrumentId;
  private byte viewType;
  private byte frequency;
  private double[][] pointsValues;
  private Column[] columns;
  private int index;
  private double lastPointTime;


  /**
   * Preallocates size rows of columns.length zeros; addPointValues fills them from row 0 onward.
   * columns must not be null.
   */
  public SeriesImpl(String instrumentId, byte frequency, byte viewType, int size, Column[] columns) {
    this.instrumentId = instrumentId;
    this.frequency = frequency;
    this.viewType = viewType;
    this.columns = columns;
    pointsValues = new double[size][columns.length];
  }

  /**
   * This constructor creates a new Series object sharing all field with the given Series but from pointsValues.
   * Its purpose is to return filtered subset of the low level data.
   *
   * @param series
   * @param pointsValues
   */
  private SeriesImpl(SeriesImpl series, double[][] pointsValues) {
    this.instrumentId = series.instrumentId;
    this.frequency = series.frequency;
    this.viewType = series.viewType;
    this.columns = series.columns;
    this.pointsValues = pointsValues;
  }

  public Column[] getColumns() {
    return columns;
  }

  public String getInstrumentId() {
    return instrumentId;
  }

  public byte getViewType() {
    return viewType;
  }

  /**
   * The row is stored as given, not copied, and its length is not checked. Once the array is full,
   * each call grows it by exactly one slot.
   */
  public void addPointValues(double[] values) throws IllegalArgumentException {
    if (index == pointsValues.length) {

      double[][] dest = new double[pointsValues.length + 1][];
      System.arraycopy(pointsValues, 0, dest, 0, pointsValues.length);
      pointsValues = dest;
    }
    pointsValues[index++] = values;
  }

  /**
   * Counts every row of the array, including preallocated rows that addPointValues has not filled
   * yet.
   */
  public int getLength() {
    return pointsValues.length;
  }

  /**
   * @param cols the columns for which the caller wants get the values
   * @return the values related to the passed columns set for all points
   */
  public double[][] getPointsValues(Column[] cols) throws IllegalArgumentException {
    int colsNumber = cols.length;
    int pointsNumber = pointsValues.length;
    double pointsView[][] = new double[pointsNumber][colsNumber];

    for (int row = 0; row < pointsValues.length; row++) {
      for (int col = 0; col < cols.length; col++) {
        pointsView[row][col] = pointsValues[row][cols[col].getIndex()];
      }

    }

    return pointsView;
  }

  /**
   * Returns the internal array itself, so changes made by the caller change this series.
   */
  public double[][] getPointsValues() throws IllegalArgumentException {
    return pointsValues;
  }

  public byte getFrequency() {
    return frequency;
  }

  /**
   * This method returns a new {@link Series} object containing only the points
   * which satisfies the condition passed.
   * This is a shallow copy, keeping all fields common with the original Series
   * and substituting only the data with a filtered one.
   *
   * @param filter the object implementing {@link FilterCondition} to use
   * @return Series a new {@link Series} containing the filtered data, but it hosts a reference to the original columns set
   */
  public Series filter(FilterCondition filter) {
    // Only the column named by the filter is tested. Whole rows are then kept or dropped.
    int column = Column.findColumn(columns, filter.getColumnName()).getIndex();
    LinkedList filteredValues = new LinkedList();

    for (int ii = 0; ii < pointsValues.length; ii++) {
      if (filter.match(pointsValues[ii][column])) {
        // Kept rows are the same arrays as in this series, so editing one changes both series.
        filteredValues.add(pointsValues[ii]);
      }

    }
    // When no row matches, the shared EMPTY_SERIES is returned instead of a new instance. For
    // example, 5 rows with 2 matches give a 2-row series.
    if (filteredValues.size() == 0) {
      return EMPTY_SERIES;
    }

    double[][] values = (double[][])filteredValues.toArray(new double[0][0]);

    return new SeriesImpl(this, values);
  }

  public void setLastPointTime(double time) {
    lastPointTime = time;

  }

  public double getLastPointTime() {
    return lastPointTime;

  }

  /**
   * Any frequency other than 9, 10 or 11, including unknown values, counts as intraday.
   */
  public boolean isIntraday() {
    // frequencies 9, 10 and 11 are the non-intraday ones
    if (frequency == 9 || frequency == 10 ||
        frequency == 11) {
      return false;
    } else {
      return true;
    }

  }

  public String toString() {
    StringBuffer buff = new StringBuffer();

    buff.append("instrumentId='" + instrumentId + "'");
    buff.append(", viewType=" + viewType);
    buff.append(", frequency=" + frequency);
    buff.append(", lastPointTime=" + lastPointTime);
    buff.append(", column definitions\n");

    for (int ii = 0; ii < columns.length; ii++) {
      buff.append(columns[ii].toString() + "\n");
    }

    buff.append("values\n");
    if (pointsValues.length > 0) {
      printRow(buff, pointsValues[0], 0);
      printRow(buff, pointsValues[pointsValues.length - 1], pointsValues.length - 1);
    }

    return buff.toString();
  }

  private void printRow(StringBuffer buff, double arr[], int pos) {
    buff.append(" row " + pos + " :\n");

    for (int xx = 0; xx < arr.length; xx++) {
      buff.append(" col " + xx + " value " + arr[xx] + "");
    }

    buff.append("\n");
  }
}
