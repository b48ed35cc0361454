package com.belsalix;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Applies the platform's rule for implicit service intents: refused only from targetSdkVersion 21
 * on (Robolectric refuses them always). And, as the platform sends a copy of the intent, a
 * started service's intent is recorded as it was at the call.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowContextImplDaPlataforma extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// LOLLIPOP is API 21. Below it, implicit service intents pass.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		// The copy keeps the caller's later changes to the intent out of the recorded one.
		return super.startService(new Intent(service));
	}
}
