package com.belrevex.sdk.common;

public class Constants {
    /**
     * The channel config used when assets/channel_config.json is missing.
     */
    public static final String defaultJsonConfig = "{\"packageChannel\":\"default\",\"channelInfo\":{\"channel\":\"default\",\"extendInfo\":\"{}\"}}";
}
