/*
 * Plain holder whose public fields stay null until they are assigned.
 */
package com.garsadex.ssl.vpn.line;

/**
 * One line of a line page: the gateway address and the image used to test it.
 */
public class LineAddr {
	public String line;
	public String image;
}
