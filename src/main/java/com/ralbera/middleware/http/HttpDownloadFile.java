/*
 * Downloads a URL to a file on a pooled worker thread and reports percent progress and a final
 * status through a DownloadCallBack. download packs its arguments into a DownloadRunnable and
 * passes it to KhhThreadPool. The runnable calls doDownload, which sends the GET through
 * KhhHttpClient, checks the response and lets write stream the body to disk. One instance shares a
 * single mIsCancel flag: cancle sets it, the copy loop and doDownload read it, and
 * downloadFinished clears it, so a cancel applies to whichever download on this instance checks it
 * next.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.ui.BaseRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpDownloadFile
{
    /**
     * Size of each read chunk, 2 KB.
     */
    private static final int KHH_DOWNLOAD_FILE_BUF_MAX_LEN =  2 * 1024;
    /**
     * Cap on estimated progress when the length is unknown, and the lowest percent write accepts
     * as a finished download when the length is known.
     */
    private static final int KHH_DOWNLOAD_FILE_DEFAULT_MAX_PROGRESS_VALUE = 99;
    /**
     * Percent added per chunk when the server gives no content length.
     */
    private static final int KHH_DOWNLOAD_FILE_DEFAULT_SETP_PROGRESS_VALUE = 2;
    private KhhHttpClient mHttpClient = null;
    private KhhThreadPool mThreadPool = null;
    /**
     * Set by cancle, possibly from a different thread than the worker that reads it, and reset to
     * false by downloadFinished.
     */
    private boolean mIsCancel = false;
    public abstract class DownloadCallBack
    {
        /**
         * Status codes passed to downloadFinish; the catch in doDownload passes -1 directly, which
         * equals FAIL.
         */
        public static final int KHH_DOWNLOAD_STATUS_FAIL = -1;
        public static final int KHH_DOWNLOAD_STATUS_CANCELED = -2;
        public static final int KHH_DOWNLOAD_STATUS_SUCCESS = 0;
        public abstract void downloadFinish(int status);
        public abstract void updateProgress(int progress);
    }
    public HttpDownloadFile()
    {
        mHttpClient = KhhHttpClient.getInstance();
        mThreadPool = KhhThreadPool.getInstance();
    }
    /**
     * If no download is running, the flag stays set, and the next doDownload reports CANCELED at
     * once and then clears it.
     */
    public void cancle()
    {
        mIsCancel = true;
    }
    //async download file
    public void download(String uri,String savePath,DownloadCallBack callBack)
    {
        do
        {
            // Bad arguments or a missing pool return silently, and the callback is never called.
            if (uri == null || uri.length() <= 0 || savePath == null  || savePath.length() <= 0 || callBack == null)
            {
                break;
            }
            if (mThreadPool == null)
            {
                break;
            }
            DownloadRunnable runnable = new DownloadRunnable();
            if (runnable == null)
            {
                break;
            }
            // This array order must match the indexes read in DownloadRunnable.setParams: uri,
            // savePath, callBack.
            runnable.setParams(new Object[]{uri,savePath,callBack});
            mThreadPool.runInThread(runnable);
        }
        while (false);
    }

    //do the download task
    private void doDownload(String uri,String savePath, DownloadCallBack callBack)
    {
        do
        {
            // The same checks run again on the worker, but here a failure is reported through
            // downloadFinished.
            if (uri == null || uri.length() <= 0 || savePath == null  || savePath.length() <= 0 || callBack == null)
            {
                downloadFinished(callBack, DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                break;
            }
            if (mHttpClient == null)
            {
                downloadFinished(callBack, DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                break;
            }
            if (mIsCancel)
            {
                downloadFinished(callBack, DownloadCallBack.KHH_DOWNLOAD_STATUS_CANCELED);
                break;
            }
            try
            {
                HttpResponse response = mHttpClient.get(uri, null);
                if (response == null)
                {
                    downloadFinished(callBack, DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                    break;
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode < 200 || statusCode >= 300)
                {
                    // The entity of a non-2xx response is drained and closed so the connection is
                    // released before FAIL is reported.
                    EntityUtils.consumeQuietly(response.getEntity());
                    downloadFinished(callBack, DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                    break;
                }
                HttpEntity entity = response.getEntity();
                if (entity == null)
                {
                    downloadFinished(callBack,DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                    break;
                }
                // getContentLength is negative when the length is unknown, which makes write
                // estimate progress instead.
                long contentLength = entity.getContentLength();
                InputStream inputStream = entity.getContent();
                if (inputStream == null)
                {
                    downloadFinished(callBack,DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL);
                    break;
                }
                int status = write(inputStream,contentLength,savePath,callBack);
                inputStream.close();
                downloadFinished(callBack, status);
            }
            catch (Exception e)
            {
                Log.e("com.ralbera.middleware", "HttpDownloadFile.java,doDownload(),exception occur:" + e.getLocalizedMessage());
                e.printStackTrace();
                // This path calls downloadFinish directly rather than downloadFinished, so
                // mIsCancel is not reset after an exception.
                callBack.downloadFinish(-1);
            }
        }
        while(false);
    }

    private int write(InputStream inputStream,long contentLength,String savePath,DownloadCallBack callBack)
    {
        int result = 0;
        do
        {
            if (inputStream == null || savePath == null || savePath.length() <= 0 )
            {
                result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                break;
            }
            File savefile = new File(savePath);
            if (savefile == null)
            {
                result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                break;
            }
            // The old file is removed first; a failed or cancelled download leaves a partial file,
            // since nothing below deletes it.
            if ( savefile.exists())
            {
                savefile.delete();
            }
            try
            {
                FileOutputStream fos = new FileOutputStream(savefile);
                if (fos == null)
                {
                    result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                    break;
                }
                int downloadSize = 0;
                byte[] buf = new byte[KHH_DOWNLOAD_FILE_BUF_MAX_LEN];
                if ( buf == null )
                {
                    fos.close();
                    result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                    break;
                }
                int numread = 0;
                int oldProgress = 0;
                int newProgress = 0;
                // The loop ends at end of stream or when mIsCancel is seen; read runs before the
                // flag is checked, so the chunk read just before a cancel is not written.
                while((numread = inputStream.read(buf)) > 0 && !mIsCancel)
                {
                    downloadSize += numread;
                    oldProgress = newProgress;
                    if (contentLength > 0)
                    {
                        // Example: 51200 of 102400 bytes gives 50; the value is clamped to 100 if
                        // the server sends more than it declared.
                        newProgress = (int)((float)downloadSize/(float)contentLength*100);
                        if (newProgress > 100)
                        {
                            newProgress = 100;
                        }
                    }
                    else
                    {
                        // With no length, each chunk adds 2: the 49th chunk gives 98, and from the
                        // 50th chunk on it stays at 99.
                        newProgress += KHH_DOWNLOAD_FILE_DEFAULT_SETP_PROGRESS_VALUE;
                        if (newProgress >= KHH_DOWNLOAD_FILE_DEFAULT_MAX_PROGRESS_VALUE)
                        {
                            newProgress = KHH_DOWNLOAD_FILE_DEFAULT_MAX_PROGRESS_VALUE;
                        }
                    }
                    // Only a rise calls updateProgress, so each percent is reported at most once,
                    // and nothing more is reported once the value sticks at the cap.
                    if ( newProgress > oldProgress )
                    {
                        callBack.updateProgress(newProgress);
                    }
                    fos.write(buf, 0, numread);
                }
                fos.flush();
                fos.close();
                // Cancel is checked after the stream is flushed and closed, so the file handle is
                // released on this path too.
                if ( mIsCancel)
                {
                    result = DownloadCallBack.KHH_DOWNLOAD_STATUS_CANCELED;
                    break;
                }
                // With a known length, anything under 99 percent fails, e.g. 97 of 100 KB gives
                // 97, which means FAIL; with an unknown length, only an empty body fails.
                if (downloadSize <= 0 || (contentLength > 0 && newProgress < KHH_DOWNLOAD_FILE_DEFAULT_MAX_PROGRESS_VALUE) )
                {
                    result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                    break;
                }
            }
            catch (Exception e)
            {
                Log.e("com.ralbera.middleware", "HttpDownloadFile.java,write(),exception occur:" + e.getLocalizedMessage());
                e.printStackTrace();
                result = DownloadCallBack.KHH_DOWNLOAD_STATUS_FAIL;
                break;
            }
        }
        while(false);
        return result;
    }

    private void downloadFinished(DownloadCallBack callBack,int status)
    {
        // Clearing the flag before reporting lets this instance start another download, unless
        // cancle is called again.
        mIsCancel = false;
        if (callBack != null)
        {
            callBack.downloadFinish(status);
        }
    }

    private class DownloadRunnable implements BaseRunnable
    {
        private DownloadCallBack mCallBack = null;
        private String mUrl  = null;
        private String mSavePath  = null;
        @Override
        public void run()
        {
            HttpDownloadFile.this.doDownload(mUrl,mSavePath,mCallBack);
        }

        @Override
        public <T> void setParams(T... params)
        {
            // The casts rely on the order built in download; a different order throws
            // ClassCastException on the worker thread.
            this.mUrl = (String)params[0];
            this.mSavePath = (String)params[1];
            this.mCallBack = (DownloadCallBack)params[2];
        }
    }
}
