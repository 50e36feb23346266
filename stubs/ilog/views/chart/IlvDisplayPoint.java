// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

/** A point of a data set as a renderer shows it: its index, data values and display coordinates. */
public class IlvDisplayPoint {
  IlvChartRenderer renderer;
  IlvDataSet dataSet;
  public int index;
  double xCoord;
  double yCoord;

  public IlvDisplayPoint() {
  }

  public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataSet, int index, double xCoord, double yCoord) {
    this.renderer = renderer;
    this.dataSet = dataSet;
    this.index = index;
    this.xCoord = xCoord;
    this.yCoord = yCoord;
  }

  public IlvChartRenderer getRenderer() { return renderer; }
  public IlvDataSet getDataSet() { return dataSet; }
  public int getIndex() { return index; }
  public double getXCoord() { return xCoord; }
  public double getYCoord() { return yCoord; }
  public double getXData() { return dataSet.getXData(index); }
  public double getYData() { return dataSet.getYData(index); }

  public String toString() {
    return "IlvDisplayPoint[" + (dataSet != null ? dataSet.getName() : null) + "#" + index + " at " + xCoord + "," + yCoord + "]";
  }
}
