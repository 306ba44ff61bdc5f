/*
 * Parses a backup file name of the form startTime_md5. file stays null unless the name splits into
 * exactly two parts, with a numeric first part and a non-empty second, which isFileOk relies on.
 */
package cn.evvetra.account.bean;

import java.io.File;

public class BackupFile {
	
	public File file = null;
	public long startTime;
	public String md5;
	
	public BackupFile(File file) {
		if(file.isFile()) {
			String fileName = file.getName();
			if(fileName.indexOf('_') > 0) {
				String[] temp = fileName.split("_");
				if(temp.length == 2) {
					try {
						startTime = Long.valueOf(temp[0]);
						md5 = temp[1];
						if(md5.length() > 0) {
							this.file = file;
						}
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public boolean isFileOk() {
		return file != null && file.exists();
	}
}
