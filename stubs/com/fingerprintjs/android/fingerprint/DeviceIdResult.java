/* Stand-in for fingerprintjs's DeviceIdResult: the device id handed to the callback. */
package com.fingerprintjs.android.fingerprint;

public class DeviceIdResult {
    private final String deviceId;

    public DeviceIdResult(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
