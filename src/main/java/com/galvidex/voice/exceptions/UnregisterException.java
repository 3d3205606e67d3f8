package com.galvidex.voice.exceptions;

public class UnregisterException extends RuntimeException {
}
