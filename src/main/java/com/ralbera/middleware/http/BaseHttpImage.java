/*
 * Turns an image URL into a local file path, trying a cache supplied by the subclass before a
 * download done by the subclass, and hands the path to a CallBack. Subclasses provide
 * getCacheInterface and getFromNet, and get drives them in that order, on the caller's thread.
 */
package com.ralbera.middleware.http;

import android.content.Context;
import com.ralbera.middleware.util.FileUtil;

public abstract class BaseHttpImage {
    protected Context mContext = null;
    public BaseHttpImage(Context context) { mContext = context; }
    protected abstract InterfaceCache getCacheInterface();
    protected abstract <T> String getFromNet(String url,T params);
    public abstract class CallBack
    {
        public abstract void downloadOk(String url,String imgPath);
    }
    public <T> void get(String url, CallBack callBack,T params)
    {
        if (url != null && callBack != null)
        {
            String path = null;
            InterfaceCache cacheApi = getCacheInterface();
            //get path from cache first
            if (cacheApi != null)
            {
                path = cacheApi.get(url);
                // A cached path counts only if its file still exists; otherwise the image is
                // fetched again and the new path is passed to cacheApi.add.
                if (path != null && FileUtil.isFileExist(path) )
                {
                    callBack.downloadOk(url, path);
                    return;
                }
            }
            //get from net then
            path = getFromNet(url,params);
            // If getFromNet returns null, the callback is never called, just as with a null url or
            // callBack, so the caller gets no failure signal.
            if (path != null)
            {
                if (cacheApi != null)
                {
                    cacheApi.add(url, path);
                }
                callBack.downloadOk(url, path);
            }
        }
    }
}
