/*
 * Reads a server reply wrapped in a WS_RESPONSE XML element into a success flag, an error message,
 * a customer id and card details. parseXml walks the direct children and uses readText to take
 * each element's text and leave the parser on its end tag. Any parsing error marks the reply
 * failed with a fixed message. The setters let callers report failures that never reached parsing.
 */
package com.norrador.taxiapp.premium.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.norrador.taxiapp.util.AppUtil;

public class HttpsResponse
{
	private boolean success;
	private String errorMsg;
	
	private String customerId;
	private String cardNbr;
	private String cardType;
	
	
	public HttpsResponse()
	{
		this.success = false;
		this.errorMsg = "";
		this.customerId = "";
		this.cardNbr = "";
		this.cardType = "";
	}
	
	/**
	 * Expects the parser on the start tag. Returns the text, or an empty string for an empty
	 * element, and leaves the parser on the matching end tag so the caller's loop moves on to the
	 * next sibling.
	 */
	private String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
	{
		String result = "";
		parser.require(XmlPullParser.START_TAG, null, tag);
		
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			parser.nextTag();
		}
		
		parser.require(XmlPullParser.END_TAG, null, tag);
		return result;
	}
	
	public void parseXml(InputStream is)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			
			// We shouldn't have a valid response unless it's wrapped in this encapsulating tag.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "WS_RESPONSE");
			
			// Each child is consumed through its own end tag, so the first END_TAG seen here is
			// the closing WS_RESPONSE tag, which ends the loop.
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String name = parser.getName();
					if (name.equals("success"))
					{
						// Only the exact text "true" sets success; any other value leaves it
						// false.
						if (readText(parser, "success").equals("true"))
							this.success = true;
					}
					else if (name.equals("errorMsg"))
					{
						this.errorMsg = readText(parser, "errorMsg");
					}
					else if (name.equals("customerId"))
					{
						this.customerId = readText(parser, "customerId");
					}
					else if (name.equals("cardNbr"))
					{
						this.cardNbr = readText(parser, "cardNbr");
					}
					else if (name.equals("cardType"))
					{
						this.cardType = readText(parser, "cardType");
					}
					else
					{
						// Unrecognised elements are read and discarded. One that contains child
						// elements fails the end-tag check and lands in the catch.
						readText(parser, name);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Overwrites any values already read, so a partly parsed reply is still reported as a
			// failure.
			this.success = false;
			this.errorMsg = "Failed to parse response from server.";
			AppUtil.logException(ex, "HttpsResponse.parseXML");
		}
	}
	
	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
	
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	
	public boolean isSuccess()
	{
		return success;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	public String getCustomerId()
	{
		return customerId;
	}
	
	public String getCardNbr()
	{
		return cardNbr;
	}
	
	public String getCardType()
	{
		return cardType;
	}
}
