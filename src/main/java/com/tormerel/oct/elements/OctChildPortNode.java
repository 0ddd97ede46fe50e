package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;

import java.awt.Rectangle;

/**
 * A port node that lives on subsystem diagrams.
 */

public class OctChildPortNode extends OctNode {
	/**
	 * The 20 by 20 ellipse is centred on the given point, so (100, 50) gives bounds (90, 40, 20,
	 * 20).
	 */
	public OctChildPortNode(String _name, int _x, int _y) {
		super(_name);
		nodeIcon.setShape(OctNodeIcon.ELLIPSE, 0);

		// Set the size and location of the icon

		int x=_x;		// x center
		int y=_y;		// y center
		int height = 20;
		int width = 20;
		nodeIcon.setBounds(new Rectangle(x-width/2, y-height/2, width, height));
		} // OctChildPortNode

	public String getSystemDomType() throws OctException {
		return "ohm:childPortNode";
		} // getSystemDomType

	public String getChildSystemDomType() throws OctException {
		return "childPortNode";
		} // getChildSystemDomType
	}
