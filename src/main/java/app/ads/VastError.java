/*
 * Lists the error outcomes for VAST handling, with ERROR_NONE meaning no error.
 */
package app.ads;

public enum VastError {
    ERROR_NONE,
    ERROR_XML_OPEN_OR_READ,
    ERROR_XML_PARSE,
    ERROR_SCHEMA_VALIDATION,
    ERROR_POST_VALIDATION,
    ERROR_EXCEEDED_WRAPPER_LIMIT,
    ERROR_VIDEO_PLAYBACK
}
