package com.norrador.taxiapp.premium.data;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

/**
 * Result of a booking request, parsed from the server's JSON. parse never throws. Missing fields
 * or malformed text leave the constructor defaults.
 */
public class TripData
{
    //////////////////
    //Data Members
    //////////////////
    //  info from the service
    private boolean success;
    private boolean hasQuestion;
    private String question;
    private String errorMessage;
    private String company;
    private String phoneNumber;
    private int confirmationNumber;
    private int vehicleUpdateFrequency;
    private double surcharge;
    private ArrayList accountQuestions;

    /**
     * Constructor
     */
    public TripData()
    {
        success = false;
        hasQuestion = false;

        question = "";
        errorMessage = "";
        company = "";
        phoneNumber = "";
        // null, not an empty list, means the response had no AccountQuestions array. Callers must
        // check for null.
        accountQuestions = null;
    }

    /**
     * Helper method to parse the trip data response from the server.
     *
     * @param response The JSON text response from the server.
     *
     * @return A trip data object.
     */
    public static TripData parse(String response)
    {
        JSONObject json;
        JSONArray jsonArray;
        TripData tripData = new TripData();

        try
        {
            //  create the JSON data for this response
            json = new JSONObject(response);

            // Each opt call gives false, 0 or "" for a missing key, so absent fields read as
            // defaults instead of throwing.
            tripData.success = json.optBoolean("Success");
            tripData.hasQuestion = json.optBoolean("HasQuestion");

            tripData.question = json.optString("Question");
            tripData.errorMessage = json.optString("ErrorMessage");
            tripData.company = json.optString("Company");
            tripData.phoneNumber = json.optString("PhoneNumber");
            tripData.confirmationNumber = json.optInt("ConfirmationNumber");
            tripData.vehicleUpdateFrequency = json.optInt("VehicleLocationUpdateFreq");
            // A missing surcharge becomes 0.0, which selects the message with no surcharge.
            tripData.surcharge = json.optDouble("Surcharge", 0.0);

            //  now process the array of questions
            jsonArray = json.optJSONArray("AccountQuestions");
            if (jsonArray != null)
            {
                tripData.accountQuestions = new ArrayList();
                for (int i = 0, count = jsonArray.length(); i < count; i++)
                {
                    // If reading fails partway, the questions read so far are kept, and the fields
                    // above are already set.
                    tripData.accountQuestions.add(jsonArray.getString(i));
                }
            }
        }
        catch (Exception e)
        {
            AppUtil.logException(e, "TripData.parseData");
        }

        return tripData;
    }

    /**
     * Returns the question presented from the server, if provided.
     *
     * @return Question text.
     */
    public String getQuestion()
    {
        return question;
    }

    /**
     * Returns the error message from the server, if provided.
     *
     * @return Error message text.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Method to return the confirmation message with the appropriate givens.
     *
     * @return Confirmation message.
     */
    public String getConfirmationMessage()
    {
        String message;

        if (surcharge > 0.0)
        {
            // Locale.US keeps "." as the decimal separator, so 2.5 prints as "$2.50". The other
            // branch formats only strings, so its locale does not affect number output.
            message = String.format(Locale.US, "Your booking is confirmed. Confirmation #: %s. A surcharge of $%.2f will be added for the type of vehicle you requested. Please call %s if you need further assistance.", AppUtil.formatConfirmation(confirmationNumber), surcharge, AppUtil.formatPhone(phoneNumber));
        }
        else
        {
            message = String.format("Your booking is confirmed. Confirmation #: %s. Please call %s if you need further assistance.", AppUtil.formatConfirmation(confirmationNumber), AppUtil.formatPhone(phoneNumber));
        }

        return message;
    }

    /**
     * Method to return an array of the account questions associated with the current request.
     *
     * @return Array of strings.
     */
    public ArrayList getAccountQuestions()
    {
        return accountQuestions;
    }

    /**
     * Method to retrieve the confirmation number created by the request.
     *
     * @return Confirmation number as an integer.
     */
    public int getConfirmationNumber()
    {
        return confirmationNumber;
    }

    /**
     * Method to retrieve the vehicle update frequency as supplied by the request response.
     *
     * @return Update frequency.
     */
    public int getVehicleUpdateFrequency()
    {
        return vehicleUpdateFrequency;
    }

    /**
     * Retrieve the flag representing success.
     *
     * @return True for success in the request.
     */
    public boolean isSuccess()
    {
        return success;
    }

    /**
     * Retrieve the flag indicating a question has been supplied by the server.
     *
     * @return True if a question is presented from the server.  Otherwise, false.
     */
    public boolean hasQuestionFlag()
    {
        return hasQuestion;
    }
}
