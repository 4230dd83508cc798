// Plain stand-in for the LINE sign-in SDK's token config: the channel id.
package app.config;

import java.io.Serializable;

public final class LineTokenConfig implements Serializable {
    public final String channelId;

    public LineTokenConfig(String channelId) {
        this.channelId = channelId;
    }
}
