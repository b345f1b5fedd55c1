/*
 * Holds two empty nested types, EpgItem and EpgChannel, with no members.
 */
package com.synolix.xciptv.epg;

public class EpgData {

    public static class EpgItem {
    }

    public static class EpgChannel {
    }
}
