// Plain stand-in for the LINE sign-in SDK's scopes.
package app.login;

public enum LoginScope {
    PROFILE, OPENID_CONNECT, EMAIL
}
