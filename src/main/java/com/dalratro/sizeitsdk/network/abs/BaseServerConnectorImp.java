/*
 * Sends form-encoded HTTP requests to a base URL supplied by a subclass and hands the reply text
 * to callbacks. performHttpRequest builds the query from the params and sends it in the URL for
 * GET or as the body for POST. It reads the whole reply on a new thread and picks the success or
 * error callback from the reply and the status, so callbacks run on that background thread. A
 * shared static pool runs work passed to execute.
 */
package com.dalratro.sizeitsdk.network.abs;

import android.content.Context;
import android.util.Log;

import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.network.Param;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseServerConnectorImp {

    private static final String TAG = "BaseServerConnector";
    /**
     * One pool of ten threads shared by all instances; performHttpRequest does not use it.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);

    protected Context context;


    public enum HTTPMethod {
        POST, GET
    }

    public static void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    protected abstract String getBaseURL();


    public void performHttpRequest(final HTTPMethod method, final List<Param> params, final TAction<String> onSuccess, final TAction<String> onError) {
        // Defaults the route to the calculation endpoint.
        performHttpRequest(method,params,  "calc_base64_3d", onSuccess, onError);
    }

    public void performHttpRequest(final HTTPMethod method, final List<Param> params, final String route, final TAction<String> onSuccess, final TAction<String> onError) {
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {

                    StringBuilder querySb = new StringBuilder();

                    // Build the query string
                    for (Param param : params) {
                        // Adds '&' only between pairs, not before the first. Keys and values are
                        // URL-encoded, so action=is_supported and name "a b" give
                        // action=is_supported&name=a+b.
                        if (querySb.length() != 0) {
                            querySb.append('&');
                        }
                        querySb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        querySb.append('=');
                        querySb.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }

                    // Build the url
                    URL url = new URL(getBaseURL() + route + (method == HTTPMethod.GET ? "?" + querySb.toString() : ""));


                    byte[] postData = querySb
                            .toString()
                            .getBytes("UTF-8");



                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod(method.name());
                    con.setRequestProperty(
                            "Content-Type", "application/x-www-form-urlencoded"
                    );


                    con.setConnectTimeout(10000);
                    // A missing network permission stops the request here with a log line and no
                    // callback.
                    if (method == HTTPMethod.POST) {
                        con.setDoOutput(true);
                        try{
                            con.getOutputStream().write(postData);

                        }catch (SecurityException ex){
                            Log.d(TAG, "missing INTERNET permission");
                            return;
                        }

                    }


                    // For HTTP error statuses getInputStream throws an IOException, so those
                    // replies reach the catch below rather than the error branch.
                    Reader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    for (int c; (c = in.read()) >= 0; ) {
                        sb.append((char) c);
                    }
                    String response = sb.toString();

                    Log.d(TAG, "run: response from server - " + response);

                    // A body of the literal text "null" counts as no match and goes to onError
                    // before the status is checked.
                    if(response.equals("null")){
                        if(onError!= null) onError.execute("No matching size");
                        return;
                    }
                    TAction<String> next;
                    if (con.getResponseCode() == 200 /* OK */) {
                        next = onSuccess;
                    } else {
                        next = onError;
                    }
                    if (next == null)
                        return;

                    next.execute(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onError != null)
                        onError.execute("Bad Credentials");
                }


            }
        }).start();
    }



 /**
  * Asks the devices route by GET whether the named device is supported, and passes the raw reply
  * to the callbacks.
  */
 public void requestIsDeviceSupport(String deviceName, TAction<String> onSuccess, TAction<String> onError) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("action", "is_supported"));
        params.add(new Param("name", deviceName));

        performHttpRequest(HTTPMethod.GET, params, "devices", onSuccess, onError);

    }


}
