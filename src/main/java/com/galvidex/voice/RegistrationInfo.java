package com.galvidex.voice;

import app.ads.JsonSerializer;

public class RegistrationInfo {

    private String uri;
    private String protocol;

    public RegistrationInfo(String uri, String protocol) {
        this.uri = uri;
        this.protocol = protocol;
    }

    public String toJSON() {
        return new JsonSerializer().serialize(this);
    }

    /**
     * Null in gives null out: the extra is left out unless the account is registered.
     */
    public static RegistrationInfo fromJSON(String json) {
        return json == null ? null : new JsonSerializer().fromJson(json, RegistrationInfo.class);
    }
}
