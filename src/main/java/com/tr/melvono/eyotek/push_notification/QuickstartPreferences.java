/*
 * Holds two public string constants used as keys.
 */
package com.tr.melvono.eyotek.push_notification;

/**
 * Constant values for keys
 */
public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
