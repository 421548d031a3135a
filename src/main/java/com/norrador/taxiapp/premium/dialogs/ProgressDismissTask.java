/*
 * Runnable posted by ProgressDialogFragment.dismissAfterDelay that dismisses the dialog, then
 * reports result code 0 to the host.
 */
package com.norrador.taxiapp.premium.dialogs;

class ProgressDismissTask implements Runnable
{
	final ProgressDialogFragment dialog;
	
	ProgressDismissTask(ProgressDialogFragment dlg)
	{
		this.dialog = dlg;
	}
	
	@Override
	public void run()
	{
		dialog.dismiss();
		int dlgId = dialog.getArguments().getInt("dlgId");
		// There is no catch here, so a host that doesn't implement DialogResultListener throws.
		DialogResultListener cb = (DialogResultListener) dialog.getActivity();  // cast parent activity into interface reference
		cb.onDialogResult(dlgId, 0, 0);  // notify parent activity/fragment
	}
}
