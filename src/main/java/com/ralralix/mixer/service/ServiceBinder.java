/*
 * Binder handed to bound clients so they can reach the owning MixerService through getService.
 */
package com.ralralix.mixer.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final MixerService service;

	public ServiceBinder(MixerService service) {
		this.service = service;
	}

	public MixerService getService() {
		return service;
	}

}
