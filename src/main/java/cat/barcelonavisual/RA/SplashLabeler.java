package cat.barcelonavisual.RA;

import android.content.Intent;
import android.os.Bundle;

public class SplashLabeler extends Splash {
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base splash sees the target activity.
		startIntent = new Intent(getBaseContext(), ARlabeling.class);
        super.onCreate(savedInstanceState);
}}
