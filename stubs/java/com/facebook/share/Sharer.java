// Stand-in for the Facebook SDK: what a share gives back (the app reads nothing from it).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
