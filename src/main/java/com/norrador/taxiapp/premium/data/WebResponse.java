/*
 * Turns a web service reply's JSON text into a description, numeric status, data string and a list
 * of other server IPs. Instances come only from parse, which starts from a connection-failure
 * description and status 400 and keeps them when the text is blank or cannot be parsed.
 */
package com.norrador.taxiapp.premium.data;

import java.util.ArrayList;

import com.norrador.taxiapp.util.AppUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebResponse {
	private String description = "Failed to connect to web service.";
	private String data = "";
	private int status = 400;
	private ArrayList otherServerIps = new ArrayList(2);
	
	private WebResponse() {
	}
	
	public String getData() {
		return this.data;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public static WebResponse parse(String text) {
		WebResponse response = new WebResponse();
		
		try {
			if (text.trim().length() > 0) {
				JSONObject json = new JSONObject(text);
				response.description = json.optString("ResponseDescription");
				// A missing or non-numeric ResponseStatus makes parseInt throw. The exception is
				// logged, the description already read is kept, and status stays 400 while data
				// stays "".
				response.status = Integer.parseInt(json.optString("ResponseStatus"));
				response.data = json.optString("ResponseData");
				JSONArray array = json.optJSONArray("OtherServerIPs");
				if (array != null) {
					for (int x=0; x< array.length(); x++) {
						// Each array entry is added in order; a parse failure midway keeps the IPs
						// added so far.
						response.otherServerIps.add(array.getString(x));
					}
				}
			}
		} catch (Exception e) {
			AppUtil.logException(e, "WebResponse.parseResponse");
		}
		
		return response;
	}
}
