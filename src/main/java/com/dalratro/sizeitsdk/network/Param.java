package com.dalratro.sizeitsdk.network;

/**
 * One key and value of a server request, form-encoded by BaseServerConnectorImp.
 */
public class Param {
    private final String key;
    private final String value;

    /**
     * Key and value are stored as given; neither is checked for null or emptiness.
     */
    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
