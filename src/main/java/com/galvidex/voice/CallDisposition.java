package com.galvidex.voice;

/**
 * Why a call ended. NOT_TERMINATED is held by the statistics of a call still going.
 */
public enum CallDisposition {
    NOT_TERMINATED,
    TERMINATED_BY_CLIENT,
    TERMINATED_BY_FAR_END,
    TERMINATED_BY_NO_BALANCE,
    TERMINATED_BY_NO_EMERGENCY_CALLS,
    TERMINATED_BY_NO_ROUTE_FOUND,
    TERMINATED_BY_RESTRICTED_NUMBER,
    TERMINATED_BY_TOO_EXPENSIVE,
    TERMINATED_BY_BAD_NETWORK,
    TERMINATED_BY_NETWORK_LOST,
    TERMINATED_SERVER_ERROR;

    /**
     * The code sent to the server in call logs.
     */
    public int getValue() {
        return ordinal();
    }
}
