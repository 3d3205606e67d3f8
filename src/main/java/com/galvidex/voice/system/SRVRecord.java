/*
 * One DNS SRV entry. Priority and weight are kept, but only the host and port have getters.
 */
package com.galvidex.voice.system;

public class SRVRecord {

    private int port;
    private int priority;
    private String host;
    private int weight;

    public SRVRecord(int port, int priority, String host, int weight) {
        this.port = port;
        this.priority = priority;
        this.host = host;
        this.weight = weight;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
