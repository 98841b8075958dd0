/*
 * Installed through getInstance().init as the process-wide default handler. On an uncaught
 * exception it renders the stack trace to text and gives it to HttpManager.uploadCrash; the
 * finally block hands the same thread and throwable to the prior handler even if building or
 * sending the report throws.
 */
package com.dalnotor.overseasdk

import android.app.Application
import com.dalnotor.overseasdk.http.engine.HttpManager
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Default uncaught-exception handler: uploads the stack trace, then passes the exception on to the
 * handler that was installed before.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    /**
     * Null when no default handler existed before init; then the exception goes no further.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun init(app: Application) {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A second init must not make this handler its own previous handler.
        if (current !== this) {
            previousHandler = current
        }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            HttpManager.uploadCrash(writer.toString(), HttpManager.DEFAULT_JSON_CALLBACK)
        } finally {
            previousHandler?.uncaughtException(t, e)
        }
    }

    companion object {
        /**
         * The one instance, so every init call compares against the same object.
         */
        private val instance = CrashHandler()

        @JvmStatic
        fun getInstance(): CrashHandler = instance
    }
}
