// Stand-in for the Facebook SDK's LoginFragment; callers only use its class name as a log tag.
package com.facebook.login;

public class LoginFragment {
}
