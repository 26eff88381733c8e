// Stand-in for the Facebook SDK: how a login is done.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
