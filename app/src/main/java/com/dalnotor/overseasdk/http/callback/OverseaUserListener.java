/*
 * MainActivity passes each call to the page handler of the same name; loginSuccess also keeps the
 * token.
 */
package com.dalnotor.overseasdk.http.callback;

import com.dalnotor.overseasdk.http.bean.LoginResult;

/**
 * Told about login results and logout.
 */
public interface OverseaUserListener {
    void loginSuccess(LoginResult.DataBean data);

    void loginFail(String msg);

    void logout();
}
