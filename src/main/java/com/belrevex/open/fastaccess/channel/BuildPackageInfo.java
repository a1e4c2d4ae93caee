/*
 * Holds the packaged channel name and a nested ChannelInfo of channel name and extra-settings
 * text. The names match the keys of Constants.defaultJsonConfig. Both classes only store and
 * return their fields, which stay null until set.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * assets/channel_config.json: the packaged channel and its channel info.
 */
public class BuildPackageInfo {
    private String packageChannel;
    private ChannelInfo channelInfo;

    public String getPackageChannel() {
        return packageChannel;
    }

    public void setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public static class ChannelInfo {
        private String channel;
        /** A JSON text of the channel's extra settings. */
        private String extendInfo;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getExtendInfo() {
            return extendInfo;
        }

        public void setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
        }
    }
}
