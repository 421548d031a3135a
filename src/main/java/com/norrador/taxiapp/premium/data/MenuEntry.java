package com.norrador.taxiapp.premium.data;

public class MenuEntry
{
	public String cardNumber;
	public int type;
	public boolean saved;
	public boolean defaultCard;
	
	public MenuEntry()
	{
		cardNumber = "";
		type = 0;
		saved = false;
		defaultCard = false;
	}
}
