/*
 * Performs one blocking HTTP request and stores its outcome in public fields for the caller to
 * read afterwards. Callers queue query pairs and form pairs through the add methods before calling
 * run. getUrlString builds the final URL from the query pairs, and any form pairs switch the
 * request to POST with a URL-encoded body. run first clears the previous status and body, then
 * sets taskStatus to SUCCESS, FAILURE or TIMEOUT and fills resString only for a 200 reply, which
 * isOk and isTimeOut report.
 */
package cn.evvetra.util.net;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SimpleHttpRunnable {

	/**
	 * HTTP status from the last run that got one; resetResult leaves it alone, so after a run that
	 * failed before any response it still holds the previous value.
	 */
	public int responseCode;
	
	private enum TaskStatus {
		SUCCESS, FAILURE, TIMEOUT
	};
	
	public String urlString = null;
	/**
	 * URL actually requested by the last run, including the encoded query pairs.
	 */
	public String fullUrlString = null;
	public TaskStatus taskStatus = TaskStatus.SUCCESS;
	/**
	 * Whole response body for a 200 reply, else null; each line is followed by the platform line
	 * separator, so the text ends with one even if the body did not.
	 */
	public String resString = null;
	
	/**
	 * Both lists stay null until the first add, and a non-null postList makes run use POST.
	 */
	private ArrayList<NameValuePair> getList = null;
	private ArrayList<NameValuePair> postList = null;
	
	public SimpleHttpRunnable(String url) {
		urlString = url;
	}
	
	private void resetResult() {
		taskStatus = TaskStatus.SUCCESS;
		resString = null;
	}
	
	public boolean isTimeOut() {
		return taskStatus == TaskStatus.TIMEOUT;
	}
	
	public boolean isOk() {
		return taskStatus == TaskStatus.SUCCESS;
	}
	
	public void run() {
		resetResult();
		HttpURLConnection conn = null;
		InputStream is = null;
		DataOutputStream dos = null;
		try {
			fullUrlString = getUrlString();
			URL url = new URL(fullUrlString);
			conn = (HttpURLConnection) url.openConnection();  
			// Read timeout is 100000 ms and connect timeout 150000 ms; exceeding either ends in
			// TIMEOUT through the SocketTimeoutException handler.
			conn.setReadTimeout(100000);  
			conn.setConnectTimeout(150000);
			// POST is chosen whenever postList exists, but a body is written only when it also
			// holds at least one pair, as isPostMethod checks.
			if (postList != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
			} else {
				conn.setRequestMethod("GET");
			}
			conn.setDoInput(true);
			conn.connect();
			if (isPostMethod()) {
				// Builds name=value pairs joined by '&', each part UTF-8 URL-encoded, and an empty
				// or null value leaves just "name=". Example: pairs (a,"x y") and (b,"") give
				// "a=x+y&b=".
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuilder sb = new StringBuilder();  
		 		for (int i = 0; i < postList.size(); i++)  
		 		{
		 			if (i > 0) {
		 				sb.append('&');
		 			}	            
		 			NameValuePair temp = postList.get(i);
		 			sb.append(URLEncoder.encode(temp.getName(), "UTF-8"));		
		 			sb.append("=");		            
		 			String value = temp.getValue();		            
		 			if (!TextUtils.isEmpty(value)) {		            	
		 				sb.append(URLEncoder.encode(value, "UTF-8"));		            		
		 			}	        	        	           
		 		}
		 		dos.write(sb.toString().getBytes());  
		 		dos.flush();
			}
			// Only 200 counts as success; any other code, including other 2xx codes, sets FAILURE
			// and leaves resString null.
			responseCode = conn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				//Get stream and buffer
				is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				//Parse the http return result
				String tempResStr = br.readLine();
				StringBuilder sb = new StringBuilder();  
				String lineSeparator = System.getProperty("line.separator");  
				// An empty body yields an empty but non-null string.
				while(tempResStr != null) {		    		
		    		sb.append(tempResStr).append(lineSeparator);  
		    		tempResStr = br.readLine();
		    	}
				resString = sb.toString();
			} else {
				taskStatus = TaskStatus.FAILURE;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			taskStatus = TaskStatus.TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			taskStatus = TaskStatus.FAILURE;
		} finally {
			// Streams and connection are released whether the request succeeded, failed or threw.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) { 
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect(); 
			}
		}
	}

	public void addGetList(NameValuePair nvp) {
		if (getList == null) {
			getList = new ArrayList<NameValuePair>();
		}
		getList.add(nvp);
	}
	
	/**
	 * The first list passed in is kept as is rather than copied, so later additions also go into
	 * the caller's list.
	 */
	public void addGetList(ArrayList<NameValuePair> nvpList) {
		if (getList == null) {
			getList = nvpList;
		} else {
			getList.addAll(nvpList);
		}
	}
	
	public void addPostList(NameValuePair nvp) {
		if (postList == null) {
			postList = new ArrayList<NameValuePair>();
		}
		postList.add(nvp);
	}
	
	public void addPostList(ArrayList<NameValuePair> nvpList) {
		if (postList == null) {
			postList = nvpList;
		} else {
			postList.addAll(nvpList);
		}
	}
	
	public boolean isPostMethod() {
		return postList != null && postList.size() > 0;
	}
	
	public String getUrlString() {
		StringBuilder sb = new StringBuilder(urlString);
		if (getList != null && getList.size() > 0) {
			try {
				int position = 0;
				if (!urlString.contains("?")) {
					NameValuePair temp = getList.get(0);
					sb.append("?");
					position++; 
					sb.append(URLEncoder.encode(temp.getName(), "UTF-8"));
					sb.append("=");
					if (!TextUtils.isEmpty(temp.getValue())) {
						sb.append(URLEncoder.encode(temp.getValue(), "UTF-8"));		            		
			 		}	        	        	           
				}
				for (int i = position; i < getList.size(); i++) {
					NameValuePair temp = getList.get(i);
					sb.append("&");
					sb.append(URLEncoder.encode(temp.getName(), "UTF-8"));
					sb.append("=");
					if (!TextUtils.isEmpty(temp.getValue())) {
						sb.append(URLEncoder.encode(temp.getValue(), "UTF-8"));		            		
			 		}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
