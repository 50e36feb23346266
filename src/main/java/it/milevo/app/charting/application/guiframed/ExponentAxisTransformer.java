/*
 * Axis transformer that maps values through a sign-preserving power and maps them back through the
 * reciprocal power.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvAxisTransformerException;

/**
 * Power axis scale: values are raised to exponent (keeping their sign), so an exponent below 1
 * compresses the large values as a logarithmic scale does but also accepts zero and negative
 * values. apply and inverse are exact inverses.
 */
public class ExponentAxisTransformer extends IlvAxisTransformer {
	private double exponent;

	public ExponentAxisTransformer(double exponent) {
		super();
		// A positive exponent keeps 1 / exponent finite in inverse.
		if (exponent <= 0) {
			throw new IllegalArgumentException("Exponent must be strictly positive");
		}
		this.exponent = exponent;
	}

	public double getExponent() {
		return exponent;
	}

	public double apply(double value) throws IlvAxisTransformerException {
		// Example with exponent 0.5: 9 maps to 3 and -4 maps to -2, and inverse maps 3 back to 9.
		return value < 0 ? -Math.pow(-value, exponent) : Math.pow(value, exponent);
	}

	public double inverse(double value) throws IlvAxisTransformerException {
		return value < 0 ? -Math.pow(-value, 1 / exponent) : Math.pow(value, 1 / exponent);
	}
}
