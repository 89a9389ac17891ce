// Stand-in for the push library com.kidosc.pushlibrary (not served by any registry): model.PushTargetEnum.
package com.kidosc.pushlibrary.model;

/**
 * The push platforms the library can use. The app stores ordinal() as its push platform code.
 */
public enum PushTargetEnum {
    JPUSH, XIAOMI, HUAWEI
}
