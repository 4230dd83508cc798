// Plain stand-in, under its shrunk name, for the LINE sign-in params builder: b holds the scopes.
package com.google.firebase.messaging;

import java.util.List;

public final class s_2 {
    public List b;

    public s_2(Object unused) {
    }
}
