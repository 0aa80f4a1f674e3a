/*
 * Wraps a ProgressDialog for an Activity and shows it on construction; hide is posted to the UI
 * thread so background code can call it, while show and dismiss run on the caller's thread.
 */
package es.selmeria.libraries.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class AtlProgressDialog {
	private Activity activity;
	private ProgressDialog progressDialog;
	
	public AtlProgressDialog(Context context, String mensaje) {
		this.activity = (Activity) context;
		this.progressDialog = ProgressDialog.show(context, "", mensaje);
		
		this.show();
	}
	
	public void show() {
		progressDialog.show();
	}
	
	public void hide() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.hide();
			}
		});
	}
	
	public void dismiss() {
		progressDialog.dismiss();
	}
}
