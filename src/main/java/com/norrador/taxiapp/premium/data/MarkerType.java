/*
 * Kinds of map marker: pickup point, drop point, or cab.
 */
package com.norrador.taxiapp.premium.data;

public enum MarkerType
{
	PICKUP,
	DROP,
	CAB;
}
