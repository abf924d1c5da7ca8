/*
 * Routes script log calls to HLog and sets HLog up. The static initHLog configures a release
 * printer plus a file printer under the app's files/logs directory, while openDebug re-initialises
 * HLog with an added debug printer and an optional tag and path. compress compresses a log on an
 * IO thread and settles its promise with true or false; getEsInfo reports SDK version numbers.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.text.TextUtils;

import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;
import java.io.IOException;

import backup.SizeBackupStrategy;

import clean.AgeCleanStrategy;

import fileprinter.FileLogPrinter;

import format.LogFlattener;

import hlog.HLog;
import hlog.LogCompressor;
import hlog.LogConfig;

import naming.LogFileNameGenerator;

import printer.DebugPrinter;
import printer.ReleasePrinter;

public class HLogModule implements IEsInfo, IEsModule {

    @Override
    public void destroy() {

    }

    @Override public void getEsInfo(EsPromise esPromise) {
        EsMap esMap = new EsMap();
        try {
            // Errors reading versions are printed and swallowed; the promise resolves with
            // whatever keys were pushed before the error.
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode());
            esMap.pushDouble("dradelor_ver_code", EsProxy.get().getDradeLorVersionCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        esPromise.resolve(esMap);
    }


    @Override
    public void init(Context context) {
        // Only logs; HLog itself is configured by initHLog or openDebug, not here.
        L.logD("HLogModule -- init()");
    }

    public void logD(String msg) {
        HLog.d(msg);

    }

    public void logE(String msg) {
        HLog.e(msg);
    }

    public void logI(String msg) {
        HLog.i(msg);

    }

    public void logW(String msg) {
        HLog.w(msg);
    }

    public void compress(String logPath,String logName,EsPromise resultPromise){

        HLog.d(" start compress -- ");
        // Both names must be non-empty; otherwise nothing runs and the promise resolves false at
        // once.
        if(!TextUtils.isEmpty(logPath)&&!TextUtils.isEmpty(logName)){

            // Compression runs through ThreadUtils.executeByIo, so compress returns before it
            // finishes and the result arrives through the callbacks below.
            ThreadUtils.executeByIo(new ThreadUtils.Task<Void>() {
                @Override
                public Void doInBackground() throws IOException {
                    try {
                        LogCompressor.compress(logPath,logName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrowing after logging makes the task fail instead of reaching
                        // onSuccess.
                        HLog.e("-- doInBackground : "+e.getMessage());
                        // onFail settles the promise with false
                        throw e;
                    }
                    return null;
                }

                @Override
                public void onSuccess(Void result) {

                    HLog.e("-- compress onSuccess!");
                    // Each callback checks for a null promise, so callers may pass none.
                    if(resultPromise!=null)
                        resultPromise.resolve(true);
                }

                @Override
                public void onCancel() {

                    HLog.e("-- onCancel");
                    if(resultPromise!=null)
                        resultPromise.resolve(false);
                }

                @Override
                public void onFail(Throwable t) {
                    HLog.e("-- onFail : "+t.getMessage());
                    if(resultPromise!=null)
                        resultPromise.resolve(false);
                }
            });


        }else{
            HLog.d("sourcePath = "+logPath);
            HLog.d("compressPath = "+logName);
            HLog.e("sourcePath | compressPath isEmpty ! Please check logPath!");

            if(resultPromise!=null)
                resultPromise.resolve(false);
        }


    }
    public void openDebug(String appName ,String filePath){
        try {
            // The config passes Integer.MIN_VALUE as the log level, uses appName as the tag (or
            // H-LOG when appName is empty), and enables thread info and a stack trace depth of 2.
            LogConfig config = new LogConfig.Builder()
                    .logLevel(Integer.MIN_VALUE)
                    .tag(TextUtils.isEmpty(appName)?"H-LOG": appName)
                    .enableThreadInfo()
                    .enableStackTrace(2)
                    .build();
            // Replaces the current HLog setup with three printers; an empty filePath places the
            // files under the context's files/logs directory, obtained through EsContext.
            HLog.init(config, new DebugPrinter(), new ReleasePrinter(),
                    new FileLogPrinter.Builder(TextUtils.isEmpty(filePath)?EsContext.get().getContext().getFilesDir().getPath() + File.separator + "logs":filePath)
                            .fileNameGenerator(new LogFileNameGenerator())
                            .cleanStrategy(new AgeCleanStrategy(86400 * 1000))
                            .backupStrategy(new SizeBackupStrategy(102400, 2))
                            .flattener(new LogFlattener())
                            .build()
            );
        }catch (Exception e){
            // Failures are printed and swallowed, so the caller gets no signal that setup failed.
            e.printStackTrace();
        }
    }
    /**
     * Static, so it can run before any module instance exists; it differs from openDebug only in
     * omitting the debug printer and fixing the tag and path.
     */
    public static void initHLog(Context context){
        try {
            LogConfig config = new LogConfig.Builder().logLevel(Integer.MIN_VALUE).tag("H-LOG").enableThreadInfo().enableStackTrace(2).build();
            HLog.init(config, new ReleasePrinter(),
                    new FileLogPrinter.Builder(context.getFilesDir().getPath() + File.separator + "logs")
                            .fileNameGenerator(new LogFileNameGenerator())
                            .cleanStrategy(new AgeCleanStrategy(86400 * 1000))
                            .backupStrategy(new SizeBackupStrategy(1024 * 100, 2))
                            .flattener(new LogFlattener())
                            .build()
            );
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
