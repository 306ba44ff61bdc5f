/*
 * Runs one blocking HTTP request described by a NetworkTaskBean and writes the outcome back into
 * that bean. Each RunTask call builds a fresh client with connect and read timeouts. A non-null
 * post list selects POST with a UTF-8 form body; otherwise a GET is sent. Bean headers are added
 * before the request executes. Status, failure reason, status code, response headers, entity and
 * content encoding are stored on the bean rather than returned. stopTask shuts down the connection
 * manager of the most recently created client, so it can only act on a task that RunTask has
 * already started.
 */
package cn.evvetra.util.net;

import android.content.Context;

import cn.evvetra.util.tools.PLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetworkTask {

	/**
	 * Timeouts in milliseconds: 5 s to connect and 10 s waiting for data.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 10000;
	/**
	 * Replaced on every RunTask and kept in a field so stopTask can reach it.
	 */
	private DefaultHttpClient httpClient;

	public void RunTask(NetworkTaskBean taskBean, Context context) {

		// Resets status and reason so a reused bean does not carry the previous outcome.
		taskBean.status = NetworkTaskBean.TaskStatus.START;
		taskBean.failureReason = "";

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

		httpClient = new DefaultHttpClient(httpParams);
		httpClient.setRedirectHandler(new UTF8FixRedirectHandler());

		URI uri = taskBean.getHttpUri(context);
		// A null URI fails the task before any client request is made.
		if (uri == null) {
			taskBean.status = NetworkTaskBean.TaskStatus.FAILURE;
			taskBean.failureReason = "url is null";
			return;
		}
		PLog.v("NetworkTask", "url: " + uri.toString());
		HttpRequestBase httpRequest = null;
		// Any non-null post list, even an empty one, selects POST.
		if (taskBean.getPostList() != null) {
			HttpPost httpPost = new HttpPost(uri);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(taskBean.getPostList(), HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpRequest = httpPost;
		} else {
			HttpGet httpGet = new HttpGet(uri);
			httpRequest = httpGet;
		}
		if (taskBean.getHeaderList() != null) {
			for (BasicNameValuePair temp : taskBean.getHeaderList()) {
				httpRequest.addHeader(temp.getName(), temp.getValue());
			}
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// -1 is recorded when the response has no status line.
			taskBean.statusCode = httpResponse.getStatusLine() != null ? httpResponse.getStatusLine().getStatusCode() : -1;
			PLog.v("sync sync ", "statusCode: " + taskBean.statusCode);
			// Only exactly 200 counts as success. For example, a 204 or 404 response ends as
			// FAILURE with the reason "response code error".
			if (taskBean.statusCode == 200) {

				taskBean.status = NetworkTaskBean.TaskStatus.SUCCESS;
				taskBean.headers = httpResponse.getAllHeaders();

				// The entity is stored without being read, so the caller consumes its content.
				taskBean.entity = httpResponse.getEntity();

				if (taskBean.entity != null && taskBean.entity.getContentEncoding() != null) {
					taskBean.contentEncoding = taskBean.entity.getContentEncoding().getValue();
				}
			} else {
				taskBean.status = NetworkTaskBean.TaskStatus.FAILURE;
				taskBean.failureReason = "response code error";
			}
		} catch (ClientProtocolException e) {
			taskBean.status = NetworkTaskBean.TaskStatus.FAILURE;
			taskBean.failureReason = e.getMessage();
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			taskBean.status = NetworkTaskBean.TaskStatus.FAILURE;
			taskBean.failureReason = "time is out";
			e.printStackTrace();
		} catch (IOException e) {
			taskBean.status = NetworkTaskBean.TaskStatus.FAILURE;
			taskBean.failureReason = e.getMessage();
			e.printStackTrace();
		}

	}

	public void stopTask() {
		// Nothing to stop if RunTask has never run.
		if (httpClient == null)
			return;
		ClientConnectionManager conMgr = httpClient.getConnectionManager();
		// Shutting down the manager closes the client's connections.
		conMgr.shutdown();
	}
}
