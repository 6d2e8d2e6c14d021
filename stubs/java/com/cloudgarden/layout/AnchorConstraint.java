/*
 * Stand-in for com.cloudgarden.layout.AnchorConstraint (CloudGarden's Jigloo layout,
 * served by no registry): a small working replacement written from torriLio's callers.
 */
package com.cloudgarden.layout;

/**
 * Where a component sits in an AnchorLayout: one value and one anchor type per side
 * (top, right, bottom, left).
 */
public class AnchorConstraint {
	//the side is not anchored: it follows from the opposite side and the preferred size
	public static final int ANCHOR_NONE = 0;
	//the value is thousandths of the parent's width or height
	public static final int ANCHOR_REL = 1;
	//the value is pixels from that side of the parent
	public static final int ANCHOR_ABS = 2;

	public int top, right, bottom, left;
	public int topType, rightType, bottomType, leftType;

	public AnchorConstraint(int top, int right, int bottom, int left,
			int topType, int rightType, int bottomType, int leftType) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.topType = topType;
		this.rightType = rightType;
		this.bottomType = bottomType;
		this.leftType = leftType;
	}
}
