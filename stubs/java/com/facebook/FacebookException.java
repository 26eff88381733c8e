// Stand-in for the Facebook SDK: the error handed to FacebookCallback.onError (the stand-in's
// login and share never fail).
package com.facebook;

public class FacebookException extends RuntimeException {
}
