/*
 * Downloads one image over HTTP GET, either streaming it into a local file or decoding it in
 * memory into a Bitmap. A caller may first call setFullLocalSaveName to choose file mode and
 * prepare the path, and then run performs the request and records SUCCESS or FAILURE, which isOk
 * reports. getBitmap returns the in-memory image, or in file mode decodes the saved file the first
 * time it is asked and caches the result.
 */
package cn.evvetra.util.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleImageHttpRunnable {

	private enum TaskStatus {
		SUCCESS, FAILURE
	};
	
	private String urlString = null;
	private File localFile = null;
	private boolean isSaveLocal = false;
	private Bitmap image = null;
	
	private int imageSize = 0;
	private int currentDownloadSize = 0;
	
	public TaskStatus taskStatus = TaskStatus.SUCCESS;
	
	public SimpleImageHttpRunnable(String url) {
		urlString = url;
	}
	
	/**
	 * Prepares the path by deleting an existing file there or else creating missing parent
	 * directories; either failure throws IOException, but file mode is already switched on by
	 * then.
	 */
	public void setFullLocalSaveName(String path) throws IOException {
		isSaveLocal = true;
		localFile = new File(path);
		if (localFile.exists()) {
			if (!localFile.delete()) {
				throw new IOException("Raw file can not be deleted");
			}
		} else {
			if (!localFile.getParentFile().exists()) {
				if (!localFile.getParentFile().mkdirs()) {
					throw new IOException("Parent derictory can not be created");
				}
			}
		}
	}
	
	/**
	 * Returns null when nothing was decoded and no saved file exists.
	 */
	public Bitmap getBitmap() {
		if (image == null && localFile != null && localFile.exists()) {
			image = BitmapFactory.decodeFile(localFile.getAbsolutePath());
		}
		return image;
	}
	
	public boolean isOk() {
		return taskStatus == TaskStatus.SUCCESS;
	}
	
	public void run() {
		// Each run starts afresh.
		currentDownloadSize = 0;
		taskStatus = TaskStatus.SUCCESS;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(100000);  
			conn.setConnectTimeout(150000);
			conn.setRequestMethod("GET");
			conn.connect();
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {	//Http status is not ok
				taskStatus = TaskStatus.FAILURE;
				return;
			}
			// A missing or zero Content-Length (reported as -1 or 0) counts as failure, so
			// responses without a declared length are rejected in both modes.
			imageSize = conn.getContentLength();
			if (imageSize <= 0) {
				taskStatus = TaskStatus.FAILURE;
				return;
			}
			int len;
			byte[] buffer = new byte[256];
			is = conn.getInputStream();
			// File mode writes every received byte without comparing against imageSize, and only
			// the in-memory path enforces the declared length.
			if (isSaveLocal) {
				fos = new FileOutputStream(localFile);
				while((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
					currentDownloadSize += len;
	    		}
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while((len = is.read(buffer)) > 0) {
					// Rejects the body once the bytes would exceed Content-Length. Example: with
					// 1000 declared and 900 already read, a 256-byte chunk (256 > 100) throws and
					// the run ends as FAILURE.
					if (len > imageSize - currentDownloadSize) {
						throw new IOException("Response is longer than its declared length");
					}
					bos.write(buffer, 0, len);
					currentDownloadSize += len;
	    		}
				byte[] tempImageByte = bos.toByteArray();
				image = BitmapFactory.decodeByteArray(tempImageByte, 0, tempImageByte.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			taskStatus = TaskStatus.FAILURE;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is != null) {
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
}
