/*
 * Maps data X values to axis positions so that each gap between sessions takes a fixed length.
 * _ranges holds alternating lengths: even indexes are sessions kept at full size, and odd indexes
 * are gaps shrunk to _fixedGapLength. apply and inverse walk this list and undo each other.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvAxisTransformerException;

import java.io.Serializable;

public class BusinessTimeAxisTransformer extends IlvAxisTransformer implements Serializable {
  double[] _ranges;
  double _fixedGapLength;

  public BusinessTimeAxisTransformer(double[] ranges, double gapLength)
      throws IlvAxisTransformerException {
    // An even length is needed because inverse reads _ranges[i + 1] after each session, so every
    // session needs a following gap entry.
    if ((ranges.length % 2) != 0) {
      throw new IlvAxisTransformerException("Range length not even: " + ranges.length);
    }
    _ranges = ranges;
    _fixedGapLength = gapLength;
    if ((ranges.length % 2) != 0) {
      throw new IlvAxisTransformerException("Range length not even: " + ranges.length);
    }
  }

  public double[] getRanges() {
    return _ranges;
  }

  public double getFixedGapLength() {
    return _fixedGapLength;
  }

  public void setRanges(double[] ranges) {
    _ranges = ranges;
  }

  public void setFixedGapLength(double l) {
    _fixedGapLength = l;
  }

  public double apply(double v) throws IlvAxisTransformerException {
    // Values before the end of the first session map to themselves.
    if (v < _ranges[0]) {
      return v;
    }

    double valueD = v;
    double retD = 0;
    double sumD = 0;

    for (int i = 0; i < _ranges.length; i++) {
      sumD += _ranges[i];
      // With ranges {10, 5, 10, 5} and a gap of 2, apply(12) adds the session 10 and then 2/5 of
      // the gap, 0.8, giving 10.8; apply(20) gives 10 + 2 + 5 = 17.
      if (sumD < valueD) {
        if ((i % 2) == 0) {
          retD += _ranges[i]; //add the range to the translated value x
        } else {
          retD += _fixedGapLength; //add the gapLength to the translated value x
        }
      } else {
        sumD -= _ranges[i];
        if ((i % 2) == 0) {
          retD += (valueD - sumD);
        } else {
          double portionValue = (valueD - sumD);
          // Scales the part of the gap crossed to the fixed gap length.
          double portionRate = (portionValue * 100 / _ranges[i]);
          retD += (portionRate * _fixedGapLength / 100);
        }
        break;
      }
    }
    return retD;
  }

  public double inverse(double v) throws IlvAxisTransformerException {
    if (v < _ranges[0]) {
      return v;
    }

    double valueD = v;
    double retD = 0;
    double sumD = 0;

    for (int i = 0; i < _ranges.length; i += 2) {
      sumD += _ranges[i];
      // Walks transformed positions, where each gap is _fixedGapLength long; with the same ranges,
      // inverse(17) gives 10 + 5 + 5 = 20.
      if (sumD < valueD) {
        retD += _ranges[i];

        if ((sumD + _fixedGapLength) < valueD) {
          retD += _ranges[i + 1];
          sumD += _fixedGapLength;
        } else {
          double portionValue = (valueD - sumD);
          double portionRate = (portionValue * 100 / _fixedGapLength);
          retD += (portionRate * _ranges[i + 1] / 100);
          break;
        }

      } else {
        sumD -= _ranges[i];
        retD += (valueD - sumD);
        break;
      }
    }
    return retD;
  }
}
