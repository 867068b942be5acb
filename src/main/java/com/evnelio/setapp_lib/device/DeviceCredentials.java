/*
 * Read-only pair of a JWT and a public signature, filled by Gson from the JSON keys jwt and
 * public_signature.
 */
package com.evnelio.setapp_lib.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceCredentials {
    @SerializedName("jwt")
    @Expose
    private String jwt;

    @SerializedName("public_signature")
    @Expose
    private String publicSignature;

    public String getJwt() {
        return jwt;
    }

    public String getPublicSignature() {
        return publicSignature;
    }
}
