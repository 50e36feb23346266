package it.milevo.app.redux.application.bean;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Windows are stored as Vector elements and read back by getWindow, which casts each one to
 * WindowInfo.
 */
public class WindowsInfo extends Vector {
	protected String version;
	protected int width;
	protected int height;
	protected int x;
	protected int y;
	protected boolean isToolbarOn = true;
public  WindowsInfo() {
	super();
}
public  WindowsInfo(String vers) {
	// Unlike setVersion, this constructor stores "Version" unchanged.
	version = vers;
}
public void setWindow(WindowInfo window){
    this.addElement(window);
}

public WindowInfo getWindow(int index){
	return (WindowInfo)get(index);
}
/**
 * The literal "Version" is stored as "0.0".
 * @param version java.lang.String
 */
public void setVersion(String version) {
	if (version!=null && version.equals("Version"))
		this.version="0.0";
	else
		this.version = version;
}
/**
 * @return java.lang.String
 */
public String getVersion(){
	return version;
}

/**
 * @param dimension java.awt.Dimension
 */
public void setDimension(Dimension dimension) {
	
	width = dimension.width;
	height = dimension.height;
}
/**
 * @param w int
 * @param h int
 */
public void setDimension(int w, int h) {
	
	width = w;
	height = h;
}
/**
 * @param x int
 */
public void setXOffset(int x) {
	this.x = x;
}
/**
 * @param y int
 */
public void setYOffset(int y) {
	this.y = y;
}
/**
 * @return int
 */
public int getXOffset() {
	return x;
}
/**
 * @return int
 */
public int getYOffset() {
	return y;
}
/**
 * @return java.awt.Dimension, or null if width or height is zero
 */
public Dimension getDimension() {
	// A zero width or height means no saved size: 800 by 0 gives null.
	return ((width != 0 && height != 0 ) ? new Dimension(width, height): null);
}
/**
 * @return int
 */
public int getHeight() {
	return height;
}
/**
 * @return int
 */
public int getWidth() {
	return width;
}
/**
 * @param flag boolean
 */
public void setToolbarOn(boolean flag) {
	isToolbarOn = flag;
}
/**
 * @return boolean
 */
public boolean getToolbarOn() {
	return isToolbarOn;
}
}
