/*
 * Performs HTTP requests for the game. getEntity builds a GET (pairs appended to the url as a
 * query) or a POST (pairs sent as a form body), runs it on a new DefaultHttpClient with a 3000 ms
 * connect timeout, and returns the entity only for status 200, or null otherwise. getStream and
 * getJsonString turn that entity into a stream or a string and pass null through. getInputSource
 * opens a URL as UTF-8 input only when Connectivity reports a connection; otherwise it sends UNNET
 * to the handler and returns null. Each call creates its own client, so no connection state is
 * shared between calls.
 */
package cn.solrelin.game.qmcck.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

public class HttpUtils {

	/**
	 * get请求标识
	 * 
	 */
	public static final int METHOD_GET = 1;

	/**
	 * post请求标识
	 * 
	 */
	public static final int METHOD_POST = 2;

	/**
	 * The Handler message code getInputSource sends when there is no network connection.
	 */
	private static final int UNNET = 2000;

	/**
	 * 发送http请求时，请求的url,post或是get方式
	 * 
	 * @param url
	 *            服务器资源地址
	 * @param name_value_list
	 *            参数名与参数值键值对
	 * @param requestMethod
	 *            get/post
	 * @return 服务器应答内容
	 * @throws IOException
	 *             IO流异常
	 * @throws ConnectTimeoutException
	 *             连接超时，无法访问资源
	 */
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> name_value_list, int requestMethod)
			throws IOException, ConnectTimeoutException {

		HttpEntity entity = null;

		HttpClient httpClient = new DefaultHttpClient();
		// 设置连接超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		HttpUriRequest request = null;
		switch (requestMethod) {
		case METHOD_GET:
			// For GET, names and values are appended exactly as given; for example, pairs a=1 and
			// b=2 on "u" give "u?a=1&b=2" once the trailing '&' is removed.
			StringBuffer queryString = new StringBuffer(url);
			if (name_value_list != null && !name_value_list.isEmpty()) {
				queryString.append("?");
				for (BasicNameValuePair pair : name_value_list) {
					queryString.append(pair.getName()).append("=").append(
							pair.getValue()).append("&");
				}
				// Removes the '&' left after the last pair; this runs only when at least one pair
				// was appended, so the '?' is never removed.
				queryString.deleteCharAt(queryString.length() - 1);
			}
			request = new HttpGet(queryString.toString());
			break;
		case METHOD_POST:
			request = new HttpPost(url);
			if (name_value_list != null && !name_value_list.isEmpty()) {
				// UrlEncodedFormEntity form-encodes the pairs into the request body, so POST
				// values are encoded, unlike the GET query built above.
				UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(
						name_value_list);
				((HttpPost) request).setEntity(reqEntity);
			}
			break;
		default:
			break;
		}
		HttpResponse response = httpClient.execute(request);
		// Any status other than 200 yields a null entity, which getStream and getJsonString then
		// return as null.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * 解析应答内容为输入流
	 * 
	 * @param entity
	 * @return 服务器应答内容的输入流
	 * @throws IOException
	 */
	public static InputStream getStream(HttpEntity entity) throws IOException {
		return (entity != null) ? entity.getContent() : null;
	}

	public static InputSource getInputSource(String url, Context context,
			Handler handler) throws IOException {
		InputSource is = null;
		// When offline, the caller receives null and learns the reason only through the UNNET
		// message on the handler.
		if (!Connectivity.isConnect(context)) {
			Log.v("HttpUtils", "请连接网络");
			handler.sendEmptyMessage(UNNET);
		} else {

			URL page = new URL(url);
			is = new InputSource(page.openStream());
			// Declares the stream as UTF-8 so a parser reading this InputSource decodes it that
			// way.
			is.setEncoding("UTF-8");
		}
		return is;
	}

	public static String getJsonString(String url,
			ArrayList<BasicNameValuePair> name_value_list, int requestMethod)
			throws ConnectTimeoutException, IOException {
		HttpEntity entity = getEntity(url, name_value_list, requestMethod);
		// EntityUtils.toString reads the whole body into memory as one string.
		return entity == null ? null : EntityUtils.toString(entity);
	}

	/**
	 * 使用Get方式提交数据
	 * 
	 */
	public static Boolean submitDataByHttpClientDoGet(Context context, int iType, String urlpath) throws Exception {
		HttpClient hc = new DefaultHttpClient();
		// iType is concatenated directly onto urlpath, so urlpath must already end where the
		// number belongs, e.g. "...&type=" plus 3 gives "...&type=3".
		HttpGet request = new HttpGet(urlpath + iType);
		HttpResponse response = hc.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return true;
		}
		return false;
	}

}
