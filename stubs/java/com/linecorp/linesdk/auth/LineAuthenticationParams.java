// Plain stand-in for the LINE sign-in SDK's authentication params and their builder: the scopes
// asked for.
package com.linecorp.linesdk.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams implements Serializable {
    public final ArrayList scopes;

    public LineAuthenticationParams(Builder builder) {
        this.scopes = new ArrayList(builder.scopes);
    }

    public static final class Builder {
        private List scopes;

        public Builder scopes(List scopes) {
            this.scopes = scopes;
            return this;
        }
    }
}
