/*
 * Mutable menu row holding a label, an action id, and flags for a divider and for the current
 * item.
 */
package com.norrador.taxiapp.premium.data;

public class MenuEntry
{
	public String label;
	public int actionId;
	public boolean divider;
	public boolean current;
	
	public MenuEntry()
	{
		label = "";
		actionId = 0;
		divider = false;
		current = false;
	}
}
