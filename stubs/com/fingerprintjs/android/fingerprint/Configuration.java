/* Stand-in for fingerprintjs's Configuration: only the fingerprint version the caller picks. */
package com.fingerprintjs.android.fingerprint;

public class Configuration {
    final int version;

    public Configuration(int version) {
        this.version = version;
    }
}
