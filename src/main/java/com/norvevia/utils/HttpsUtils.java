/*
 * Performs HTTP and HTTPS GET requests through HttpURLConnection. A request either returns the
 * whole body as bytes or streams it to a file while reporting percent progress to a listener. One
 * lazily created instance serves all callers. createConnection picks the connection type from the
 * URL scheme and applies a 15-second connect and read timeout. HTTPS connections get a socket
 * factory whose trust manager first checks the first certificate's validity dates, then defers to
 * the platform's default trust manager. Failures come back as null or as negative codes rather
 * than being thrown.
 */
package com.norvevia.utils;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https访问工具类
 */
public class HttpsUtils implements IHttpsUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = HttpsUtils.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HttpsUtils mInstance = null;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static HttpsUtils getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        mInstance = new HttpsUtils();
        return mInstance;
    }

    private HttpsUtils() {}

    /**
     * Only opens the connection object, and no request is sent until a caller reads the status,
     * length or stream; a MalformedURLException from the URL constructor propagates to the caller.
     */
    private HttpURLConnection createConnection(String strUrl) throws IOException {
        URL url = new URL(strUrl);

        HttpURLConnection httpConn = null; // 目标网页返回的对象
        if (checkIsHttps(strUrl)) {   // 访问的网页是https
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            httpConn = httpsConn;
            // A new SSLContext and socket factory are built for every HTTPS connection.
            httpsConn.setSSLSocketFactory(getSSLSocketFactory());
            httpsConn.setConnectTimeout(TIMEOUT_MILLIS);
            httpsConn.setReadTimeout(TIMEOUT_MILLIS);
        } else {                           // 访问的网页是http
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(TIMEOUT_MILLIS);
            httpConn.setReadTimeout(TIMEOUT_MILLIS);
        }

        return httpConn;
    }

    /**
     * 发送GET请求，返回字节数组
     *
     * @param strUrl 带参数的url
     * @return 返回服务器端返回的字节数组，如果为null，错误;
     */
    @Override
    public byte[] get(String strUrl) {
        // A null or empty URL returns null without making a request.
        if (TextUtils.isEmpty(strUrl)) return null;

        HttpURLConnection conn = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();                // 缓存读取到的数据
            conn = createConnection(strUrl);

            // This call sends the request; an IOException here, or any other, ends in a null
            // result.
            InputStream inputStream = conn.getInputStream();   // 返回动态的 InputStream流

            Log.d(TAG, "get from >> contentLength=" + conn.getContentLength());
            int length = 0;
            byte[] buffer = new byte[1024];
            // Copies the body in 1024-byte chunks until the end of the stream, keeping the whole
            // body in memory.
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] byteArray = baos.toByteArray();             // 返回字节数组
            Log.d(TAG, "output content length=" + byteArray.length);
            // The finally block still runs after this return, disconnecting and closing the
            // buffer.
            return byteArray;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            IOUtils.close(baos);
        }
        // Reached only after a caught exception, so null signals any failure, including an
        // unparsable URL.
        return null;
    }

    /**
     * Returns 0 on success; -1 for an empty URL; -2 for an empty destination; -3 when the reported
     * length exceeds free space; -4 for a malformed URL; -5 for FileNotFoundException, such as a
     * destination that cannot be opened; -6 for other I/O errors; and the negated status for any
     * response other than 200.
     */
    @Override
    public int downloadFile(String strUrl, String destPath, Listener listener) {
        if (TextUtils.isEmpty(strUrl)) {
            Log.e(TAG, "URL is null!!");
            return -1;
        }
        if (TextUtils.isEmpty(destPath)) {
            Log.e(TAG, "Destination is null!!");
            return -2;
        }

        Log.e(TAG, "strUrl = " + strUrl);
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        // Free space is measured on the external storage root, whatever volume destPath is on;
        // without that directory the value stays 0, so any known positive length fails with -3.
        File extdir = Environment.getExternalStorageDirectory();
        long availableBytes = 0;
        if (extdir != null) {
            availableBytes = extdir.getFreeSpace();
        }
        Log.d(TAG, "availableBytes = " + availableBytes);
        try {
            conn = createConnection(strUrl);
            // Reading the length sends the request; the length is -1 when the server gives none,
            // which passes the space check below.
            int fileLength = conn.getContentLength();
            if (availableBytes < fileLength) {
                Log.e(TAG, "No free space, download fail!!");
                return -3;
            }
            int responseCode = 0;
            if (checkIsHttps(strUrl)) {   // 访问的网页是https
                responseCode = conn.getResponseCode();
            } else {                           // 访问的网页是http
                responseCode = conn.getResponseCode();
            }
            Log.d(TAG, "downloadFile >> http responseCode=" + responseCode);
            if (responseCode == 200) {
                if (checkIsHttps(strUrl)) {   // 访问的网页是https
                    inputStream = conn.getInputStream();
                } else {                           // 访问的网页是http
                    inputStream = conn.getInputStream();
                }
                // Creates or truncates the destination file; if it cannot be opened,
                // FileNotFoundException leads to -5.
                fileOutputStream = new FileOutputStream(destPath);
                byte[] buffer = new byte[1024];
                int len = 0;
                long total = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    total += len;
                    Bundle data = new Bundle();
                    // Percent of the reported length: 512 of 2048 bytes gives 25, and the long
                    // total keeps total*100 from overflowing an int.
                    int prog = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                    data.putInt("progress", prog);
                    Log.d(TAG, "progress percent = " + prog + "%");
                    fileOutputStream.write(buffer, 0, len);
                    // When the length is known, the listener is called synchronously for every
                    // chunk, so the same percent may repeat.
                    if (listener != null && fileLength > 0) {
                        listener.updateProgress(prog);
                    }
                }
                // With no known length, the end of the download is reported once as 100.
                if (listener != null && fileLength <= 0) {
                    listener.updateProgress(100);
                }
                // The finally block closes both streams and disconnects after this return.
                return 0;
            } else {
                // For example, a 404 response returns -404.
                return (-1) * responseCode;
            }
        } catch (MalformedURLException e) {
            // These catches come before IOException, which is the superclass of both, so each
            // keeps its own code.
            e.printStackTrace();
            return -4;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -5;
        } catch (IOException e) {
            e.printStackTrace();
            return -6;
        } finally {
            // Cleanup runs on every path, including the early -3 return.
            if (conn != null) {
                conn.disconnect();
            }
            IOUtils.close(inputStream);
            IOUtils.close(fileOutputStream);
        }
    }

    /**
     * 检查是否为https网页
     *
     * @return 如果是https, 则返回true, 否则返回false.
     */
    private boolean checkIsHttps(String url) {
        if (TextUtils.isEmpty(url)) return false;

        String protocol = url.toLowerCase();
        if (protocol.startsWith("https:")) {
            return true;
        }

        return false;
    }

    /**
     * Builds a TLS context around the wrapped platform trust manager, and any exception falls back
     * to the default HTTPS socket factory.
     */
    private SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory sslFactory = null;
        try {
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            trustManagerFactory.init((KeyStore) null); // 使用系统默认的受信任证书

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, getWrappedTrustManagers(trustManagerFactory.getTrustManagers()), null);
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            sslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        return sslFactory;
    }

    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Casts the first entry to X509TrustManager and wraps only that one; the returned array
        // holds the single wrapper.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(
                            X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            // Checks the first certificate's validity dates against the current
                            // time before the chain check; either failure is logged and rethrown,
                            // so the handshake fails.
                            certs[0].checkValidity();
                            originalTrustManager.checkClientTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.e(TAG, "Client certificate not valid or trusted.");
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(
                            X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            // Same two checks on the server chain, so a certificate outside its
                            // validity dates fails before the delegate sees the chain.
                            certs[0].checkValidity();
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.e(TAG, "Server certificate not valid or trusted.");
                            throw e;
                        }
                    }
                }
        };
    }
}
