/*
 * Runs HTTP POST and GET requests on a shared pool of eight background threads and delivers the
 * outcome through a Handler. Each request sends the stored app token in an access_token header and
 * reads the whole body as UTF-8 lines joined without separators. It then posts Callback.onSuccess
 * with that body on status 200, or with null on any other status or exception. A malformed URL
 * ends the task without calling the callback at all.
 */
package cn.torsalio.face.net;

import android.content.Context;
import android.os.Handler;

import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.util.HttpLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelper {
    /**
     * Read once when the pool below is created, so changing it later does not resize the pool.
     */
    public static int threadCount = 8;
    /**
     * Extra tasks wait in the pool's unbounded queue when all eight threads are busy; nothing in
     * this class shuts the pool down.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(threadCount);
    private static int readTimeout = 5000;
    private static int connectTimeout = 5000;
    /**
     * Created during class initialization, so it binds to the Looper of whichever thread first
     * touches HttpHelper, and every callback runs on that thread. On a thread without a Looper,
     * the no-argument constructor throws.
     */
    private static Handler handler = new Handler();

    public static void post(final Context context, String url, final String params, final Callback callback) {
        // Only spaces are escaped; every other character in url passes to URL unchanged.
        final String urlString = url.replaceAll(" ", "%20");

        executor.submit(new Runnable() {
            @Override
            public void run() {

                URL url = null;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                HttpURLConnection connection = null;
                BufferedReader read = null;
                StringBuffer buffer = new StringBuffer();
                OutputStream out = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(readTimeout);
                    connection.setConnectTimeout(connectTimeout);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    // An empty string is sent when no token has been stored.
                    connection.setRequestProperty("access_token", AppPrefs.getInstance(context).getAppToken());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // Asks the server to close the connection after this response instead of
                    // keeping it alive.
                    connection.setRequestProperty("connection", "close");

                    // The body has to be written before getResponseCode, which sends the request
                    // and waits for the reply. Opening the output stream already connects, so the
                    // later connect call is ignored.
                    out = connection.getOutputStream();

                    BufferedOutputStream writer = new  BufferedOutputStream(out);
                    writer.write(params.getBytes());
                    writer.flush();
                    writer.close();
                    out.close();

                    connection.connect();
                    int code = connection.getResponseCode();

                    // Only exactly 200 counts as success; a 201 or 204 takes the other branch and
                    // yields null.
                    if (code == 200) {
                        read = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line = null;

                        // readLine drops line breaks, so a multi-line body arrives joined on one
                        // line.
                        while ((line = read.readLine()) != null) {
                            buffer.append(line);
                        }
                        final String response = buffer.toString();

                        HttpLog.i("byPost-->" + buffer.toString());
                        // The callback is posted to the handler's thread rather than run on the
                        // pool thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    } else {

                        read = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                        String line = null;

                        while ((line = read.readLine()) != null) {
                            buffer.append(line);
                        }

                        HttpLog.i("byPost-->" + code);
                        //网络异常
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Timeouts (5 s each for connect and read), I/O failures and a missing error
                    // stream all end here and yield null.
                    HttpLog.i("byPost-->" + e.toString());
                    e.printStackTrace();
                    //网络访问异常
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                } finally {
                    // Closing the reader also closes the response stream it wraps.
                    if (read != null) {
                        try {
                            read.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * point is appended after spaces in url are escaped, so a space inside point is not escaped.
     */
    public static void get(final Context context, String url, String point, final Callback callback) {
        final String urlString = url.replaceAll(" ", "%20") + point;

        executor.submit(new Runnable() {
            @Override
            public void run() {

                URL url = null;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                HttpURLConnection connection = null;
                BufferedReader read = null;
                StringBuffer buffer = new StringBuffer();
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(readTimeout);
                    connection.setConnectTimeout(connectTimeout);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("access_token", AppPrefs.getInstance(context).getAppToken());
                    connection.setDoInput(true);
                    // No body is written, so the request goes out as soon as connect is called.
                    connection.setDoOutput(false);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("connection", "close");

                    connection.connect();
                    int code = connection.getResponseCode();

                    // Status handling mirrors post: the body on 200, and null on any other status
                    // or exception.
                    if (code == 200) {
                        read = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line = null;

                        while ((line = read.readLine()) != null) {
                            buffer.append(line);
                        }
                        final String response = buffer.toString();

                        HttpLog.i("byPost-->" + buffer.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    } else {

                        read = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                        String line = null;

                        while ((line = read.readLine()) != null) {
                            buffer.append(line);
                        }

                        HttpLog.i("byPost-->" + code);
                        //网络异常
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    HttpLog.i("byPost-->" + e.toString());
                    e.printStackTrace();
                    //网络访问异常
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                } finally {
                    if (read != null) {
                        try {
                            read.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
