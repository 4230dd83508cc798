// Plain stand-in for the LINE sign-in SDK's authentication config.
package com.linecorp.linesdk.auth;

import java.io.Serializable;

import app.config.LineTokenConfig;

public final class LineAuthenticationConfig implements Serializable {
    public final LineTokenConfig tokenConfig;

    public LineAuthenticationConfig(LineTokenConfig tokenConfig) {
        this.tokenConfig = tokenConfig;
    }
}
