/*
 * Wraps a JSON-over-HTTP service for the app: nested Requests builds each OkHttp request and
 * Parameters fills its form body, while the static methods send requests and report back through
 * handler interfaces. requestJson enqueues a call asynchronously and processJsonResponse unwraps
 * the reply's "result" member, or signals an error. A product download is a chain of three steps:
 * query the product code, post a purchase, then downloadSupport fetches movie and support files
 * one by one into the cache directory. Those files are moved into place only when every step
 * succeeded and the checksums match, and the cache copies are then removed.
 */
package com.velvivio.moviereading;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velvivio.moviereading.misc.LocalMovie;
import com.velvivio.moviereading.misc.LocalSupport;
import com.velvivio.moviereading.misc.MD5Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MovieReadingAPI
    {
        private static final String VENDOR_STRING = "google";

        /**
         * Every endpoint URL below is built from this base, so setting the system property before
         * the class loads redirects all requests.
         */
        private static final String API_URL_SITE = System.getProperty("moviereading.api_url_site", "https://api.service.example/");
        private static final String API_URL_BASE = API_URL_SITE + "devices/api/";
        private static final String API_URL_SIGNUP = API_URL_BASE + "signup/";
        private static final String API_URL_LOGIN = API_URL_BASE + "login/";
        private static final String API_URL_METER = API_URL_BASE + "meter/";
        private static final String API_URL_PURCHASE = API_URL_BASE + "purchase/";
        private static final String API_URL_MESSAGE_LIST = API_URL_BASE + "message_list/";
        /**
         * Format templates: %s or %d placeholders are filled by the matching builder in Requests,
         * using Locale.US so numbers come out as ASCII digits.
         */
        private static final String API_URL_CHECK_VERSION = API_URL_BASE + "check_version/%s/%s";
        private static final String API_URL_DOWNLOAD_ICON = API_URL_BASE + "download_icon/%d";
        private static final String API_URL_DOWNLOAD_INDEX = API_URL_BASE + "download_index/%d";
        private static final String API_URL_DOWNLOAD_IMAGE = API_URL_BASE + "download_image/%d";
        private static final String API_URL_DOWNLOAD_SUPPORT = API_URL_BASE + "download_support/%d";
        private static final String API_URL_DOWNLOAD_ANDROID_APK = API_URL_BASE + "download_android_apk/";
        private static final String API_URL_SUPPORT_LIST = API_URL_BASE + "support_list/%d";
        private static final String API_URL_QUERY_PRODUCT_CODE = API_URL_BASE + "query_product_code/%s";
        private static final String API_URL_MOVIE_DESCRIPTION = API_URL_BASE + "movie_description/%d";
        /**
         * The %s here takes the country code; the trailing path segment is fixed.
         */
        private static final String API_URL_MOVIE_LIST = API_URL_BASE + "movie_list/%s/0";
        private static final String API_URL_MOVIE_SECTION_LIST = API_URL_BASE + "movie_section_list";
        private static final String API_URL_MARKET_INTRO_DATA = API_URL_BASE + "market_intro_data";

        /**
         * Form field names sent in POST bodies, shared by the Parameters fill methods.
         */
        private static final String API_OS_NAME = "os_name";
        private static final String API_OS_RELEASE = "os_release";
        private static final String API_DEVICE_MANUFACTURER = "device_manufacturer";
        private static final String API_DEVICE_MODEL = "device_model";
        private static final String API_DEVICE_LANGUAGE = "device_language";
        private static final String API_DEVICE_COUNTRY = "device_country";
        private static final String API_APPLICATION_ID_CHECK = "application_id_check";
        private static final String API_APPLICATION_VERSION = "application_version";
        private static final String API_APPLICATION_ID = "application_id";
        private static final String API_APPLICATION_VENDOR = "application_vendor";
        private static final String API_APPLICATION_PLATFORM = "application_platform";
        private static final String API_COUNTRY = "country";
        private static final String API_SUPPORT_ID = "support_id";
        private static final String API_USERNAME = "username";
        private static final String API_PASSWORD = "password";
        private static final String API_PAYLOAD = "payload";

        /**
         * Returns a per-install identifier: a random UUID is created on first use and stored in
         * the default shared preferences, so later calls and later launches return the same value.
         */
        private static String getApplicationId() {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    MovieReadingApplication.getInstance().getApplicationContext());

            String applicationId = sharedPreferences.getString("pref_application_id", "");
            // An empty stored value counts as unset, which is also the default when the key is
            // absent.
            if (applicationId.length() == 0) {
                applicationId = UUID.randomUUID().toString();
                sharedPreferences.edit().putString("pref_application_id", applicationId).apply();
            }

            return applicationId;
        }

        /**
         * MD5 of the application id joined with a fixed suffix, sent next to the id in every
         * request that carries application parameters.
         */
        private static String getApplicationIdCheck() {
            return (MD5Tools.stringToMD5(getApplicationId() + "|APPLICATION_ID_CHECK_SALT"));
        }

        /**
         * Sends the request on the shared client without blocking; the handler gets exactly one of
         * onResponseReceived or onError, on an OkHttp callback thread rather than the caller's.
         */
        static void requestJson(final Request request, final IJsonResponseHandler jsonResponseHandler) {
            final Callback callback = new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Network-level failures such as no connection or a timeout arrive here; they
                    // only reach the handler as onError.
                    Log.wtf("MovieReading", "requestJson: onFailure", e);
                    jsonResponseHandler.onError();
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // The response is closed whatever its status; a body that breaks off is an error.
                    try (final Response closedResponse = response) {
                        processJsonResponse(closedResponse, jsonResponseHandler);
                    }
                    catch (final IOException e) {
                        Log.wtf("MovieReading", "requestJson: onResponse", e);
                        jsonResponseHandler.onError();
                    }
                }
            };

            // The shared client comes from the application object, so the calls share its
            // configuration.
            OkHttpClient httpClient = MovieReadingApplication.getInstance().getHttpClient();
            httpClient.newCall(request).enqueue(callback);
        }

        /**
         * Yields the value of the top-level "result" member; a non-2xx status, a body that is not
         * a JSON object, or a missing "result" key all end in onError.
         */
        private static void processJsonResponse(final Response response, final IJsonResponseHandler jsonResponseHandler)
                throws IOException {
            Object result = null;

            if (response.isSuccessful()) {
                String json;
                // Reading the body and closing it here means the caller's close of the response
                // has nothing left to release.
                try (final ResponseBody body = response.body()) {
                    json = body.string();
                }

                JSONObject jsonObject = null;
                try {
                    // nextValue can return a JSONArray or a primitive; the cast then throws
                    // ClassCastException, which is handled the same way as malformed JSON.
                    jsonObject = (JSONObject)new JSONTokener(json).nextValue();
                }
                catch (final JSONException | ClassCastException ignored) {
                }

                if (jsonObject != null) {
                    // opt returns null for a missing key, but a JSON null value is
                    // JSONObject.NULL, which is non-null and so still reaches onResponseReceived.
                    result = jsonObject.opt("result");
                }
            }

            if (result != null) {
                jsonResponseHandler.onResponseReceived(result);
            }
            else {
                Log.d("MovieReading", "processJsonResponse: error");
                jsonResponseHandler.onError();
            }
        }

        public static void downloadMovieSectionList(final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildMovieSectionListRequest(), responseHandler);
        }

        public static void downloadMarketIntroData(final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildMarketIntroDataRequest(), responseHandler);
        }

        public static void downloadMovieList(final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildMovieListRequest(), responseHandler);
        }

        public static void downloadSupportList(final int movieId, final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildSupportListRequest(movieId), responseHandler);
        }

        public static void downloadMovieDescription(final int movieId, final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildMovieDescriptionRequest(movieId), responseHandler);
        }

        /**
         * First step of the purchase chain: the reply's "result" object must hold an "edition"
         * object, used as movie data, and a "support" object, which are passed on to
         * purchaseSupport.
         */
        public static void downloadProduct(final String productCode, final IProductDownloadHandler productDownloadHandler) {
            final Request request = Requests.buildQueryProductCodeRequest(productCode);

            requestJson(request, new IJsonResponseHandler() {
                @Override
                public void onResponseReceived(final Object object) {
                    // The cast relies on the query reply's result being a JSON object; any other
                    // result type throws here.
                    final JSONObject jsonResult = (JSONObject)object;
                    final JSONObject jsonMovieData = jsonResult.optJSONObject("edition");
                    final JSONObject jsonSupportData = jsonResult.optJSONObject("support");

                    purchaseSupport(jsonMovieData, jsonSupportData, productDownloadHandler);
                }

                @Override
                public void onError() {
                    productDownloadHandler.onFailure();
                }
            });
        }

        /**
         * Second step: posts a purchase for the support id and, when the server returns a result,
         * starts the file downloads; any error is reported as onFailure.
         */
        private static void purchaseSupport(final JSONObject jsonMovieData, final JSONObject jsonSupportData, final IProductDownloadHandler productDownloadHandler) {
            // optInt returns 0 when the field is missing or not numeric, so the purchase is then
            // posted with support id 0.
            final int supportId = jsonSupportData.optInt(API_SUPPORT_ID);
            final Request request = Requests.buildPurchaseRequest(supportId);

            requestJson(request, new IJsonResponseHandler() {
                @Override
                public void onResponseReceived(final Object object) {
                    // Runs on the callback thread of the purchase request, so the blocking execute
                    // calls inside downloadSupport stay off the caller's thread.
                    try {
                        downloadSupport(jsonMovieData, jsonSupportData, productDownloadHandler);
                    }
                    catch (JSONException | IOException e) {
                        Log.wtf("MovieReading", "onResponseReceived: ", e);
                        productDownloadHandler.onFailure();
                    }
                }

                @Override
                public void onError() {
                    productDownloadHandler.onFailure();
                }
            });
        }

        /**
         * Third step: downloads whichever of icon, image, index and support contents are missing
         * or fail their checksum, each into a cache file, then commits them all at once. Steps run
         * strictly in order and stop at the first cancelled download; an IOException propagates to
         * purchaseSupport, which reports onFailure.
         */
        private static void downloadSupport(final JSONObject jsonMovieData, final JSONObject jsonSupportData, final IProductDownloadHandler productDownloadHandler) throws JSONException, IOException {
            final LocalMovie movie = LocalMovie.fromJSON(jsonMovieData);
            final LocalSupport support = LocalSupport.fromJSON(jsonSupportData);

            final int movieId = movie.getMovieId();
            final int supportId = support.getSupportId();

            final File iconFile = movie.getIconFile();
            // Each cache file reuses the destination's file name inside the application cache
            // directory, so destinations with the same name would share one cache path.
            final File iconCacheFile = new File(MovieReadingApplication.getApplicationCacheDir(), iconFile.getName());

            final File imageFile = movie.getImageFile();
            final File imageCacheFile = new File(MovieReadingApplication.getApplicationCacheDir(), imageFile.getName());

            final File indexFile = movie.getIndexFile();
            final File indexCacheFile = new File(MovieReadingApplication.getApplicationCacheDir(), indexFile.getName());

            final File supportFile = support.getContentsFile();
            final File supportCacheFile = new File(MovieReadingApplication.getApplicationCacheDir(), supportFile.getName());

            // The UI is shown before any file transfer starts; it is dismissed on both success and
            // checksum failure below.
            productDownloadHandler.onDisplayUserInterface();

            // Every transfer in this method shares this client, so progress is reported per file.
            // done is true when current equals total, e.g. total 1000 and current 1000; hasTotal
            // is not passed on.
            final OkHttpClient okHttpClient = MovieReadingApplication.getInstance().buildHttpProgressClient((total, current, hasTotal) -> productDownloadHandler.onProgressUpdate(current, total, current == total));

            // False once a download has been cancelled.
            boolean isDownloaded = true;
            // These two are true only once the file, in place or freshly downloaded, matches its
            // expected MD5.
            boolean indexIsDownloaded;
            boolean supportIsDownloaded;
            // Set only after the commit; the success callbacks run after the cache cleanup in the
            // finally block.
            boolean succeeded = false;

            // Cache file -> final destination.
            final Map<File, File> downloadedFiles = new HashMap<>();

            try {
                // Icon and image are fetched only when absent; an existing file is kept without
                // any checksum check.
                if (!iconFile.exists()) {
                    downloadedFiles.put(iconCacheFile, iconFile);
                    final Call call = okHttpClient.newCall(Requests.buildDownloadIconRequest(movieId));

                    // The handler receives each call before it runs so it can cancel that call; a
                    // cancel makes downloadResponse return false.
                    productDownloadHandler.onCallChanged(call);
                    isDownloaded = downloadResponse(call, iconCacheFile);
                }

                if (isDownloaded && !imageFile.exists()) {
                    downloadedFiles.put(imageCacheFile, imageFile);
                    final Call call = okHttpClient.newCall(Requests.buildDownloadImageRequest(movieId));

                    productDownloadHandler.onCallChanged(call);
                    isDownloaded = downloadResponse(call, imageCacheFile);
                }

                // Index and support files are checked by MD5 even when present; a mismatching file
                // is deleted first, so a failed run does not leave it in place.
                indexIsDownloaded = isValidFile(indexFile, movie.getMD5());
                if (!indexIsDownloaded) {
                    indexFile.delete();
                }

                if (isDownloaded && !indexIsDownloaded) {
                    downloadedFiles.put(indexCacheFile, indexFile);
                    final Call call = okHttpClient.newCall(Requests.buildDownloadIndexRequest(movieId));

                    productDownloadHandler.onCallChanged(call);
                    isDownloaded = downloadResponse(call, indexCacheFile);
                    // Validation is done on the cache copy, because the destination file is filled
                    // only by the rename at commit time.
                    indexIsDownloaded = isValidFile(indexCacheFile, movie.getMD5());
                }

                supportIsDownloaded = isValidFile(supportFile, support.getMD5());
                if (!supportIsDownloaded) {
                    supportFile.delete();
                }

                // Same sequence as the index: validate in place, delete if invalid, download into
                // the cache, validate the cache copy.
                if (isDownloaded && !supportIsDownloaded) {
                    downloadedFiles.put(supportCacheFile, supportFile);
                    final Call call = okHttpClient.newCall(Requests.buildDownloadSupportRequest(supportId));

                    productDownloadHandler.onCallChanged(call);
                    isDownloaded = downloadResponse(call, supportCacheFile);
                    supportIsDownloaded = isValidFile(supportCacheFile, support.getMD5());
                }

                // Commit only if nothing was cancelled and both checksummed files match; icon and
                // image downloads that finish without error count as good.
                if (isDownloaded && indexIsDownloaded && supportIsDownloaded) {
                    // The movie is saved before files are moved and the support after, so
                    // support.save is reached only once the contents file has been renamed into
                    // place.
                    movie.save();
                    for (final Map.Entry<File, File> entry : downloadedFiles.entrySet()) {
                        final File cacheFile = entry.getKey();

                        // Entries whose download was never reached have no cache file and are
                        // skipped.
                        if (cacheFile.exists()) {
                            // renameTo moves the cache copy to its final path; its boolean result
                            // is not checked.
                            cacheFile.renameTo(entry.getValue());
                        }
                    }
                    support.save();

                    succeeded = true;
                }
                else if (isDownloaded) {
                    productDownloadHandler.onDismissUserInterface();
                    productDownloadHandler.onFailure();
                }
            }
            finally {
                // Runs on success, failure, cancel and exception alike; renamed files no longer
                // exist at their cache path, so only leftover partial or rejected copies are
                // deleted.
                for (final File cacheFile : downloadedFiles.keySet()) {
                    cacheFile.delete();
                }
            }

            if (succeeded) {
                productDownloadHandler.onDismissUserInterface();
                productDownloadHandler.onSuccess();
            }
        }

        /**
         * Blocking download of one response into targetFile. Returns true when the whole body was
         * copied and false when the copy broke because the call was cancelled; any other problem
         * throws IOException.
         */
        private static boolean downloadResponse(final Call call, final File targetFile) throws IOException {
            final Response response = call.execute();

            // A non-2xx status or a missing body becomes an exception naming the target file, and
            // the response is closed first since no try-with-resources covers it yet.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                throw new IOException(String.format(Locale.US, "Unable to download file: %s", targetFile.getName()));
            }

            // Both streams close when the block exits, even on the cancelled return, so the
            // partial cache file is no longer held open when the caller deletes it.
            try (final InputStream inputStream = response.body().byteStream();
                 final OutputStream outputStream = new FileOutputStream(targetFile)) {
                try {
                    copyStream(inputStream, outputStream);
                }
                catch (final IOException e) {
                    // A read error after cancel is expected and turned into a false result;
                    // without a cancel the error is rethrown.
                    if (!call.isCanceled()) {
                        throw e;
                    }

                    return (false);
                }
            }

            return (true);
        }

        /**
         * True only when the file exists and its MD5 equals the expected one; an empty expected
         * value never matches, so such a file is always treated as invalid.
         */
        private static boolean isValidFile(final File file, final String remoteMd5) {
            return file.exists() && remoteMd5.length() > 0 && MD5Tools.safeFileToMD5(file).equals(remoteMd5);
        }

        static void downloadMessageList(final IJsonResponseHandler responseHandler) {
            requestJson(Requests.buildMessageListRequest(), responseHandler);
        }

        /**
         * Copies in 8192-byte chunks until the input reports end of stream.
         */
        private static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
            final byte[] buffer = new byte[8192];

            while (true) {
                final int count = inputStream.read(buffer);
                // read returns -1 at end of stream; 0 is also taken as the end here.
                if (count <= 0) {
                    break;
                }

                outputStream.write(buffer, 0, count);
            }
        }

        public static String getApiUrlSite() {
            return API_URL_SITE;
        }

        /**
         * Builds every request the class sends; builders without a post body produce GET requests.
         */
        static class Requests {
            /**
             * Signup and login carry the explicit user name and password instead of the stored
             * credentials that fillCommonParameters would add.
             */
            public static Request buildSignupRequest(final String userName, final String password) {
                final FormBody.Builder formBuilder = new FormBody.Builder();

                Parameters.fillDeviceParameters(formBuilder);
                Parameters.fillApplicationParameters(formBuilder);
                Parameters.fillUserParameters(formBuilder, userName, password);

                return (new Request.Builder()
                    .url(API_URL_SIGNUP)
                    .post(formBuilder.build())
                    .build());
            }

            public static Request buildLoginRequest(final String userName, final String password) {
                final FormBody.Builder formBuilder = new FormBody.Builder();

                Parameters.fillDeviceParameters(formBuilder);
                Parameters.fillApplicationParameters(formBuilder);
                Parameters.fillUserParameters(formBuilder, userName, password);

                return (new Request.Builder()
                    .url(API_URL_LOGIN)
                    .post(formBuilder.build())
                    .build());
            }

            /**
             * GET request for the version check, with platform and installed version name in the
             * path; returns null if the package info cannot be found, so callers must handle null.
             */
            public static Request buildCheckVersionRequest(final Context context) {
                try {
                    final String packageName = context.getPackageName();
                    final String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

                    return new Request.Builder().url(String.format(API_URL_CHECK_VERSION, "android", versionName)).build();
                }
                catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            /**
             * The product code is inserted into the URL path as given, without encoding.
             */
            private static Request buildQueryProductCodeRequest(final String productCode) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);

                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_QUERY_PRODUCT_CODE, productCode))
                    .post(formBuilder.build())
                    .build());
            }

            /**
             * The support id goes in the form body, after the common device, application and user
             * fields.
             */
            private static Request buildPurchaseRequest(final int supportId) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_SUPPORT_ID, Integer.toString(supportId));

                return (new Request.Builder()
                    .url(API_URL_PURCHASE)
                    .post(formBuilder.build())
                    .build());
            }

            /**
             * Icon, image and index downloads are plain GETs with the movie id in the path and no
             * parameters.
             */
            private static Request buildDownloadImageRequest(final int movieId) {
                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_DOWNLOAD_IMAGE, movieId))
                    .build());
            }

            static Request buildDownloadIconRequest(final int movieId) {
                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_DOWNLOAD_ICON, movieId))
                    .build());
            }

            private static Request buildDownloadIndexRequest(final int movieId) {
                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_DOWNLOAD_INDEX, movieId))
                    .build());
            }

            /**
             * Unlike the other downloads, support contents are fetched with a POST carrying the
             * common parameters.
             */
            private static Request buildDownloadSupportRequest(final int supportId) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);

                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_DOWNLOAD_SUPPORT, supportId))
                    .post(formBuilder.build())
                    .build());
            }

            static Request buildDownloadAPKRequest() {
                return (new Request.Builder()
                    .url(API_URL_DOWNLOAD_ANDROID_APK)
                    .build());
            }

            private static Request buildMessageListRequest() {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(API_URL_MESSAGE_LIST)
                    .post(formBuilder.build())
                    .build());
            }

            private static Request buildSupportListRequest(final int movieId) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_SUPPORT_LIST, movieId))
                    .post(formBuilder.build())
                    .build());
            }

            private static Request buildMovieDescriptionRequest(final int movieId) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(String.format(Locale.US, API_URL_MOVIE_DESCRIPTION, movieId))
                    .post(formBuilder.build())
                    .build());
            }

            /**
             * The country appears twice: in the URL path and again as a form field.
             */
            private static Request buildMovieListRequest() {
                final String url = String.format(Locale.US, API_URL_MOVIE_LIST, MovieReadingApplication.getCountry());
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(url)
                    .post(formBuilder.build())
                    .build());
            }

            private static Request buildMovieSectionListRequest() {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(API_URL_MOVIE_SECTION_LIST)
                    .post(formBuilder.build())
                    .build());
            }

            private static Request buildMarketIntroDataRequest() {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_COUNTRY, MovieReadingApplication.getCountry());

                return (new Request.Builder()
                    .url(API_URL_MARKET_INTRO_DATA)
                    .post(formBuilder.build())
                    .build());
            }

            /**
             * Posts an opaque payload string along with the common parameters.
             */
            private static Request buildMeterRequest(final String payload) {
                final FormBody.Builder formBuilder = new FormBody.Builder();
                Parameters.fillCommonParameters(formBuilder);
                formBuilder.add(API_PAYLOAD, payload);

                return (new Request.Builder()
                    .url(API_URL_METER)
                    .post(formBuilder.build())
                    .build());
            }
        }

        /**
         * Adds named form fields to a request body; each method appends fields and never removes
         * any.
         */
        static class Parameters {
            /**
             * Overload used by signup and login with explicit credentials.
             */
            private static void fillUserParameters(final FormBody.Builder formBuilder, final String userName, final String password) {
                formBuilder.add(API_USERNAME, userName);
                formBuilder.add(API_PASSWORD, password);
            }

            private static void fillDeviceParameters(final FormBody.Builder formBuilder) {
                formBuilder.add(API_OS_NAME, "android");
                // Build fields that are null are replaced by fixed placeholder text, so the form
                // never receives a null value.
                formBuilder.add(API_OS_RELEASE, Build.VERSION.RELEASE == null ? "(null release)" : Build.VERSION.RELEASE);
                formBuilder.add(API_DEVICE_MANUFACTURER, Build.MANUFACTURER == null ? "(null manufacturer)" : Build.MANUFACTURER);
                formBuilder.add(API_DEVICE_MODEL, Build.MODEL == null ? "(null model)" : Build.MODEL);
                // The language comes from the default locale at the moment the request is built,
                // so a locale change affects later requests only.
                formBuilder.add(API_DEVICE_LANGUAGE, Locale.getDefault().getLanguage().toLowerCase());
                formBuilder.add(API_DEVICE_COUNTRY, MovieReadingApplication.getCountry());
            }

            private static void fillApplicationParameters(final FormBody.Builder formBuilder) {
                formBuilder.add(API_APPLICATION_PLATFORM, "android");
                // Reading the id here can create and store it on first use.
                formBuilder.add(API_APPLICATION_ID, getApplicationId());
                formBuilder.add(API_APPLICATION_ID_CHECK, getApplicationIdCheck());
                formBuilder.add(API_APPLICATION_VERSION, MovieReadingApplication.getPackageInfo().versionName);
                formBuilder.add(API_APPLICATION_VENDOR, VENDOR_STRING);
            }

            /**
             * Adds the stored email and password only when a login is configured; otherwise the
             * request goes out without user fields.
             */
            private static void fillUserParameters(final FormBody.Builder formBuilder) {
                if (!MovieReadingApplication.isLoginConfigured()) {
                    return;
                }

                formBuilder.add(API_USERNAME, MovieReadingApplication.getEmail());
                formBuilder.add(API_PASSWORD, MovieReadingApplication.getPassword());
            }

            /**
             * Body used by most requests: device fields, then application fields, then the stored
             * user credentials if present.
             */
            private static void fillCommonParameters(final FormBody.Builder formBuilder) {
                fillDeviceParameters(formBuilder);
                fillApplicationParameters(formBuilder);
                fillUserParameters(formBuilder);
            }
        }
    }
