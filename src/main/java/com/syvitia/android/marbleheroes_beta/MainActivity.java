package com.syvitia.android.marbleheroes_beta;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game's launcher activity: the SDK's Unity activity, which also starts the stamina reminder.
 */
public class MainActivity extends com.syvitia.sdk.test.MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each creation starts it again; a running service only gets another start command.
		startService(new Intent(this, APPService.class));
	}
}
