// Stand-in for the Facebook SDK: a successful login (the app reads nothing from it).
package com.facebook.login;

public class LoginResult {
}
