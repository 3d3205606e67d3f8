/*
 * Four SIP registration states: none, registering, registered and unregistered.
 */
package com.galvidex.voice.system;

public enum RegistrationState {
    NONE, REGISTERING, REGISTERED, UNREGISTERED
}
