/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as a
 * string, or null on failure. Both post overloads write a body before reading the reply; get only
 * reads. Each call opens its own connection with 60-second connect and read timeouts, treats only
 * status 200 as success, and disconnects in finally after getStringFromInputStream has read the
 * whole body into a string.
 */
package org.zalronia.fangecoco.Data;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Tools.Alert;
import org.json.JSONObject;

class HttpRequest {


    /**
     * parameters is sent as raw bytes with no Content-Type header, so the caller must already have
     * formatted the body the server expects.
     */
    public static String post(String requestURLPath, String parameters) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(requestURLPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(60 * 1000);            //设置读取时间
            urlConnection.setConnectTimeout(60 * 1000);            //设置请求时间
            urlConnection.setDoOutput(true);                    //设置输出
            OutputStream os = urlConnection.getOutputStream();    //获得此链接的输出流
            // getBytes encodes with the platform default charset.
            os.write(parameters.getBytes());                     //与后台数据处理有关
            os.flush();
            os.close();

            // This call sends the request and waits for the status line, so the read timeout
            // applies from here.
            int code = urlConnection.getResponseCode();            //返回服务器响应状态
            // Only HTTP_OK (200) counts as success. Any other code, including other 2xx codes, is
            // thrown into the catch below and ends as null.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                return getStringFromInputStream(is);
            } else {
                throw new NetworkErrorException("response status is " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();        //断开链接
            }
        }
        return null;
    }

    /**
     * Unlike the string overload, a non-200 status does not throw: it shows a warning alert on
     * TabsActivity.instance and returns null. Connection and I/O exceptions still land in the
     * catch and return null without an alert.
     */
    public static String post(String requestURLPath, JSONObject parameters) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(requestURLPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(60 * 1000);            //设置读取时间
            urlConnection.setConnectTimeout(60 * 1000);            //设置请求时间
            // Request headers must be set before getOutputStream, because the connection is
            // established once output begins.
            urlConnection.setRequestProperty("Content-Type","application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setDoOutput(true);                    //设置输出
            OutputStream os = urlConnection.getOutputStream();  //获得此链接的输出流
            os.write(parameters.toString().getBytes());                     //与后台数据处理有关
            os.flush();
            os.close();

            int code = urlConnection.getResponseCode();            //返回服务器响应状态
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                return getStringFromInputStream(is);
            } else {
                Alert.showWarningAlertBy(TabsActivity.instance, "网络错误", "response status is " + code , "好的") ;
                return null ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();        //断开链接
            }
        }
        return null;

    }


    /**
     * No body is written; the connection is opened implicitly by getResponseCode.
     */
    public static String get(String requestURLPath) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(requestURLPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(60 * 1000);            //设置读取时间
            urlConnection.setConnectTimeout(60 * 1000);            //设置请求时间

            int code = urlConnection.getResponseCode();            //返回服务器响应状态
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                return getStringFromInputStream(is);
            } else {
                throw new NetworkErrorException("response status is " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();        //断开链接
            }
        }
        return null;
    }


    /**
     * Copies 1024-byte chunks until read returns -1, then decodes with the platform default
     * charset. An IOException propagates to the caller's catch, which returns null.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		String body = bos.toString();
		bos.close();
		return body;
    }
}
