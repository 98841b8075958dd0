// Stand-in for JsBridge's CallBackFunction: receives an answer (page -> native) or sends one (native -> page).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
