// Stand-in for the Umeng push SDK (not available): told the registration id once the device is registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
