/*
 * Wraps one file for a list-style file browser. The constructor picks an icon from the file type.
 * On a folder, initChildren lists the children, filters them by the hidden, suffix and folder-only
 * settings, and sorts files and folders by locale-aware name. Once the children are loaded,
 * getShowListCount and getItem map list positions to an optional parent entry, then files, then
 * folders. getShowName then shows the loaded folder as "..".
 */
package cn.evvetra.account.bean;

import cn.evvetra.account.R;
import cn.evvetra.account.util.FileIconTypeUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 手机中的文件bean类
 */
public class FileBean implements Comparator<FileBean> {
	public static final String FatherNodeName = ".."; //应显示的父节点名称

	private File file; //生成此bean文件的实际文件类
	
	private String fileName; //文件名
	
	/**
	 * True when the file has no parent path; a root shows no ".." entry.
	 */
	private boolean isRoot;
	
	private boolean showHideFile; //是否显示隐藏文件
	private boolean onlyShowSpecialFile; //只显示特殊文件
	private ArrayList<String> specialFileSuffixs; //特殊文件的扩展名类型
	private boolean onlyShowDirectory; //只显示文件夹
	
	/**
	 * Set only for folders built inside initChildren, as the number of their direct children that
	 * pass the same filters.
	 */
	private int childrenCount; //该文件子文件和子文件夹数量

	
	private ArrayList<FileBean> directories;
	private ArrayList<FileBean> files; //若存在，即为父节点文件夹
	
	/**
	 * Filled only for files listed by initChildren; otherwise it stays 0.
	 */
	private long fileSize; //文件大小
	private int iconId; //该文件对应的类型缩略图
	private Collator clt = Collator.getInstance(); 
	
	public FileBean(File file) {
		this.file = file;
		this.fileName = file.getName();
		this.isRoot = file.getParent()==null;
		if(file.isDirectory()) {
			//文件夹
			iconId = R.drawable.thum_folder;
		} else {
			iconId = FileIconTypeUtil.getTypeIconIdByFileName(fileName);
		}
	}
	
	
	public void initChildren(
			boolean showHideFile, //是否显示隐藏文件
			boolean onlyShowSpecialFile, //是否只得到特殊文件
			ArrayList<String> specialFileSuffixs, //特殊文件后缀
			boolean onlyShowDirectory //是否只显示文件夹
			) {
		this.showHideFile = showHideFile;
		this.onlyShowSpecialFile = onlyShowSpecialFile;
		this.specialFileSuffixs = specialFileSuffixs;
		this.onlyShowDirectory = onlyShowDirectory;
		
		directories = new ArrayList<FileBean>();
		files = new ArrayList<FileBean>();
		
	
		// A SecurityException is printed and leaves the lists with whatever was added before it,
		// unsorted.
		try {
			File[] childrenFiles = file.listFiles();
			if(childrenFiles != null) {
				//排除不合法文件
				for(File tempFile:childrenFiles) {
					// The filter settings are stored first because checkFileLegality reads these
					// fields.
					if(checkFileLegality(tempFile)) {
						if(tempFile.isFile()) {
							FileBean child = new FileBean(tempFile);
							child.fileSize = tempFile.length();
							files.add(child);
						} else {
							FileBean child = new FileBean(tempFile);
							// Counts the folder's children one level deep with the same filters,
							// without building beans for them.
							File[] tempFiles = tempFile.listFiles();
							int i = 0;
							if(tempFiles != null) {
								for(File temp: tempFiles) {
									if(checkFileLegality(temp)) {
										i++;
									}
								}
							}
							child.setChildrenCount(i);
							directories.add(child);
	
						}
					}
				}
				Collections.sort(files,this);
				Collections.sort(directories,this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	//判断文件是否符号要求
	private boolean checkFileLegality(File file) {
		// Filters in this order: folder-only mode drops files, then names starting with a dot are
		// dropped unless hidden files are shown, then files must match a special suffix when that
		// mode is on; folders skip the suffix test.
		if(onlyShowDirectory && file.isFile()) {
			return false;
		}
		
		String name = file.getName();
		if(!showHideFile && name.startsWith(".")) {
			//隐藏文件，不包含
			return false;
		}
		if(file.isFile()) {
			String suffix = getSuffix(name);
			// The suffix is the exact text after the last dot ("a.tar.gz" gives "gz"); a name with
			// no dot gives null, which matches only if the list holds null.
			if(onlyShowSpecialFile && !specialFileSuffixs.contains(suffix)) {
				//如果不在所需特殊文件后缀，则不包含
				return false;		
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	public int getIconId() {
		return iconId;
	}

	
	/**
	 * Requires initChildren first. For a non-root folder with 2 files and 3 folders, position 0
	 * returns this folder, 1 to 2 return the files, 3 to 5 return the folders, and 6 returns null.
	 */
	public FileBean getItem(int position) {
		if(!isRoot) {
			//当前节点不是根节点
			position--;
		}
		
		if(position<0) {
			//进入该节点本身
			return this;
		} else if(position < files.size()){
			//当前节点是文件
			return files.get(position);
		} else {
			position-=files.size();
			if(position<directories.size()) {
				//当前节点是文件夹
				return directories.get(position);
			} else {
				//越界
				return null;
			}
		}
	}
	 		
	
    public boolean isFatherDirectory() {
    	// True only after initChildren has built the child lists.
    	return files!=null;
    }
	

	public File getFile() {
		return file;
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}
	
	public int getShowListCount() {
		// Counts the extra parent entry for a non-root folder, so the size matches getItem's
		// mapping.
		if(isRoot) {
			return files.size()+directories.size();
		} else {
			return files.size()+directories.size()+1;
		}
	}
	
	public String getShowName() {
		if(files==null) {
			return fileName;
		} else {
			return FatherNodeName;
		}
	}
	
	
	public long getFileSize() {
		return fileSize;
	}



	//根据文件名得出后缀(返回为空类型为无后缀)
	private String getSuffix(String fileName) {
		int indexDot = fileName.lastIndexOf(".");
		if(indexDot >= 0) {
			//有后缀名,返回后缀
			return fileName.substring(indexDot+1);
		} else {
			return null; //无后缀
		}
	}
	
	@Override
	public int compare(FileBean obj1, FileBean obj2) {
		// Collator order follows the default locale rather than raw character codes.
		return clt.compare(obj1.fileName, obj2.fileName);
	}

	
	
}
