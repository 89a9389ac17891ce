// Stand-in for the push library com.kidosc.pushlibrary (not served by any registry): PushMemoryField.
package com.kidosc.pushlibrary;

/**
 * The push state of this process: the device token and the platform code (PushTargetEnum ordinal).
 */
public class PushMemoryField {
    public static String pushDeviceId = "";
    public static String pushPlat = "";
}
