/*
 * Downloads an update package from the "mUrl" extra into a folder on external storage, then
 * launches the package installer. Progress is reported through a notification, the App update
 * listener and "UpdateProgress" broadcasts. onStartCommand starts two threads: a downloader that
 * reads 1024-byte chunks and posts state messages to mHandler, and a ticker that posts
 * REFRESH_PROGRESS once a second while mIsDownload is true. When the ticker sees the flag go false
 * below 100%, it shows an interruption message and stops the service. mIsDownload is cleared by
 * the handler on finish or socket error, and it can also be set from outside through a
 * "DownloadReceiver" broadcast carrying IsDownload.
 */
package com.selnedex.kw.user.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class ApkDownloadService extends Service {
    /**
     * These are message codes for mHandler; BROADCAST_SOCKET_EXCEPTION and
     * BROADCAST_LACK_OF_STORAGE are instead sent as the "progress" extra.
     */
    private static final int REFRESH_PROGRESS = 3;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOAD_FINISH = 2;
    /**
     * The two broadcast values are negative so that receivers can tell an error apart from a 0–100
     * percentage in the same "progress" extra.
     */
    private static final int BROADCAST_SOCKET_EXCEPTION = -1;
    private static final int BROADCAST_LACK_OF_STORAGE = -2;
    private static final int SOCKET_EXCEPTION = 4;

    private String mSavePath;
    private String mUrl;
    /**
     * These two flags are set by the broadcast helpers and read by the ticker thread to choose the
     * interruption text; the socket error takes precedence over lack of storage.
     */
    private boolean mSocketException;
    private boolean mLackOfStorageException;
    /**
     * volatile because it is written on the main thread by the handler and the receiver and read
     * as the loop condition by both worker threads.
     */
    private volatile boolean mIsDownload = false;
    /**
     * Holds the message of a SocketException caught while reading; it is sent as "exceptionInfo"
     * with the error broadcasts.
     */
    private String mDownloadExceptionInfo;
    /**
     * Percentage from 0 to 100, written by the download thread and read on the main thread by
     * mHandler.
     */
    int mProgress;
    private DownloadReceiver mDownloadReceiver;
    private NotificationManager mNotificationManager;
    private android.support.v4.app.NotificationCompat.Builder mNotificationBuilder;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_DOWNLOADING:
                    // The bar's maximum is 100, and the text is built from a fraction, so for
                    // example mProgress 45 is passed as 0.45.
                    mNotificationBuilder.setProgress(100, mProgress, false);
                    mNotificationBuilder.setContentText(FormatUtils.toNormalPercentageFormat(mProgress / 100.0));
                    //当下载进度在更新时，设置进度监听用来通知进度条
                    if (App.getInstance().getUpdateListener() != null) {
                        App.getInstance().getUpdateListener().updateDownloadProcess(mProgress);
                    }
                    break;

                // 下载完毕后变换通知形式
                case STATE_DOWNLOAD_FINISH:
                    // setProgress(0, 0, false) removes the bar. Clearing mIsDownload ends both
                    // loops, and because mProgress is already 100 the ticker skips the
                    // interruption message.
                    mNotificationBuilder.setProgress(0, 0, false);
                    mNotificationBuilder.setContentText("下载完成");
                    mIsDownload = false;

                    sendProgress(100);
                    if (App.getInstance().getUpdateListener() != null)
                        App.getInstance().getUpdateListener().onFinish();
                    // installApk is posted rather than called inline, so it runs after this
                    // message has been handled; it launches the installer and stops the service.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk();
                        }
                    });
                    break;

                case REFRESH_PROGRESS:
                    sendProgress(mProgress);
                    // At 100%, tapping the notification opens the installer for the same file.
                    // Every notify call uses id 0, so a single notification is updated in place.
                    if (mProgress == 100) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(mSavePath, Constants.mApkName)),
                                "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(ApkDownloadService.this,
                                0, installIntent, 0);
                        mNotificationBuilder.setContentIntent(pendingIntent);
                    }
                    mNotificationManager.notify(0, mNotificationBuilder.build());
                    break;

                case SOCKET_EXCEPTION://出现异常时，发送通知
                    // handlerSocketException sets mSocketException before mIsDownload is cleared,
                    // so the ticker, on leaving its loop, shows socketExceptionInterrupt.
                    handlerSocketException();
                    if (App.getInstance().getUpdateListener() != null) {
                        App.getInstance().getUpdateListener().onUpdateError();
                    }
                    //如果是在下载异常的时候，就停止服务
                    stopSelf();
                    mIsDownload = false;

                    break;
                default:
                    break;
            }

            ;
        }

        ;
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mUrl = intent.getStringExtra("mUrl");
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DownloadReceiver");
        registerReceiver(mDownloadReceiver, filter);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationBuilder = new NotificationCompat.Builder(this);

        mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mNotificationBuilder.setContentText(FormatUtils.toNormalPercentageFormat(mProgress / 100));
        mNotificationBuilder.setTicker("正在下载渴忘安装包..");
        mNotificationBuilder.setContentTitle(Constants.mApkName);
        mNotificationBuilder.setAutoCancel(true);

        // Set before either thread starts, so the ticker's while loop does not exit on its first
        // check.
        mIsDownload = true;

        /**
         * 下载文件
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Nothing is downloaded when external storage is not mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdpath = Environment.getExternalStorageDirectory() + "/";
                        mSavePath = sdpath + "kewangDownload";
                        // Publishes the folder path in Constants.mApkSavePath for other code to
                        // read.
                        Constants.mApkSavePath = mSavePath;
                        URL url = new URL(mUrl);
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        // 获取文件大小
                        int updatePackageLength = conn.getContentLength();
                        // The content length is compared with the free bytes from
                        // getLeftStorageSize; if it is larger, handleLackOfStorage broadcasts -2
                        // and no file is written.
                        if (updatePackageLength <= getLeftStorageSize()) {
                            // 创建输入流
                            InputStream is = conn.getInputStream();

                            File file = new File(mSavePath);
                            // 判断文件目录是否存在
                            if (!file.isDirectory() && !file.exists()) {

                                file.mkdirs();
                            }
                            File apkFile = new File(mSavePath, Constants.mApkName);
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            int count = 0;
                            // 缓存
                            byte buf[] = new byte[1024];
                            // 写入到文件中
                            do {
                                int numread;
                                try {
                                    numread = is.read(buf);
                                } catch (SocketException e) {
                                    mDownloadExceptionInfo = e.getMessage();
                                    mHandler.sendEmptyMessage(SOCKET_EXCEPTION);
                                    break;
                                }
                                count += numread;
                                // 计算进度条位置
                                mProgress = (int) (((float) count / updatePackageLength) * 100);
                                // 更新进度
                                mHandler.sendEmptyMessage(STATE_DOWNLOADING);

                                // InputStream.read returns -1 at end of stream, which is treated
                                // as completion: progress is forced to 100 and the finish and
                                // refresh messages are queued.
                                if (numread <= 0) {
                                    // 下载完成
                                    mProgress = 100;
                                    mHandler.sendEmptyMessage(STATE_DOWNLOAD_FINISH);
                                    mHandler.sendEmptyMessage(REFRESH_PROGRESS);
                                    break;
                                }
                                // 写入文件
                                fos.write(buf, 0, numread);
                            } while (mIsDownload);// 点击取消就停止下载.

                            fos.close();
                            is.close();
                        } else {
                            handleLackOfStorage();
                        }

                    }


                } catch (MalformedURLException e) {
                    // A bad URL or any other I/O failure is routed to the same SOCKET_EXCEPTION
                    // handling as a failed read.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SOCKET_EXCEPTION);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SOCKET_EXCEPTION);
                }

            }
        }).start();


        // Ticker thread: refreshes the notification and broadcasts progress once a second until
        // mIsDownload goes false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsDownload) {
                    mHandler.sendEmptyMessage(REFRESH_PROGRESS);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!mIsDownload) {
                    if (mProgress != 100) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String interruptInfo;
                                // The interruption text is socketExceptionInterrupt, then
                                // LackOfStorageInterrupt, and otherwise UpdateInterrupted.
                                if (mSocketException)
                                    interruptInfo = getResources().getString(R.string.socketExceptionInterrupt);
                                else if (mLackOfStorageException)
                                    interruptInfo = getResources().getString(R.string.LackOfStorageInterrupt);
                                else
                                    interruptInfo = getResources().getString(R.string.UpdateInterrupted);
                                mNotificationBuilder.setContentText(interruptInfo);
                                mNotificationBuilder.setProgress(0, 0, false);
                                mNotificationManager.notify(0, mNotificationBuilder.build());
                            }
                        });
                    }
                    stopSelf();
                }
            }
        }).start();
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // its process is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onStartCommand.
        unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }

    /**
     * Free bytes are available blocks × block size, for example 1000 × 4096 = 4,096,000, computed
     * in long.
     */
    private long getLeftStorageSize() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, which stops the download loop.
            mIsDownload = intent.getBooleanExtra("IsDownload", false);
        }
    }

    /**
     * Returns without stopping the service when the file is missing; otherwise it starts the
     * installer, prints any exception from startActivity, and then stops the service.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, Constants.mApkName);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(mSavePath, Constants.mApkName)),
                    "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    /**
     * Normal progress uses the same "UpdateProgress" action as the error broadcasts, with a 0–100
     * value and an empty exceptionInfo.
     */
    private void sendProgress(int progress) {
        Intent intent = new Intent("UpdateProgress");
        intent.putExtra("progress", progress);
        intent.putExtra("exceptionInfo", "");
        sendBroadcast(intent);
    }

    /**
     * Broadcasts -2 as the progress value and records the storage failure for the ticker's
     * interruption text.
     */
    private void handleLackOfStorage() {
        Intent intent = new Intent("UpdateProgress");
        intent.putExtra("progress", BROADCAST_LACK_OF_STORAGE);
        intent.putExtra("exceptionInfo", mDownloadExceptionInfo);
        sendBroadcast(intent);
        mLackOfStorageException = true;
    }

    private void handlerSocketException() {
        Intent intent = new Intent("UpdateProgress");
        intent.putExtra("progress", BROADCAST_SOCKET_EXCEPTION);
        intent.putExtra("exceptionInfo", mDownloadExceptionInfo);
        sendBroadcast(intent);
        mSocketException = true;
    }
}
