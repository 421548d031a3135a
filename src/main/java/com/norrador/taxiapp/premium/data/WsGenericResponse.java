package com.norrador.taxiapp.premium.data;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public class WsGenericResponse
{
    private boolean success;
    private String errorMessage;

    private WsGenericResponse()
    {
        this.success = false;
        this.errorMessage = "";
    }

    /** Create a new response, setting its properties from the data in the
     * given json string
     *
     * @param sJson The JSON string for the response
     *
     * @return A newly created object
     */
    public static WsGenericResponse parse(String sJson)
    {
        // Never returns null. The object exists before parsing, so unparsable input still yields
        // success false and an empty message.
        WsGenericResponse resp = null;

        try
        {
            resp = new WsGenericResponse();

            JSONObject obj = new JSONObject(sJson);
            // Absent keys give false and an empty string.
            resp.success = obj.optBoolean("Success");
            resp.errorMessage = obj.optString("ErrorMessage");

        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "WSGenericRespData.parseData");
        }

        return resp;
    }

    /** Accessors */
    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

}
