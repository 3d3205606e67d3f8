/*
 * Value holder for media connectivity settings, set once in the constructor: flags that switch ICE
 * on, make it aggressive and apply it to RTCP; flags for TURN and TURN over TCP; and the TURN and
 * STUN server details. The constructor stores each argument as given, so ports take any int
 * without a range check and strings may be null.
 */
package com.galvidex.voice.configuration;

/**
 * ICE, TURN and STUN settings for media.
 */
public class ICEConfiguration {

    private boolean enableIce;
    private boolean aggressiveIce;
    private boolean rtcpIce;
    private boolean enableTurn;
    private boolean tcpTurn;
    /**
     * TURN server address, port, username, password and realm travel together.
     */
    private String turnServerAddress;
    private int turnServerPort;
    private String turnServerUsername;
    private String turnServerPassword;
    private String turnServerRealm;
    /**
     * STUN server address and port.
     */
    private String stunServerAddress;
    private int stunServerPort;

    public ICEConfiguration(boolean enableIce, boolean aggressiveIce, boolean rtcpIce, boolean enableTurn,
            boolean tcpTurn, String turnServerAddress, int turnServerPort, String turnServerUsername,
            String turnServerPassword, String turnServerRealm, String stunServerAddress, int stunServerPort) {
        this.enableIce = enableIce;
        this.aggressiveIce = aggressiveIce;
        this.rtcpIce = rtcpIce;
        this.enableTurn = enableTurn;
        this.tcpTurn = tcpTurn;
        this.turnServerAddress = turnServerAddress;
        this.turnServerPort = turnServerPort;
        this.turnServerUsername = turnServerUsername;
        this.turnServerPassword = turnServerPassword;
        this.turnServerRealm = turnServerRealm;
        this.stunServerAddress = stunServerAddress;
        this.stunServerPort = stunServerPort;
    }
}
