/*
 * Sends HTTP requests that return JSON and downloads files, and caches both in app-private files
 * named "cache-" plus a Base64 SHA-1 of the request. The shared instance gets its base URL and
 * uuid from manifest metadata in initialize, which request and downloadFile call before queuing
 * work; initialize writes through the static instance, so getInstance must have run first. request
 * builds the URL and hands it to a RequestTask, which reuses a GET response cached within 24 hours
 * or fetches and caches one, then reports to a JsonCallback from the worker thread. downloadFile
 * runs a FileDownloadTask that keeps a file for 5 hours or since a given date, and isCacheValid
 * repeats that test.
 */
package app.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import net.melronex.himenu.R;

public class WebsiteConnector {
    /**
     * These timeouts apply to every connection in both tasks; they are mutable statics, so a
     * change affects connections opened afterwards.
     */
    public static int READ_TIMEOUT_MS = 10000, CONNECT_TIMEOUT_MS = 15000;

    /**
     * Creation is serialized on the class lock, so concurrent first calls build only one instance.
     */
    public static WebsiteConnector getInstance() {
        synchronized (WebsiteConnector.class) {
            if (instance == null) {
                instance = new WebsiteConnector();
            }
        }

        return instance;
    }

    /**
     * Perform a HTTP request with JSON response.
     *
     * @param context The context to use.
     * @param method The HTTP method to use.
     * @param pathUrl The URL/path to access.
     * @param params The parameters to pass.
     * @param callback The callback to send results to.
     */
    public void request(Context context, HttpMethod method, String pathUrl, HashMap<String, String> params, JsonCallback callback) {
        request(context, method, pathUrl, params, true, callback);
    }

    /**
     * Perform a HTTP request with JSON response.
     *
     * @param context The context to use.
     * @param method The HTTP method to use.
     * @param pathUrl The URL/path to access.
     * @param params The parameters to pass.
     * @param includeUuid Specifies if the UUID should be attached with each request.
     * @param callback The callback to send results to.
     */
    public void request(Context context, HttpMethod method, String pathUrl, HashMap<String, String> params, boolean includeUuid, JsonCallback callback) {
        String error = null;
        // When the metadata can't be read, the callback is answered at once on the calling thread
        // rather than from a background task.
        if (!initialize(context)) {
            error = context.getString(R.string.connector_notInitialized);
            callback.onJsonResult(error, null);
        } else {
            // The path is joined with a slash and the device language always opens the query, so
            // every later parameter is appended with "&". Example: base B, path "menu" and a
            // German device give "B/menu?lang=de".
            String reqUrl = String.format("%s/%s?lang=%s", baseUrl, pathUrl, Locale.getDefault().getLanguage());
            // includeUuid only has an effect once initialize has found a uuid in the metadata.
            if (uuid != null && includeUuid) {
                reqUrl += "&uuid=" + uuid;
            }

            // Extract optional command parameter.
            if (params.containsKey("cmd")) {
                try {
                    // cmd goes into the URL even for POST and is then removed from the caller's
                    // own map, so RequestTask does not send it a second time; if encoding throws,
                    // cmd stays in the map and is sent with the other parameters.
                    reqUrl += "&cmd=" + URLEncoder.encode(params.get("cmd"), "UTF-8");
                    params.remove("cmd");
                } catch (Exception e) {
                    Log.e(getLogTag(), e.getLocalizedMessage(), e);
                }
            }

            // useCache decides whether a fresh cached GET response may be reused instead of a
            // network call.
            RequestTask requestTask = new RequestTask(context, callback, method, params, useCache);
            requestTask.execute(reqUrl);
        }
    }

    /**
     * Request a remote website resource as a file.
     *
     * @param context The context to use.
     * @param requestUrl Full request URL, including parameters.
     * @param listener The listener to be contacted.
     */
    public void downloadFile(Context context, String requestUrl, Date sinceDate, DownloadListener listener) {
        // If the metadata is unreadable, the listener gets the error synchronously; otherwise the
        // result arrives later in the task's onPostExecute.
        if (!initialize(context)) {
            listener.onComplete(context.getString(R.string.connector_notInitialized), null);
        } else {
            FileDownloadTask task = new FileDownloadTask(context, listener, sinceDate);
            task.execute(requestUrl);
        }
    }

    /**
     * Initializes this connector from manifest metadata.
     */
    public boolean initialize(Context context) {
        boolean initialized = false;

        try {
            // Metadata is read on every call, but baseUrl and uuid are filled only while they are
            // still null, so later reads never overwrite them.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (instance.baseUrl == null) {
                instance.baseUrl = (String) appInfo.metaData.get("net.melronex.appcore.BaseUrl");
            }

            Object uuidObj = appInfo.metaData.get("net.melronex.appcore.Uuid");
            if (uuidObj != null && instance.uuid == null) {
                // The uuid may be declared in the manifest as a string or an integer; any other
                // type leaves it unset.
                if (uuidObj instanceof String) {
                    instance.uuid = (String) uuidObj;
                } else if (uuidObj instanceof Integer) {
                    instance.uuid = ((Integer) uuidObj).toString();
                }
            }

            initialized = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Dropping an instance that never loaded a base URL lets the next getInstance start
            // from a fresh object.
            if (instance.baseUrl == null) {
                instance = null;
            }
        }

        return initialized;
    }

    /**
     * Checks if a cached copy of the requested file is still valid.
     *
     * @param context The context to use.
     * @param requestUrl The full request URL. Can contain a &url= parameter.
     * @param sinceDate A date since. If set the date will always be compared instead of fixed 5 hours.
     * @return The validity of the cache as a boolean.
     */
    public boolean isCacheValid(Context context, String requestUrl, Date sinceDate) {
        // A wrapped "&url=" parameter makes the inner URL the cache key, with only %2F and %3A
        // decoded. This matches the key FileDownloadTask uses, so both find the same file.
        int cacheIndex = requestUrl.lastIndexOf("&url=");
        if (cacheIndex != -1) {
            requestUrl = requestUrl.substring(cacheIndex + 5).replaceAll("%2F", "/").replaceAll("%3A", ":");
        }

        String cacheSha1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Base64 output can contain '/', which cannot appear in a file name, so it becomes
            // '_'; trim drops the newline that Base64.DEFAULT appends. If hashing fails, the
            // method returns false.
            cacheSha1 = Base64.encodeToString(md.digest(requestUrl.getBytes("UTF-8")), Base64.DEFAULT).replace('/', '_').trim();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Ignore.
        }

        String cacheFileName = (cacheSha1 != null) ? "cache-" + cacheSha1 : null;
        File inputFile = (cacheFileName != null) ? context.getFileStreamPath(cacheFileName) : null;

        // A given sinceDate replaces the default window, and the file must be modified at or after
        // it. Without one, the file must be at most 5 hours old (1000*60*60*5 = 18,000,000 ms).
        return (inputFile != null && inputFile.exists() && ((sinceDate != null && inputFile.lastModified() >= sinceDate.getTime()) || (sinceDate == null && inputFile.lastModified() >= new Date().getTime() - 1000 * 60 * 60 * 5)));
    }

    /**
     * It is an inner class so that it can call the connector's initialize. It applies the same
     * cache test as isCacheValid and yields the cache file's name rather than a full path, which
     * callers resolve through the Context's file methods.
     */
    public class FileDownloadTask extends AsyncTask<String, Void, String> {
        public Context context;
        public DownloadListener callback;
        public String errorMessage;
        public Date sinceDate;

        public FileDownloadTask(Context context, DownloadListener callback, Date sinceDate) {
            this.callback = callback;
            this.context = context;

            this.sinceDate = sinceDate;
        }

        @Override
        public String doInBackground(String... args) {
            String error = null;
            StringBuilder responseBuilder = new StringBuilder();

            // Exactly one URL argument is expected; any other count ends with a null result and
            // this message.
            if (args.length != 1) {
                errorMessage = String.format(Locale.ENGLISH, "Unexpected number of arguments: %d", args.length);
            } else {
                String fileUrl = args[0], cacheFileName = null;

                // initialize runs again on the worker thread, but it only fills fields that are
                // still null.
                if (!initialize(context)) {
                    errorMessage = context.getString(R.string.connector_notInitialized);
                } else {
                    try {
                        int cacheIndex = fileUrl.lastIndexOf("&url=");
                        if (cacheIndex != -1) {
                            fileUrl = fileUrl.substring(cacheIndex + 5).replaceAll("%2F", "/").replaceAll("%3A", ":");
                        }

                        String cacheSha1 = null;
                        try {
                            MessageDigest md = MessageDigest.getInstance("SHA-1");
                            cacheSha1 = Base64.encodeToString(md.digest(fileUrl.getBytes("UTF-8")), Base64.DEFAULT).replace('/', '_').trim();
                        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                            // Ignore.
                        }

                        cacheFileName = (cacheSha1 != null) ? "cache-" + cacheSha1 : null;
                        File inputFile = (cacheFileName != null) ? context.getFileStreamPath(cacheFileName) : null;

                        // A download happens when there is no cache name, no file, or a file older
                        // than sinceDate (or, without one, older than 5 hours); otherwise the
                        // existing file is reused.
                        if (inputFile == null || !inputFile.exists() || ((sinceDate != null && inputFile.lastModified() < sinceDate.getTime()) || (sinceDate == null && inputFile.lastModified() < new Date().getTime() - 1000 * 60 * 60 * 5))) {
                            Uri fileUri = Uri.parse(fileUrl);
                            Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Downloading file %s to %s", fileUrl, cacheFileName));

                            // onStart fires on the worker thread and only when a network download
                            // begins, never for a cache hit.
                            if (callback != null) callback.onStart();
                            HttpURLConnection connection = (HttpURLConnection) (new URL(fileUri.toString())).openConnection();
                            connection.setRequestMethod("GET");
                            connection.setReadTimeout(READ_TIMEOUT_MS);
                            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                            connection.connect();

                            // Any status other than 200 reads the error body into the message and
                            // writes no cache file, so an earlier cached copy is kept.
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = connection.getErrorStream();
                                StringBuilder stringBuilder = new StringBuilder();

                                int bytesRead;
                                byte[] buffer = new byte[4096];
                                while ((bytesRead = inputStream.read(buffer)) > 0) {
                                    stringBuilder.append(new String(buffer, 0, bytesRead));
                                }

                                error = String.format(context.getString(R.string.connector_fileDownloadError), stringBuilder);
                                Log.e("net.melronex.appcore.net.WebsiteConnector", error);
                                inputStream.close();
                            } else {
                                // The download overwrites the cache file, which also resets its
                                // modification time and so its freshness. A download that fails
                                // partway deletes the file, so it is not taken as a fresh copy.
                                try (InputStream inputStream = connection.getInputStream();
                                     FileOutputStream outputStream = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE)) {
                                    int bytesRead;
                                    byte[] buffer = new byte[4096];
                                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                } catch (IOException e) {
                                    // The exception is rethrown so that the outer handler reports
                                    // a download error for this URL.
                                    context.deleteFile(cacheFileName);
                                    throw e;
                                }
                            }
                        } else {
                            Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Using cached file %s for %s", cacheFileName, fileUrl));
                        }
                    } catch (Exception e) {
                        // Every failure, including a bad URL or the rethrown write error, is
                        // reported with the file URL rather than the exception text.
                        error = String.format(context.getString(R.string.connector_fileDownloadError), fileUrl);
                        Log.e("net.melronex.appcore.net.WebsiteConnector", error, e);
                    }

                    // On success the result is the cache file name, whether the file was just
                    // downloaded or was already fresh.
                    if (error == null && cacheFileName != null) {
                        responseBuilder.append(cacheFileName);
                    } else {
                        errorMessage = error;
                    }
                }
            }

            // onPostExecute reads a null return as the signal to pass errorMessage instead of a
            // name.
            return (errorMessage == null) ? responseBuilder.toString() : null;
        }

        /**
         * Runs on the main thread; nothing is reported when callback is null.
         */
        @Override
        public void onPostExecute(String filePath) {
            if (filePath != null && callback != null) {
                callback.onComplete(null, filePath);
            } else if (filePath == null && callback != null) {
                callback.onComplete(errorMessage, null);
            }
        }
    }

    /**
     * Unlike FileDownloadTask, it does not check initialization, and it takes a complete URL as
     * its single argument.
     */
    public static class RequestTask extends AsyncTask<String, Void, JSONObject> {
        public boolean cacheEnabled;
        public Context context;
        public JsonCallback callback;
        public HttpMethod method;
        public HashMap<String, String> params;

        public String query;
        public boolean rawResponse;
        public HashMap<String, String> headers;

        public boolean failed = false;

        public RequestTask(Context context, JsonCallback callback, HttpMethod method, HashMap<String, String> params, boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            this.callback = callback;
            this.context = context;
            this.method = method;
            this.params = params;
        }

        /**
         * A non-null query is used as given, and params are then ignored. rawResponse skips the
         * success/result check. headers are set after the defaults, so they can replace them.
         */
        public RequestTask(Context context, JsonCallback callback, HttpMethod method, HashMap<String, String> params, boolean cacheEnabled, boolean rawResponse, HashMap<String, String> headers, String query) {
            this.cacheEnabled = cacheEnabled;
            this.callback = callback;
            this.context = context;
            this.method = method;
            this.params = params;

            this.query = query;
            this.rawResponse = rawResponse;
            this.headers = headers;
        }

        @Override
        public JSONObject doInBackground(String... args) {
            String error = null;
            JSONObject responseObject = null;

            // POST sends the parameter string as the body and never reads or writes the cache.
            final boolean isPost = method == HttpMethod.POST;
            if (args.length != 1) {
                error = String.format(Locale.ENGLISH, "Unexpected number of arguments: %d", args.length);
            } else {
                try {
                    String url = args[0];
                    StringBuilder builder = new StringBuilder((query != null) ? query : "");
                    // Each non-null value becomes "&key=value", with only the value URL-encoded.
                    // Example: {q: "a b"} gives "&q=a+b".
                    if (params != null && query == null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (entry.getValue() != null) {
                                builder.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                            }
                        }
                    }

                    String cacheFileName = null;
                    String reqSha1 = null;
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-1");
                        // The key hashes the URL plus the parameter string, so each distinct
                        // parameter set gets its own cache file.
                        reqSha1 = Base64.encodeToString(md.digest((url + builder.toString()).getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT).replace('/', '_').trim();
                    } catch (NoSuchAlgorithmException e) {
                        // Ignore.
                    }

                    cacheFileName = (reqSha1 != null) ? "cache-" + reqSha1 : null;

                    StringBuilder responseStrBuilder = null;
                    if (!isPost && cacheEnabled && cacheFileName != null) {
                        File inputFile = context.getFileStreamPath(cacheFileName);
                        // A cached GET response counts as fresh for 24 hours (86,400,000 ms); if
                        // reading it fails, the partial text is discarded and the request goes to
                        // the network.
                        if (inputFile.exists() && inputFile.lastModified() >= new Date().getTime() - 1000 * 60 * 60 * 24) {
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(context.openFileInput(cacheFileName)));

                            responseStrBuilder = new StringBuilder();
                            String inputStr;

                            try {
                                while ((inputStr = streamReader.readLine()) != null) {
                                    responseStrBuilder.append(inputStr).append("\n");
                                }

                                streamReader.close();
                            } catch (IOException e) {
                                responseStrBuilder = null;
                            }
                        }
                    }

                    if (responseStrBuilder == null) {
                        // For GET the parameter string is appended directly, because the URL
                        // already holds "?lang=..." and so the leading "&" joins correctly.
                        URL postUrl = new URL(url + ((isPost) ? "" : builder.toString()));
                        String method = this.method.toString();

                        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                        // Output is enabled only when there is a body to write, so an empty POST
                        // sends none.
                        connection.setDoOutput(isPost && builder.length() > 0);
                        connection.setRequestMethod(method);
                        connection.setRequestProperty("Accept-Charset", "UTF-8");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/601.7.8 (KHTML, like Gecko) Version/9.1.3 Safari/601.7.8");
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);

                        if (headers != null && headers.size() > 0) {
                            for (Map.Entry<String, String> entry : headers.entrySet()) {
                                connection.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                        }

                        Log.d("net.melronex.appcore.net.WebsiteConnector", String.format("Sending %s request: %s", this.method, postUrl));

                        connection.connect();
                        if (isPost && builder.length() > 0) {
                            DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                            stream.writeBytes(builder.toString());
                            stream.flush();
                            stream.close();
                        }

                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                        BufferedReader streamReader = new BufferedReader(inputStreamReader, 8);
                        responseStrBuilder = new StringBuilder();

                        String inputStr;
                        while ((inputStr = streamReader.readLine()) != null) {
                            responseStrBuilder.append(inputStr).append("\n");
                        }
                        streamReader.close();

                        // A non-200 body becomes the error text. A successful GET is cached even
                        // when cacheEnabled is false, so a later request with caching on can reuse
                        // it.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            error = responseStrBuilder.toString();
                            responseStrBuilder = null;
                        } else if (!isPost && cacheFileName != null) {
                            FileOutputStream outputStream = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                            outputStream.write(responseStrBuilder.toString().getBytes(StandardCharsets.UTF_8));
                            outputStream.close();
                        }
                    }

                    if (error == null) {
                        try {
                            responseObject = new JSONObject(responseStrBuilder.toString());
                            // Unless rawResponse is set, the body must carry success true and a
                            // result. A failing body with an error field sets that text as the
                            // error; one without it falls through to the checks below.
                            if (!rawResponse && (!responseObject.has("success") || !responseObject.getBoolean("success") || !responseObject.has("result"))) {
                                if (responseObject.has("error")) {
                                    error = responseObject.getString("error");
                                }
                            }
                        } catch (JSONException e) {
                            error = context.getString(R.string.connector_noJson);
                            Log.e(getLogTag(), String.format("JSON exception for response: %s%n", responseStrBuilder.toString()), e);
                        }
                    }
                } catch (IOException e) {
                    error = context.getString(R.string.connector_requestError);
                    Log.e(getLogTag(), error, e);
                }
            }

            // failed records that the callback has already run, so it is not called a second time
            // below.
            if (error != null) {
                failed = true;
                callback.onJsonResult(error, null);
                responseObject = null;
            }

            if (responseObject != null) {
                try {
                    // If success is false, the body's error text is delivered. If success or error
                    // is missing, getBoolean or getString throws and the generic request error is
                    // sent instead, so every run reaches the callback exactly once.
                    if ((!rawResponse && responseObject.getBoolean("success")) || rawResponse) {
                        callback.onJsonResult(null, responseObject);
                        return responseObject;
                    }

                    String errorMessage = responseObject.getString("error");
                    Log.w("net.melronex.appcore.net.WebsiteConnector", errorMessage);
                    callback.onJsonResult(errorMessage, null);
                    return responseObject;
                } catch (JSONException e) {
                    Log.w("net.melronex.appcore.net.WebsiteConnector", "JSONException triggered", e);
                }
            } else if (failed) {
                return responseObject;
            }

            callback.onJsonResult(context.getString(R.string.connector_requestError), null);
            return responseObject;
        }

        @Override
        public void onPostExecute(JSONObject responseObject) {
            // Results are delivered to the callback from doInBackground.
        }
    }

    public static String getLogTag() {
        return "net.melronex.appcore.net.WebsiteConnector";
    }

    public static WebsiteConnector instance;
    /**
     * This shared timestamp format is set up once when the class loads, in UTC and with an English
     * locale, so output does not depend on the device's zone or language.
     */
    public static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * initialize fills these from the manifest; uuid stays null when the manifest has no uuid
     * entry.
     */
    public String baseUrl, uuid;
    /**
     * Starts false, so request reuses no cached responses until it is set.
     */
    public boolean useCache;

    /**
     * HTTP request methods supported by this connector class.
     */
    public enum HttpMethod {
        GET, POST
    }

    /**
     * onStart is called from the worker thread just before a network download. onComplete is
     * called on the main thread with either an error and null or null and the cache file name.
     */
    public interface DownloadListener {
        void onStart();

        void onComplete(String error, String filePath);
    }

    /**
     * Called from the worker thread with task results, or on the caller's thread when initialize
     * fails inside request; one of the two arguments is always null.
     */
    public interface JsonCallback {
        void onJsonResult(String error, JSONObject result);
    }
}
