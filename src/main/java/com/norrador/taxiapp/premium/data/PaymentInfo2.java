package com.norrador.taxiapp.premium.data;

public class PaymentInfo2
{
	public String cardNumber;
	public int type;
	public boolean saved;
	public boolean defaultCard;
	
	public PaymentInfo2()
	{
		cardNumber = "";
		type = 0;
		saved = false;
		defaultCard = false;
	}
}
