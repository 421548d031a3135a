/*
 * One wizard prompt: its text and its slot in the answers array.
 */
package com.norrador.taxiapp.premium.dialogs;

class WizardQuestion
{
	final EnterInfoWizardDialog owner;

	String text;
	/**
	 * Position in the full prompt list passed to the wizard, which can differ from its position
	 * among the non-empty questions.
	 */
	int index;

	WizardQuestion( EnterInfoWizardDialog owner )
	{
		this.owner = owner;
	}
}
