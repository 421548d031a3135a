package com.norrador.taxiapp.premium.data;

import android.location.Address;

import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds geocoder results for an address search. setAddresses keeps only entries that have both a
 * street number and a street, and stores a trimmed copy of each. The flags are only set and read
 * by callers.
 */
public class SearchResults
{
    private ArrayList<Address> addresses;
    private int searchCount;
    private boolean filtered;
    private boolean stripped;
    private boolean matched;


    public SearchResults()
    {
        try
        {
            //  create the memory arrays
            addresses = new ArrayList(5);
            filtered = false;
            stripped = false;
            searchCount = 1;
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "SearchResults");
        }
    }

    /**
     * Retrieve the array of addresses in the result set.
     *
     * @return ArrayList of address objects.
     */
    public ArrayList<Address> getAddresses()
    {
        return addresses;
    }

    /**
     * Method to add an address to the result set.
     *
     * @param address Address object.
     */
    public void addAddress(Address address)
    {
        try
        {
            addresses.add(address);
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "SearchResults.addAddress");
        }
    }

    /**
     * Method to check if number and street exist.
     *
     * @param address Address object.
     * @return True if both are present in the object.
     */
    public boolean hasNumberAndStreet(Address address)
    {
        boolean rc = true;

        // Only null counts as missing. An empty string passes.
        if ((address.getSubThoroughfare() == null)  ||  (address.getThoroughfare() == null))
        {
            //  at least one is missing
            rc = false;
        }

        return rc;
    }

    /**
     * Method to strip the range portion off the street number and copy the main fields into a new address.
     *
     * @param address Input address.
     * @return A new address holding the cleaned up information.
     */
    public Address stripExtraInfo(Address address)
    {
        // The copy uses the default locale, not the source address's locale.
        Address strippedAddress = new Address(Locale.getDefault());

        try
        {
            //  valid address, clean up the data
            String subThoroughfare = address.getSubThoroughfare();
            // Only a dash after the first character counts. "12-14" is cut to "12" and then
            // formatted; with no dash, or a dash at index 0, the number is left unchanged. The
            // input address itself is modified, not just the copy.
            int dash = subThoroughfare.indexOf('-');
            if (dash > 0)
            {
                //  strip off the extra part of the number
                address.setSubThoroughfare(AppUtil.formatStreetNumber(subThoroughfare.substring(0, dash)));
            }

            //  move the address fields and add to the list
            strippedAddress.setFeatureName(address.getFeatureName());
            strippedAddress.setAddressLine(0, address.getSubThoroughfare() + " " + address.getThoroughfare());
            if (address.getMaxAddressLineIndex() > 0)
            {
                strippedAddress.setAddressLine(1, address.getAddressLine(address.getMaxAddressLineIndex() - 1));
            }
            strippedAddress.setPostalCode(address.getPostalCode());

            // Coordinates are copied only when set, so hasLatitude and hasLongitude on the copy
            // match the source.
            if (address.hasLatitude())
            {
                strippedAddress.setLatitude(address.getLatitude());
            }
            if (address.hasLongitude())
            {
                strippedAddress.setLongitude(address.getLongitude());
            }
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "SearchResults.stripExtraInfo");
        }

        return strippedAddress;
    }

    /**
     * Setter for the array of addresses.
     *
     * @param addresses List of Address objects.
     */
    public void setAddresses(List addresses)
    {
        Iterator iterator;

        try
        {
            //  setup the array and clear any existing data
            this.addresses.clear();

            iterator = addresses.iterator();
            while (iterator.hasNext())
            {
                Address address = (Address)iterator.next();
                if (hasNumberAndStreet(address))
                {
                    this.addresses.add(stripExtraInfo(address));
                }
            }
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "SearchResults.setAddresses");
        }
    }

    /**
     * Setter to flag whether this result set has been filtered.
     *
     * @param flag True if the address results should be filtered by the searched location.
     */
    public void setFiltered(boolean flag)
    {
        this.filtered = flag;
    }

    /**
     * Check for one and only one match in the results.
     * @param addressLine Address to match (first address line).
     *
     * @return True if only one address is in the recordset and its first line matches the input argument.
     */
    public boolean hasSingleMatch(String addressLine)
    {
        boolean rc = false;

        try
        {
            if ((addresses.size() == 1)  &&  (addresses.get(0).getAddressLine(0).equalsIgnoreCase(addressLine)))
            {
                rc = true;
            }
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "SearchResults.checkAddressMatches");
        }

        return rc;
    }

    /**
     * Return the number of results in this result set.
     *
     * @return Integer >= 0.
     */
    public int getCount()
    {
        return addresses.size();
    }

    /**
     * Retrieve the filtered status of the results object.
     *
     * @return True if the address filter has been applied to the results object.
     */
    public boolean isFiltered()
    {
        return filtered;
    }

    /**
     * Setter to flag whether this result set has been stripped.
     *
     * @param flag True if the address results have been stripped.
     */
    public void setStripped(boolean flag)
    {
        this.stripped = flag;
    }

    /**
     * Retrieve the stripped status of the results object.
     *
     * @return True if the object has been stripped.
     */
    public boolean isStripped()
    {
        return stripped;
    }

    /**
     * Setter to flag whether the searched address has been matched.
     *
     * @param flag True if the search needs no expanding.
     */
    public void setMatched(boolean flag)
    {
        this.matched = flag;
    }

    /**
     * Check whether an expanded search may find more addresses.
     *
     * @return True if the searched address has not been matched.
     */
    public boolean hasMore()
    {
        // matched starts false, so a new result set reports that more may be found.
        return !matched;
    }
}
