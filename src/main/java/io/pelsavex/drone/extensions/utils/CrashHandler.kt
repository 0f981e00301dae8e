/*
 * Acts as an uncaught-exception handler: it renders the throwable's stack trace to text, logs it
 * through SLF4J with the SDK level and Android release, then kills its own process.
 */
package io.pelsavex.drone.extensions.utils

import android.os.Build
import android.os.Process

import java.io.PrintWriter
import java.io.StringWriter

import kotlin.system.exitProcess

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Handler for UncaughtException. It logs the crash description and stack trace, then kills the process.
 */
@Suppress("unused")
class CrashHandler : Thread.UncaughtExceptionHandler {
    /**
     * Never cleared, so a later uncaught exception would be logged together with earlier traces.
     */
    private val errorMessage: StringBuilder = StringBuilder()

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        exception.printStackTrace(printWriter)
        errorMessage.append(writer.toString())

        // Logging the exception
        Log.error("APPLICATION CRASH")
        Log.error("SDK: {}", Build.VERSION.SDK_INT)
        Log.error("Android Version: {}", Build.VERSION.RELEASE)
        Log.error(errorMessage.toString())

        // Kills the current process; if execution continues past this call, exitProcess ends the
        // JVM with status 2.
        Process.killProcess(Process.myPid())
        exitProcess(2)
    }

    companion object {
        private val Log: Logger = LoggerFactory.getLogger(CrashHandler::class.java)
    }
}
