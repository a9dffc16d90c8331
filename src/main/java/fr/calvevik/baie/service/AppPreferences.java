/*
 * Three shared string constants naming registration state and the registration token.
 */
package fr.calvevik.baie.service;

public class AppPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_TOKEN = "reg_token";
}
