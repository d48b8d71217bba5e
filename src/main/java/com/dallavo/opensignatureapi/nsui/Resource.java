/*
 * Declares a resource type constructed from a DataInputStream.
 */
package com.dallavo.opensignatureapi.nsui;

import java.io.DataInputStream;

public class Resource {
	
	public Resource(DataInputStream is) {
	}


}
