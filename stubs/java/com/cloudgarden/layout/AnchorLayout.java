/*
 * Stand-in for com.cloudgarden.layout.AnchorLayout (CloudGarden's Jigloo layout,
 * served by no registry): a small working replacement written from torriLio's callers.
 */
package com.cloudgarden.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Places each component of a container by its AnchorConstraint whenever the container is laid out.
 */
public class AnchorLayout implements LayoutManager2 {

	private HashMap<Component, AnchorConstraint> constraints = new HashMap<Component, AnchorConstraint>();

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof AnchorConstraint)
			constraints.put(comp, (AnchorConstraint) constraint);
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	//position of one side, or -1 if it is not anchored
	private static int side(int value, int type, int size, boolean far) {
		if (type == AnchorConstraint.ANCHOR_REL)
			return value * size / 1000;
		if (type == AnchorConstraint.ANCHOR_ABS)
			return far ? size - value : value;
		return -1;
	}

	//start and length along one axis from the near and the far side
	private static int[] span(int near, int far, int preferred) {
		if (near < 0 && far < 0) return new int[] {0, preferred};
		if (near < 0) return new int[] {far - preferred, preferred};
		if (far < 0) return new int[] {near, preferred};
		return new int[] {near, far - near};
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		for (Component c : parent.getComponents()) {
			AnchorConstraint ac = constraints.get(c);
			if (ac == null) continue;
			Dimension p = c.getPreferredSize();
			int[] x = span(side(ac.left, ac.leftType, w, false), side(ac.right, ac.rightType, w, true), p.width);
			int[] y = span(side(ac.top, ac.topType, h, false), side(ac.bottom, ac.bottomType, h, true), p.height);
			c.setBounds(in.left + x[0], in.top + y[0], x[1], y[1]);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return parent.getSize();
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {}
}
