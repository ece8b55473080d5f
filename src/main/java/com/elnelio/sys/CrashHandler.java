/*
 * Installs a process-wide handler for uncaught exceptions that records a crash report and then
 * ends the app. init must be called with a Context first: it saves the previous default handler
 * and registers this one. It must run before any crash, because the report code passes that
 * Context to Env and Network. On a crash, saveCrashInfoToFile adds the exception details to the
 * device info string. On an emulator it prints the report to standard output; otherwise it writes
 * it to a new timestamped .bcf file in the log directory. The process is then killed.
 */
package com.elnelio.sys;

import android.content.Context;

import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Network;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler crashHandler = null;// CrashHandler实例
    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
    /** 程序的Context对象 */
    private Context context = null;

    /** 私有化CrashHandler对象，只提供唯一的对象供程序调用 */
    private CrashHandler() {
    }

    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    /** 初始化 */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is kept before this object replaces it, so the delegation
        // branch in uncaughtException has something to call.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && uncaughtExceptionHandler != null) {
            // 系统提供了处理handler就交给系统处理
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {
            // 否则自己处理
            ex.printStackTrace();

            // Killing the current process by its own pid ends the app right after the report has
            // been saved or printed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex != null) {
            // The report starts with the device info text that Env builds from the stored Context;
            // a null exception skips saving entirely.
            saveCrashInfoToFile(ex, Env.getDeviceInfo(context), context);
        }
        return true;// true表示已经处理了异常
    }

    /** 保存错误信息到文件中 */
    public static String saveCrashInfoToFile(Throwable ex, String info,
            Context context) {
        // With a null exception, info is printed or written without any exception details added.
        if (ex != null) {
            // Element 0 of the stack trace is the innermost frame, where the throw happened; its
            // file, line and method are added as separate labelled lines after the full trace.
            StackTraceElement stackTraceElement = ex.getStackTrace()[0];
            info += ex.toString() + "\r\n";
            info += java.util.Arrays.toString(ex.getStackTrace()) + "\r\n";
            info += "File : " + stackTraceElement.getFileName() + "\r\n";
            info += "Line : " + stackTraceElement.getLineNumber() + "\r\n";
            info += "Method : " + stackTraceElement.getMethodName() + "\r\n";
            info += ex.getLocalizedMessage() + "\r\n\r\n";
        }

        // The empty name is returned in the emulator case, where nothing is written to disk.
        String logFileName = "";
        if (Network.isEmulator(context)) {
            System.out
                    .println("=============+++++++++++++++=============\r\n"
                            + info
                            + "=============+++++++++++++++=============");
        } else {
            // The name is the current time in milliseconds followed by ".bcf", so each crash gets
            // its own file in Env.getLogDir.
            logFileName = System.currentTimeMillis() + ".bcf";
            FileUtils.writeContentToNewFile(
                    Env.getLogDir(context) + logFileName, info);
        }
        // Only the bare file name is returned, without the log directory prefix.
        return logFileName;
    }

}
