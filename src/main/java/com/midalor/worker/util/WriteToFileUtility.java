/*
 * Builds a fixed folder tree on external storage and appends text records to files in it. init
 * creates the root folder and its log, crash and cache subfolders, and the path getters rebuild
 * the same paths from the same constants. writeToFile appends one line on a new background thread,
 * optionally prefixed with a timestamp and a tag. deleteFile removes the files under a path
 * recursively.
 */
package com.midalor.worker.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WriteToFileUtility {
	private static final String TAG = "WriteToFileUtility";//日志标记

	/**
	 * 日志文件根目录名
	 */
	public static final String NAME_DIR_LOG = "/Log";
	/**
	 * 程序崩溃日志文件根目录名
	 */
	public static final String NAME_DIR_CRASH = "/Crash";
	/**
	 * 程序缓存文件根目录名
	 */
	public static final String NAME_DIR_CACHE = "/Cache";
	

	/**
	 * 程序文件保存的主目录
	 */
	public static final String APP_SAVE_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath()+"/MidaLor";

	/**
	 * 初始化创建文件目录
	 */
	public static void init(){
		// mkdir creates only one level, so the root has to exist before the subfolders are made
		// beneath it; that is why the root is created first.
		File dirRoot = new File(APP_SAVE_DIRECTORY_PATH);
		if(!dirRoot.exists()){
			dirRoot.mkdir();
		}
		//日志目录
		File dirLog = new File(dirRoot,NAME_DIR_LOG);
		if(!dirLog.exists()){
			dirLog.mkdir();
		}
		//崩溃日志目录
		File dirCrash = new File(dirRoot,NAME_DIR_CRASH);
		if(!dirCrash.exists()){
			dirCrash.mkdir();
		}
		//缓存目录
		File dirCache = new File(dirRoot,NAME_DIR_CACHE);
		if(!dirCache.exists()){
			dirCache.mkdir();
		}
	}
	//*******************获取目录路径***************************************
	/**
	 * 获取程序文件主目录路径
	 */
	public static String getAppRootDirPath() {
		return APP_SAVE_DIRECTORY_PATH;
	}
	/**
	 * 获取日志文件目录路径
	 */
	public static String getLogDirPath() {
		return getAppRootDirPath() + NAME_DIR_LOG;
	}
	/**
	 * 获取程序崩溃日志文件目录路径
	 */
	public static String getCrashDirPath() {
		return getAppRootDirPath() + NAME_DIR_CRASH;
	}
	/**
	 * 获取程序缓存文件目录路径
	 */
	public static String getCacheDirPath() {
		return getAppRootDirPath() + NAME_DIR_CACHE;
	}

	
	//********************写入文件****************************************
	/**
	 * 将信息写入文件，文件在在目录dirPath下，名字为fileName，tag为文件的标记（可以标记文件所属哪个方法或功能等），content为要写入的内容
	 */
	public static void writeToFile(final String dirPath, final String fileName, final String tag, final String content) {
		
		// Each call starts its own thread and returns at once. Writes from separate calls can
		// therefore reach the file in any order, and failures are only logged, never reported to
		// the caller.
		new Thread() {
			public void run() {
				File dir = new File(dirPath);
				if(!dir.exists()){
					// Only the last folder level is created; if its parent is absent, mkdir fails
					// and opening the writer then throws an exception that is caught below.
					dir.mkdir();
				}
				FileWriter outputStream = null;
				try {
					File file = new File(dir, fileName);
					// The true flag opens the file in append mode, so earlier records are kept.
					outputStream = new FileWriter(file, true);
					// With a non-empty tag, a line reads timestamp TAB tag TAB content, using the
					// yyyy-MM-dd HH:mm:ss SSS pattern; with a null or empty tag, only the content
					// and a newline are written.
					if (tag!=null && !"".equals(tag)) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
						Date date = new Date();
						String strDate = sdf.format(date);
						outputStream.append(strDate + "\t");
						outputStream.append(tag + "\t");
					}
					outputStream.append(content + "\n");
					outputStream.flush();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e(TAG,"文件未找到！");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "IOException");
				} finally {
					// The writer is closed even when a write failed; errors from close are only
					// printed.
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
		
	
	
	/** 删除文件或文件夹 **/  
    public static void deleteFile(String path) {  
    	// Null or empty paths are ignored rather than resolved against the working directory.
    	if(path==null || "".equals(path)){
    		return;
    	}
        File file = new File(path);  
        if (file.isDirectory()) {  
            File[] arrFile = file.listFiles();  
            if(arrFile!=null && arrFile.length>0){
            	for (int i = 0; i < arrFile.length; i++) {
            		// Children are handled depth first through the same method, so nested files go
            		// before their parent is considered.
            		deleteFile(arrFile[i].getPath());  
            	}  
            }
            if (!path.equals(file.getPath())) {
            	file.delete();  
            }  
        } else {  
            file.delete();  
        }  
    }  
    
}
