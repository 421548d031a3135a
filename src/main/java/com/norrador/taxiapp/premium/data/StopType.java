/*
 * Stop kinds with fixed numeric codes 0, 1 and 2. fromCode maps a code back through a lookup table
 * and returns null for any other code.
 */
package com.norrador.taxiapp.premium.data;

import java.util.TreeMap;

public enum StopType
{
	PICKUP(0),
	DROP(1),
	TRIP(2);
	
	final int code;
	
	StopType(int code)
	{
		this.code = code;
	}
	
	private static TreeMap byCode;
	
	/**
	 * Runs once after the constants exist, filling the table.
	 */
	static
	{
		byCode = new TreeMap();
		StopType[] stopTypes = StopType.values();
		
		for (StopType type : stopTypes)
			byCode.put(type.code, type);
	}
	
	static StopType fromCode(int code)
	{
		return (StopType) byCode.get(code);
	}
}
