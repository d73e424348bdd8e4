/*
 * Uploads files to the media server's upload.php, either in the background on a three-thread pool
 * or synchronously on the caller's thread. Both paths end in performUpload, which sends the file
 * as the "file" part and, on a "0" result, records datas.ori_url on the request. Background
 * uploads take ids from a process-wide counter and report onStart and onFinish to the request's
 * listener from a pool thread.
 */
package app.net;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultCaseManager {
    private static final String TAG = "FaultCaseManager";

    /**
     * Built once when the class loads, so later changes to the media server address are not picked
     * up here.
     */
    private static String UPLOAD_URL = AppConfig.getMediaServerUrl() + "/upload.php";

    private static int requestCounter = 0;

    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Weak map from request id to its future; entries may disappear once nothing else holds them.
     */
    private Map<Integer, WeakReference<Future<?>>> pendingFutures = new WeakHashMap<Integer, WeakReference<Future<?>>>();
    private Context context;

    public FaultCaseManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent submits get distinct ids; the first id is 1.
     */
    public static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    public int submitUpload(String filePath, MultipartUploader.UploadListener listener) {
        UploadRequest request = new UploadRequest(filePath, listener);
        // A new request starts with id -1, so it is given a fresh id and queued. -1 is returned
        // only when the id is positive and already pending.
        if (request.requestId <= 0 || !this.pendingFutures.containsKey(request.requestId)) {
            request.requestId = nextRequestId();
            Future<?> future = this.executor.submit(new UploadTask(request));
            this.pendingFutures.put(Integer.valueOf(request.requestId), new WeakReference(future));
            return request.requestId;
        }
        return -1;
    }

    public ApiResult uploadSync(String filePath) {
        return performUpload(new UploadRequest(filePath, null));
    }

    /**
     * Any JSON problem while reading the reply turns an otherwise successful result into a
     * parse_error.
     */
    protected ApiResult performUpload(UploadRequest request) {
        ApiResult result = new MultipartUploader(this.context).upload(UPLOAD_URL, "file", request.filePath, request.callback);
        if (!result.hasError()) {
            try {
                JSONObject json = result.getJson();
                // Example: {"result":"0","datas":{"ori_url":"u"}} sets resultUrl to "u". Any other
                // result value leaves it as "".
                if (!json.isNull("result") && json.getString("result").equals("0") && !json.isNull("datas")) {
                    JSONObject jsonDatas = json.getJSONObject("datas");
                    if (!jsonDatas.isNull("ori_url")) {
                        request.resultUrl = jsonDatas.getString("ori_url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setError(ApiResult.ResponseError.parse_error, "解析json错误");
            }
        }
        return result;
    }

    private class UploadTask implements Runnable {
        private UploadRequest request;

        public UploadTask(UploadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Callbacks run on the pool thread, not the main thread.
            MultipartUploader.UploadListener listener = this.request.getCallback();
            if (listener != null) {
                listener.onStart(this.request.getFilePath());
            }

            ApiResult result = FaultCaseManager.this.performUpload(this.request);

            // The callback is read again after the upload, so a callback that was replaced in the
            // meantime receives onFinish.
            listener = this.request.getCallback();
            if (listener != null) {
                listener.onFinish(this.request.getFilePath(), this.request.resultUrl, result);
            }
        }
    }

    /**
     * Only requestId and filePath go into a Parcel; the listener and the result URL are not
     * written.
     */
    class UploadRequest implements Parcelable {
        public int requestId = -1;
        public String filePath = "";
        public MultipartUploader.UploadListener callback = null;
        public String resultUrl = "";

        public UploadRequest(String filePath, MultipartUploader.UploadListener callback) {
            this.callback = callback;
            this.filePath = filePath;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public int getRequestId() {
            return this.requestId;
        }

        public MultipartUploader.UploadListener getCallback() {
            return this.callback;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.requestId);
            dest.writeString(this.filePath);
        }

        public String getFilePath() {
            return this.filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setCallback(MultipartUploader.UploadListener callback) {
            this.callback = callback;
        }
    }
}
