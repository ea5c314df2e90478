/*
 * Shares one Volley request queue for string GET and POST calls and for file downloads stored at
 * the path Androids.getVideoPath derives from the URL. A download writes the response bytes to a
 * ".tmp" sibling and renames it to the final path. runningList records the paths of downloads in
 * flight, which lets isRunningDownload answer and keeps a second call for the same URL from
 * starting another request. Download results reach a ResultCallback through MainHandler, while
 * string requests report straight to a Callback. cancleDown cancels queued FileRequests and
 * empties runningList.
 */
package mobi.melvono.dsp.http;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mobi.melvono.dsp.utils.AesVcUtil;
import mobi.melvono.dsp.utils.Androids;
import mobi.melvono.dsp.utils.Logger;
import mobi.melvono.dsp.utils.MainHandler;

public class VolleyHttps implements IHttps {
    private static final String TAG = VolleyHttps.class.getSimpleName();
    /**
     * Created lazily by getInstance; cancleDown casts it to VolleyHttps, which holds because
     * getInstance only ever stores a VolleyHttps.
     */
    private static IHttps instance = null;
    private Handler okHttpHandler;
    RequestQueue queue;

    /**
     * Absolute target paths of downloads started and not yet finished; a path is added before its
     * request is queued and removed on success, on failure, or by cancleDown.
     */
    private List<String> runningList = new ArrayList<>();
    protected VolleyHttps(Context context) {
        okHttpHandler = new Handler(context.getMainLooper());
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Double-checked locking builds one shared instance from the application context, so the
     * instance does not keep the caller's context.
     */
    public static IHttps getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleyHttps.class) {
                if (instance == null) {
                    instance = new VolleyHttps(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void cancleDown() {
        if (instance != null) {
            VolleyHttps https = (VolleyHttps) instance;
            // Only FileRequest entries are cancelled; string GET and POST requests stay queued.
            https.queue.cancelAll(request -> request instanceof FileRequest);
            // Emptying the list makes any leftover .tmp file look stale, so the next download of
            // that URL deletes it and starts over.
            https.runningList.clear();
        }
    }

    private void okHttpDownload(final String url, final ResultCallback callback) {
        final String path = Androids.getVideoPath(url);
        final File file = new File(path);
        final File tmpFile = new File(path + ".tmp");
        // A finished file means the URL was already downloaded; the method returns without calling
        // the callback.
        if (file.exists()) {
            return;
        }

        // A .tmp file whose path is in runningList belongs to a download in progress, so the call
        // returns; otherwise it is left from an interrupted run and is deleted before a fresh
        // request.
        if (tmpFile.exists()) {
            if (runningList.contains(path)) {
                return;
            }

            tmpFile.delete();
        }

        runningList.add(path);
        FileRequest request = new FileRequest(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                FileOutputStream outputStream = null;
                try {

                    outputStream = new FileOutputStream(tmpFile);
                    outputStream.write(response, 0, response.length);
                    outputStream.flush();
                    // The rename comes only after the whole body is written, so the final path
                    // never holds a partial file, which the exists check above relies on.
                    if (!tmpFile.renameTo(file)) {
                        throw new IOException("rename to " + file.getAbsolutePath() + " failed");
                    }
                    Logger.e("RewardAd okHttpDownload success " + file.getAbsolutePath());
                    sendSuccessResultCallback(file.getAbsoluteFile(), callback);
                } catch (IOException e) {
                    sendFailedStringCallback(e.getLocalizedMessage(), callback);
                } finally {
                    // Removal sits in finally, so a failed write or rename still lets a later call
                    // retry the same URL.
                    runningList.remove(path);
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error also frees the path, so the URL can be requested again.
                runningList.remove(path);
                sendFailedStringCallback(error.getMessage(), callback);
            }
        });
        queue.add(request);
    }

    /**
     * Posts to MainHandler and tolerates a null callback, so downloads may be started without one.
     */
    private void sendFailedStringCallback(final String error,final ResultCallback callback){
        MainHandler.getInstance().run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    private <T> void sendProgressCallBack(final double total,final double current,final ResultCallback<T> callBack){
        MainHandler.getInstance().run(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onProgress(total, current);
                }
            }
        });
    }

    private void sendSuccessResultCallback(final Object object, final ResultCallback callback){
        MainHandler.getInstance().run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(object);
                }
            }
        });
    }

    @Override
    public void downloadFile(String url, ResultCallback callback) {
        okHttpDownload(url, callback);
    }

    @Override
    public void get(String url, final Callback callback) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.getMessage());
            }
        });
        queue.add(request);

    }

    @Override
    public void post(String url, final String json, final Callback callback) {
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null)
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                callback.onFailure(error.getMessage());
            }
        }){

            @Override
            public byte[] getBody() {
                try {
                    // The body is the JSON string encrypted by AesVcUtil, turned into bytes with
                    // Volley's params encoding; if that encoding is unsupported, a null body is
                    // returned.
                    return AesVcUtil.encrypt(json).getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }
        };
        queue.add(request);
    }

    @Override
    public boolean isRunningDownload(String url) {
        // Uses the same URL-to-path mapping as okHttpDownload, so the answer matches what that
        // method put in runningList.
        String absFile = Androids.getVideoPath(url);
        return runningList.contains(absFile);
    }

    public static abstract class ResultCallback<T> {

        public abstract void onError(String error);

        public abstract void onResponse(T response);

        public abstract void onProgress(double total, double current);
    }

}
