/*
 * Declares a dialog element API exposing a name, a parent dialog and event listeners, each
 * listener constructed with a name and handling an Element.
 */
package com.dallavo.opensignatureapi.nsui;

public class Element {
	
	public abstract class EventListener {
		private String name = null;

		public EventListener(String name) {
			this.name = name;
		}

		public abstract void handleEvent(Element element);
	}

	public String getName() {
		return null;
	}

	public Dialog getParentDialog() {
		return null;
	}
 
	public void addEventListener(EventListener eventListener) {
	}


}
