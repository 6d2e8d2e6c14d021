/*
 * Stand-in for org.generation5.util.Gradient (Generation5's utility classes, served by
 * no registry): a small working replacement written from torriLio's callers.
 */
package org.generation5.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A color gradient running linearly through the added points in order.
 */
public class Gradient {

	private List<Color> points = new ArrayList<Color>();
	private Color[] gradient = new Color[0];

	public void addPoint(Color c) {
		points.add(c);
	}

	/**
	 * Computes n colors: the first is the first point, the last the last point.
	 */
	public void createGradient(int n) {
		gradient = new Color[n];
		if (points.isEmpty()) return;
		for (int i = 0; i < n; i++) {
			double pos = n == 1 ? 0 : (double) i * (points.size() - 1) / (n - 1);
			int k = Math.min((int) pos, points.size() - 1);
			Color a = points.get(k), b = points.get(Math.min(k + 1, points.size() - 1));
			double t = pos - k;
			gradient[i] = new Color(
					(int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
					(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
					(int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
		}
	}

	public Color[] getGradient() {
		return gradient;
	}
}
