package com.norrador.taxiapp.premium.data;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

/**
 * Status snapshot of one trip, parsed from server JSON. Instances are created only through parse.
 */
public class TripStatusData
{
    private int cabNumber;
    private int tripLatitude;
    private int tripLongitude;
    private int cabLatitude;
    private int cabLongitude;
    private int cabDirection;
    private int cabSpeed;
    private int cabType;
    private int newTripNumber;
    private String fleetId;
    private String status;
    private String eta;
    private String driverName;
    private double tripCost;
    private double tripFare;
    private double tripPaid;
    private boolean complete;


    /**
     * Strings start empty, so a failed parse still returns non-null strings from every getter.
     */
    private TripStatusData()
    {
        this.fleetId = "";
        this.status = "";
        this.eta = "";
        this.driverName = "";
        this.complete = false;
    }

    public static TripStatusData parse(String response)
    {
        JSONObject json;
        TripStatusData data = new TripStatusData();

        try
        {
            //  create the JSON data for this response
            json = new JSONObject(response);

            data.cabNumber = json.optInt("CabNumber");
            // Coordinates are read as int, so a fractional JSON number is truncated toward zero.
            data.tripLatitude = json.optInt("TripLatitude");
            data.tripLongitude = json.optInt("TripLongitude");
            data.cabLatitude = json.optInt("CabLatitude");
            data.cabLongitude = json.optInt("CabLongitude");
            data.cabDirection = json.optInt("CabDirection");
            data.cabSpeed = json.optInt("CabSpeed");
            data.cabType = json.optInt("CabType");
            data.fleetId = json.optString("FleetID");
            data.status = json.optString("Status");
            data.eta = json.optString("ETA");
            // A missing name gives "", so trim is safe from null here.
            data.driverName = json.optString("DriverName").trim();
            data.complete = json.optBoolean("IsComplete");
            // The money fields are 0.0 when missing or not numeric.
            data.tripCost = json.optDouble("TripCost", 0.0);
            data.tripFare = json.optDouble("TripFare", 0.0);
            data.tripPaid = json.optDouble("TripPaid", 0.0);
            // This is 0 when the server sends no NewTripNbr.
            data.newTripNumber = json.optInt("NewTripNbr");
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "TripStatusData.parseData");
        }

        return data;
    }

    /**
     * Method to return the cab for this trip.
     *
     * @return Cab number.
     */
    public int getCabNumber()
    {
        return cabNumber;
    }
    /**
     * Returns the trip latitude.
     *
     * @return Trip latitude.
     */
    public int getTripLatitude()
    {
        return tripLatitude;
    }
    /**
     * Returns the trip longitude.
     *
     * @return Trip longitude.
     */
    public int getTripLongitude()
    {
        return tripLongitude;
    }
    /**
     * Returns the cab latitude.
     *
     * @return Cab latitude.
     */
    public int getCabLatitude()
    {
        return cabLatitude;
    }
    /**
     * Returns the cab longitude.
     *
     * @return Cab longitude.
     */
    public int getCabLongitude()
    {
        return cabLongitude;
    }
    /**
     * Returns the cab direction.
     *
     * @return Cab direction.
     */
    public int getCabDirection()
    {
        return cabDirection;
    }
    /**
     * Returns the cab speed.
     *
     * @return Cab speed.
     */
    public int getCabSpeed()
    {
        return cabSpeed;
    }
    /**
     * Returns the cab type.
     *
     * @return Cab type.
     */
    public int getCabType()
    {
        return cabType;
    }
    /**
     * Returns the new trip number supplied by the server.
     *
     * @return New trip number, or zero if none was supplied.
     */
    public int getNewTripNumber()
    {
        return newTripNumber;
    }
    /**
     * Returns the Fleet ID of the cab.
     *
     * @return Cab Fleet ID.
     */
    public String getFleetId()
    {
        return fleetId;
    }
    /**
     * Returns a status update for the trip.
     *
     * @return Update status.
     */
    public String getStatus()
    {
        return status;
    }
    /**
     * Returns the estimated time of arrival.
     *
     * @return ETA in string format.
     */
    public String getEta()
    {
        return eta;
    }
    /**
     * Returns the current driver.
     *
     * @return Driver name.
     */
    public String getDriverName()
    {
        return driverName;
    }
    /**
     * Returns the Trip Cost.
     *
     * @return Trip cost, or zero if not supplied.
     */
    public double getTripCost()
    {
        return tripCost;
    }
    /**
     * Returns the Trip Fare (a numeric dollar value representing the fare).
     *
     * @return Trip fare, or zero if not supplied.
     */
    public double getTripFare()
    {
        return tripFare;
    }
    /**
     * Returns the Trip Paid (a numeric dollar value representing the trip total).
     *
     * @return Trip paid, or zero if not supplied.
     */
    public double getTripPaid()
    {
        return tripPaid;
    }
    /**
     * Returns the completion state of the trip.
     *
     * @return True if the trip is complete.
     */
    public boolean isComplete()
    {
        return complete;
    }
}
