package cat.barcelonavisual.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BVProgressDialog {
  
   private Activity activity;
   private ProgressDialog progressDialog;
   
   /**
    * Constructor de la clase.
    * Muestra un dialogo de progreso con el mensaje indicado.
    **/
   public BVProgressDialog(Context context, String mensaje) {      
      // The context must be an Activity, or this cast throws ClassCastException.
      activity = (Activity) context;
      progressDialog = ProgressDialog.show(context, "", mensaje);
      progressDialog.setCancelable(true);
      // Cancelling the dialog finishes the whole activity, not only the dialog.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}     	  
      }); // Cancelar la actividad si se pulsa el botón Atrás
      show();
   }

   /**
    * Mostrar el dialogo.
    **/
   public void show() {
      progressDialog.show();
   }

   /**
    * Esconder el dialogo.
    **/
   public void hide() {
	  // Posted to the UI thread so hide can be called from a background thread; show and dismiss
	  // run on the calling thread.
	  activity.runOnUiThread(new Runnable() {
			public void run() {    
				progressDialog.hide();
			}
		});	  	  
   }

   /**
    * Cancelar el dialogo.
    **/
   public void dismiss() {
      progressDialog.dismiss();
   }   
}
