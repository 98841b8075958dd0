/*
 * Handles a bridge call carrying registration JSON. It shows the guest account name and password
 * in an alert, then captures that dialog and saves the image to the gallery, matching the alert's
 * notice that a screenshot was saved.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Handler
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.dalnotor.oversea.ldxy.offical.data.RegisterResult
import com.dalnotor.oversea.ldxy.offical.util.ScreenShot
import com.dalnotor.overseasdk.utils.Logs

class InteractWithWebViewHandler(private val activity: MainActivity) : BridgeHandler {


    override fun handler(data: String?, function: CallBackFunction?) {
        // The JSON must map onto RegisterResult; its username and password fields fill the
        // message.
        val register = Gson().fromJson(data, RegisterResult::class.java)
        val userInfo = "亲爱的玩家，您的游客账号为：${register.username}，密码为${register.password}" + "\n\n请妥善保存账号，账号密码截图已为您保存至相册。\n"
        val dialog = AlertDialog.Builder(activity)
            .setTitle("温馨提示")
            .setMessage(userInfo)
            .setNegativeButton("确定") { dlg, which -> dlg.dismiss() }
            .show()

        // The 500 ms delay lets the dialog appear before it is captured; the task runs on the
        // looper of the thread that created the Handler.
        Handler().postDelayed({
            try {
                val bitmap: Bitmap =
                    ScreenShot.captureScreen(dialog)
                ScreenShot.saveImageToGallery(activity, bitmap)
            } catch (e: java.lang.Exception) {
                Logs.e("截屏失败：${e.message} ")
            }
        }, 500)
    }
}
