/*
 * Keeps a single shared list of named places loaded from the app's locations.txt asset, and hands
 * them out as names or as Android Address objects by index. loadFile must run before getNames or
 * getAddress return anything, and isLoaded reports whether it has been called.
 */
package com.norrador.taxiapp.premium.data;

import android.content.Context;
import android.location.Address;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import com.norrador.taxiapp.util.AppUtil;

public class Locations
{
	private static Locations instance;
	private ArrayList entries;
	private boolean loaded;
	
	
	private Locations()
	{
		try
		{
			this.entries = new ArrayList(4);
			this.loaded = false;
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "Locations");
		}
	}
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static Locations getInstance()
	{
		if (instance == null)
			instance = new Locations();

		return instance;
	}
	
	/**
	 * The Address is built before the lookup, so a bad index logs the exception and still returns
	 * a blank Address rather than null.
	 */
	public Address getAddress(int index)
	{
		Address address = null;
		
		try
		{
			address = new Address(Locale.getDefault());
			LocationEntry entry = (LocationEntry) entries.get(index);
			
			address.setFeatureName(entry.name);
			address.setAddressLine(0, entry.addressLine);
			address.setAddressLine(1, entry.cityState);
			address.setPostalCode(entry.zip);
			
			address.setLatitude(entry.latitude);
			address.setLongitude(entry.longitude);
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "Locations.getAddress");
		}
		
		return address;
	}
	
	public void loadFile(Context context)
	{
		BufferedReader reader = null;
		
		try
		{
			// Clearing first means a reload replaces the list instead of appending to it. loaded
			// becomes true before reading, so it stays true even if the asset cannot be opened.
			entries.clear();
			loaded = true;

			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("locations.txt")));
			String line;
			
			while ((line = reader.readLine()) != null)
			{
				// Each line is pipe-separated: name, street, city/state, zip, latitude, longitude.
				// Lines with fewer than six fields are skipped. A coordinate that is not a number
				// throws and ends the load, keeping the entries read before it.
				String[] field = line.split("\\|");
				
				if (field.length > 5)
				{
					LocationEntry entry = new LocationEntry(this);
					entry.name = field[0].trim();
					entry.addressLine = field[1].trim();
					entry.cityState = field[2].trim();
					entry.zip = field[3].trim();
					entry.latitude = Double.parseDouble(field[4]);
					entry.longitude = Double.parseDouble(field[5]);
					
					entries.add(entry);
				}
			}
		}
		catch (Exception ex)
		{
			AppUtil.logException(ex, "Locations.loadFile");
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Returns a new list of names in file order, so a name's index is the same index getAddress
	 * takes.
	 */
	public ArrayList getNames()
	{
		ArrayList names = new ArrayList(4);

		for (LocationEntry entry : (ArrayList<LocationEntry>) entries)
			names.add(entry.name);

		return names;
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}	
}
