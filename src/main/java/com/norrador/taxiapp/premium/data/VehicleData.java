/*
 * Represents one vehicle reported by the server, built from JSON by fromJson and read through
 * getters. fromJson halves the raw speed and, when AppUtil.isSpecialHost() returns true, also caps
 * the speed and rewrites vehicleType from the fleet id into codes 99 to 103. describe() turns
 * vehicleType, raw or rewritten, into a label after the vehicle number. Parse errors are logged
 * and the vehicle is returned with whatever fields were set.
 */
package com.norrador.taxiapp.premium.data;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public class VehicleData {
	private String fleetId;
	private int vehicleNumber;
	private int direction;
	private int speed;
    private int vehicleType;
	private String vehStatus;
	private double latitude;
	private double longitude;
    private double distance;

	/** Constructor */
	public VehicleData() {
        // fleetId is not set here and stays null unless fromJson assigns it; optString gives ""
        // for a missing key.
        this.vehicleNumber = 0;
        this.direction = 0;
        this.speed = 0;
        this.vehicleType = 0;
		this.vehStatus = "";
		this.latitude = 0;
		this.longitude = 0;
        this.distance = 0;
	}

	/** create a new instance of this class based on the given JSON data */
	public static VehicleData fromJson(JSONObject obj) {
		VehicleData vehicle = new VehicleData();

		try {
			// A null obj throws inside this try, so the result is a logged vehicle with
			// constructor defaults.
			vehicle.fleetId = obj.optString("FleetId");
			vehicle.vehicleNumber = obj.optInt("VehicleNbr");
			vehicle.direction = obj.optInt("Direction");
			// Integer division drops the remainder: a raw Speed of 13 gives 6.
			vehicle.speed = obj.optInt("Speed") / 2;
			if (AppUtil.isSpecialHost()) {
				// Any halved speed above 5 becomes 6, e.g. raw 20 halves to 10 and is stored as 6.
				if (vehicle.speed > 5) {
					vehicle.speed = 6;
				}
			}

			vehicle.vehStatus = obj.optString("VehStatus");
			vehicle.latitude = obj.optDouble("Latitude", 0.0);
			vehicle.longitude = obj.optDouble("Longitude", 0.0);
            vehicle.distance = obj.optDouble("Distance", 0.0);
            vehicle.vehicleType = obj.optInt("VehType");

            if (AppUtil.isSpecialHost())
            {
                // R or B becomes 103 when VehType is 3 and 100 otherwise; P, K and Y become 101,
                // 102 and 99; any other fleet keeps its raw VehType.
                if (vehicle.fleetId.equals("R") || vehicle.fleetId.equals("B")) {
                    if (vehicle.vehicleType == 3) {
                        vehicle.vehicleType = 103;   // If this is a taxi and it is a mini-van change the type
                    } else {
                        vehicle.vehicleType = 100;
                    }
                } else if (vehicle.fleetId.equals("P")) {
                    vehicle.vehicleType = 101;

                } else if (vehicle.fleetId.equals("K")) {
                    vehicle.vehicleType = 102;

                } else if (vehicle.fleetId.equals("Y")) {
                    vehicle.vehicleType = 99;

                }
            }
		} catch (Exception ex) {
			AppUtil.logException(ex, "VehicleData.parseData");
		}

		return vehicle;
	}

    /** Get a description for the vehicle */
    public String describe()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(vehicleNumber);
        sb.append(" - ");
        // Raw types 2 and 3 and the remapped codes 99 to 103 get their own labels; anything else
        // is "Car". Vehicle 42 with type 103 gives "42 - Taxi Minivan".
        switch (vehicleType)
        {
            case 2:
                sb.append("Black Car");
                break;

            case 3:
            case 103:
                sb.append("Taxi Minivan");
                break;

            case 99:
            case 100:
                sb.append("Taxi");
                break;

            case 101:
                sb.append("Sedan");
                break;

            case 102:
                sb.append("Black");
                break;

            default:
                sb.append("Car");
                break;
        }

        return sb.toString();
    }

	/** Accessors */
	public String getFleetId() {
		return fleetId;
	}

	public int getDirection() {
		return direction;
	}

	public int getSpeed() {
		return speed;
	}

    public int getVehicleType() {
        return vehicleType;
    }

	public String getVehStatus() {
		return vehStatus;
	}

	public double getLatitude() {
		return latitude;
	}

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

	public double getLongitude() {
		return longitude;
	}

    public double getDistance() {
        return distance;
    }
}
