/*
 * Sends license activation and validation requests as JSON POSTs over HttpURLConnection and turns
 * the replies into ApiResponse objects. Each call is queued on one background thread, so requests
 * run one at a time in submission order. Both methods build the JSON, write the body, read the
 * success or error stream by status code and parse the reply. The outcome goes through postSuccess
 * or postError, which deliver it on the main thread when one exists.
 */
package com.fenvelor.security;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Executes RESTful licensing requests using the Java standard library
 * (HttpURLConnection) without external SDK dependencies.
 * Executes network calls asynchronously on a background thread and
 * delivers results on the main thread.
 */
public class HttpLicenseApi implements LicenseApi {

    // Default license server endpoint
    public static final String DEFAULT_SERVER_URL = "https://license-api.example/api/v1";

    /**
     * Stored without a trailing slash, so endpoint paths such as "/license/activate" join with
     * exactly one slash.
     */
    private final String baseUrl;
    /**
     * A single worker thread runs every request from this instance in the order it was submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public HttpLicenseApi(String baseUrl) {
        // Enforce HTTPS in real deployments, but allow localhost/10.0.2.2 (Emulator 127.0.0.1) for development.
        if (!baseUrl.startsWith("https://") 
            && !baseUrl.startsWith("http://10.0.2.2") 
            && !baseUrl.startsWith("http://localhost")
            && !baseUrl.startsWith("http://127.0.0.1")) {
            throw new IllegalArgumentException("License API requires HTTPS protocol: " + baseUrl);
        }
        // Strip trailing slash if it exists to avoid double slashes in path concatenation
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public HttpLicenseApi() {
        // The default server URL uses HTTPS, so it passes the check in the other constructor.
        this(DEFAULT_SERVER_URL);
    }

    @Override
    public void activateLicense(ActivationRequest request, Callback<ApiResponse> callback) {
        // The method returns at once; the request runs on the executor, and its result arrives
        // only through the callback.
        executor.execute(() -> {
            try {
                URL url = new URL(baseUrl + "/license/activate");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                
                // Setup POST request parameters
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(10000); // 10s connection timeout
                conn.setReadTimeout(10000);    // 10s read timeout
                // Enables a request body, which the call to getOutputStream below needs.
                conn.setDoOutput(true);

                // Build request payload
                JSONObject reqJson = new JSONObject();
                reqJson.put("licenseKey", request.licenseKey);
                reqJson.put("installationId", request.installationId);
                reqJson.put("appVersion", request.appVersion);
                reqJson.put("deviceModel", request.deviceModel);
                reqJson.put("osVersion", request.osVersion);

                // Write request body
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = reqJson.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // Read response payload
                int responseCode = conn.getResponseCode();
                // Only 2xx replies are read from the input stream; all others come from the error
                // stream. If the error stream is null, readStream returns an empty string.
                String responseText = readStream(responseCode >= 200 && responseCode < 300 
                        ? conn.getInputStream() : conn.getErrorStream());

                if (responseCode >= 200 && responseCode < 300) {
                    JSONObject resJson = new JSONObject(responseText);
                    boolean authorized = resJson.optBoolean("authorized", false);
                    // A missing licenseStatus defaults to EXPIRED. A name that
                    // LicenseStatus.valueOf does not know throws, and the catch below turns that
                    // into an error with code 500.
                    LicenseStatus status = LicenseStatus.valueOf(resJson.optString("licenseStatus", LicenseStatus.EXPIRED.name()));
                    long expiresAt = resJson.optLong("expiresAt", 0);
                    // Absent timestamps become 0, except serverTime, which falls back to this
                    // device's clock.
                    long serverTime = resJson.optLong("serverTime", System.currentTimeMillis());
                    long graceUntil = resJson.optLong("offlineGraceUntil", 0);
                    String message = resJson.optString("message", "");

                    License license = null;
                    // The license object is optional; without it, the response carries a null
                    // License.
                    if (resJson.has("license")) {
                        license = License.fromJson(resJson.getJSONObject("license"));
                    }

                    postSuccess(callback, new ApiResponse(authorized, status, license, expiresAt, serverTime, graceUntil, message));
                } else {
                    // The server's status code is passed through, and its body text is included in
                    // the message.
                    postError(callback, responseCode, "Server error (" + responseCode + "): " + responseText);
                }
            } catch (Exception e) {
                // Code 500 is set locally for any exception, such as a timeout, an unreachable
                // host or malformed JSON, so it doesn't mean the server answered 500.
                postError(callback, 500, "License connection error: " + e.getMessage());
            }
        });
    }

    @Override
    public void validateLicense(ValidationRequest request, Callback<ApiResponse> callback) {
        executor.execute(() -> {
            try {
                URL url = new URL(baseUrl + "/license/validate");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Validation uses 8-second timeouts, shorter than the 10 seconds used for
                // activation.
                conn.setConnectTimeout(8000); 
                conn.setReadTimeout(8000);
                conn.setDoOutput(true);

                JSONObject reqJson = new JSONObject();
                reqJson.put("licenseId", request.licenseId);
                reqJson.put("installationId", request.installationId);
                // The validation body carries only the license ID, the installation ID and the
                // client's local IP.
                reqJson.put("clientLocalIp", request.clientLocalIp);

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = reqJson.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                String responseText = readStream(responseCode >= 200 && responseCode < 300 
                        ? conn.getInputStream() : conn.getErrorStream());

                if (responseCode >= 200 && responseCode < 300) {
                    JSONObject resJson = new JSONObject(responseText);
                    boolean authorized = resJson.optBoolean("authorized", false);
                    LicenseStatus status = LicenseStatus.valueOf(resJson.optString("licenseStatus", LicenseStatus.EXPIRED.name()));
                    long expiresAt = resJson.optLong("expiresAt", 0);
                    long serverTime = resJson.optLong("serverTime", System.currentTimeMillis());
                    long graceUntil = resJson.optLong("offlineGraceUntil", 0);
                    String message = resJson.optString("message", "");

                    License license = null;
                    if (resJson.has("license")) {
                        license = License.fromJson(resJson.getJSONObject("license"));
                    }

                    postSuccess(callback, new ApiResponse(authorized, status, license, expiresAt, serverTime, graceUntil, message));
                } else {
                    postError(callback, responseCode, "Server validation error (" + responseCode + "): " + responseText);
                }
            } catch (Exception e) {
                postError(callback, 500, "Validation connection failure: " + e.getMessage());
            }
        });
    }

    private String readStream(InputStream stream) throws Exception {
        // A null stream, such as a response with no error body, reads as an empty string.
        if (stream == null) return "";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with "\n" and the result is trimmed, so the original line
                // endings and outer whitespace are lost; JSON parsing doesn't depend on them.
                sb.append(line).append("\n");
            }
        }
        return sb.toString().trim();
    }

    private <T> void postSuccess(Callback<T> callback, T data) {
        if (callback != null) {
            try {
                // The callback runs directly on the current thread when that is already the main
                // thread or when no main looper exists. Otherwise it is posted to the main thread.
                if (android.os.Looper.getMainLooper() != null && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(data));
                } else {
                    callback.onSuccess(data);
                }
            } catch (Throwable t) {
                // Fallback if Handler or Looper are unavailable in unit tests/standalone JVM
                callback.onSuccess(data);
            }
        }
    }

    /**
     * This uses the same thread hand-off as postSuccess but calls onError with the code and
     * message. A null callback drops the result.
     */
    private <T> void postError(Callback<T> callback, int code, String msg) {
        if (callback != null) {
            try {
                if (android.os.Looper.getMainLooper() != null && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onError(code, msg));
                } else {
                    callback.onError(code, msg);
                }
            } catch (Throwable t) {
                // Fallback if Handler or Looper are unavailable in unit tests
                callback.onError(code, msg);
            }
        }
    }
}
