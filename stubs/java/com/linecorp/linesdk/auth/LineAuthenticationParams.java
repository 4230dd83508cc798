// Plain stand-in for the LINE sign-in SDK's authentication params: the scopes asked for.
package com.linecorp.linesdk.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams implements Serializable {
    public final ArrayList scopes;

    public LineAuthenticationParams(com.google.firebase.messaging.s_2 builder) {
        this.scopes = new ArrayList((List) builder.b);
    }
}
