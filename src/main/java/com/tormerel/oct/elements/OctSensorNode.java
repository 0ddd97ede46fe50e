/*
 * A source node drawn as a 105 by 70 ellipse centred on the origin, with its corner at (-52, -35)
 * from integer division, and fixed DOM type strings.
 */
package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;

import java.awt.Rectangle;

public class OctSensorNode extends OctNode {
	public static final String domType = "ohm:source";
	
	public OctSensorNode(String _name) {
		super(_name);
		nodeIcon.setShape(OctNodeIcon.ELLIPSE,0);
		int x=0,y=0,height = 70,width=105;
		nodeIcon.setBounds(new Rectangle(x-width/2,y-height/2,width,height));
	}
	
	public String getSystemDomType() throws OctException {
	    return (domType);
	}

	public String getChildSystemDomType() throws OctException {
	    return ("source");
	}
}
