/*
 * Creates and deletes files on the local file system, making the target directory on demand.
 * creatFile calls checkDir before it builds the file path, and deleteFile logs a failed delete.
 */
package com.bridator.dataproc.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	
	private static final LogUtil log = new LogUtil(FileUtil.class);
	
	/**
	 * 创建文件.
	 * 
	 * @param path
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static boolean creatFile(String path,String fileName) throws IOException{
		boolean flag = false;
		checkDir(path);
    	// The path is joined by plain concatenation, so path must end with a separator: "/tmp"
    	// plus "a.txt" gives "/tmpa.txt".
    	String fullFileName = path+fileName;
    	File file = new File(fullFileName);
        if(!file.exists()){
        	file.createNewFile();
        }
        // Success is judged by existence afterwards, so a file that already existed also returns
        // true.
        if(file.exists()){
        	flag = true;
        }
        return flag;
    }
	
	/**
	 * 文件夹检查.
	 * 
	 * @param path
	 */
	public static void checkDir(String path){
		// Returns without creating anything when StringUtil.isNotTrimEmpty rejects the path.
		if(!StringUtil.isNotTrimEmpty(path)) return;
		
		File file = new File(path);
		if(!file.isDirectory()){
			file.mkdirs();
		}
	}
	
	/**
	 * 文件删除.
	 *
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file){
		if(file == null) return false;
		
		boolean flag = false;
		// The boolean from delete is ignored; the result comes from re-checking existence, and a
		// failure is logged at info level.
		file.delete();
		if(file.exists()){
			log.info(new StringBuilder("文件：").append(file.getAbsolutePath()).append(" 删除失败！").toString());
		}else{
			flag = true;
		}
		return flag;
	}
}
