/*
 * Builds storage paths and reads, writes and deletes image and voice files. Paths are joined by
 * plain string concatenation: sd_card, then a configured directory, then a file name. A directory
 * set as "/app/img/" therefore yields ".../app/img/abc.png", so each directory must start and end
 * with a separator. The three setters must run before mkdir or any path builder; until then the
 * directory is null and concatenates as the text "null". The Bitmap overloads of saveData write
 * the bitmap as PNG and recycle it.
 */
package com.soltazo.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件工具类<br>
 * 保存、读取、删除（所有、单个）sd卡中的图片<br>
 *
 */
public class FilesUtil {
	/**
	 * This is read once, when the class initializes, so it reflects the external storage path at
	 * that moment.
	 */
	public static String sd_card = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static String IMAGE_FROM_NET_DIR_PATH;
	private static String TEMP_IMAGE_DIR_PATH;
	private static String TEMP_VOICE_DIR_PATH;
	
	public static void setNetImageDir(String netImageDirPath) {
		IMAGE_FROM_NET_DIR_PATH = netImageDirPath;
	}
	
	public static void setTempImageDir(String tempImageDirPath) {
		TEMP_IMAGE_DIR_PATH = tempImageDirPath;
	}
	
	public static void setVoiceDIr(String voiceDirPath) {
		TEMP_VOICE_DIR_PATH = voiceDirPath;
	}
	 
	public static void mkdir() {
		createDir(IMAGE_FROM_NET_DIR_PATH);
		createDir(TEMP_IMAGE_DIR_PATH);
		createDir(TEMP_VOICE_DIR_PATH);
	}
	
	/**
	 * 在sd卡下创建文件夹，不存在时创建
	 */
	public static void createDir(String dir){
		// The early return leaves directories that CommonUtility.isNull reports untouched.
		if(CommonUtility.isNull(dir)) return;
    	File file = new File(sd_card+dir);
		if(!file.exists()){
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}
    }
	
	//语音文件
	public static String getTempVoicePath() {
		return getUUIDVoicePath();
	}
	
	//随机缓存图片路径,tempimage文件夹下
	public static String getUUIDImgPath() {
	    // Each call returns a new random name but creates no file.
	    return sd_card + TEMP_IMAGE_DIR_PATH + UUID.randomUUID().toString() + ".png.cache";
	}
	
	private static String getUUIDVoicePath() {
		return sd_card + TEMP_VOICE_DIR_PATH + UUID.randomUUID().toString() + ".amr";
	}
	
	public static String getRootPath() {
		return sd_card + IMAGE_FROM_NET_DIR_PATH;
	}

	/**
	 * 保存图片
	 * 
	 * @param filename
	 *            文件名及后缀，例如 abc.png
	 * @param budata
	 *            文件字节流
	 */
	public static void saveImage(String filename, byte[] budata)	throws IOException {
		saveData(getRootPath(), filename, budata);
	}
	
	/**
	 * 读取图片
	 * 
	 * @param filename
	 *            文件名及后缀，例如 abc.png
	 * @return 读取图片
	 */
	public static byte[] readImage(String filename) throws IOException {
		byte[] b = readData(getRootPath(), filename);
		return b;
	}
	
	private static byte[] readData(String filepath, String filename)
			throws IOException {
		String path = filepath + filename;
		File file = new File(path);
		// A missing file yields null rather than an exception, so callers must check for null.
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			ByteArrayBuffer dataBuffer = new ByteArrayBuffer(1024);
			byte[] data = new byte[1024];
			int len = 0;
			// The file is read in 1024-byte chunks, appended to a buffer that grows as needed,
			// until read returns -1 at end of file.
			while ((len = in.read(data)) != -1) {
				dataBuffer.append(data, 0, len);
			}
			in.close();
			return dataBuffer.toByteArray();
		} else {
			return null;
		}
	}
	
	/**
	 * 保存文件
	 * 
	 * @param filepath
	 *            路径
	 * @param filename
	 *            文件名
	 * @param data
	 *            文件字节流
	 * @throws IOException
	 */
	private static void saveData(String filepath, String filename, byte[] data) throws IOException {
		File file = new File(filepath + filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		// FileOutputStream truncates any existing content, so the new data replaces the whole
		// file.
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(data);
		outStream.close();
	}
	
	public static boolean saveData(String filepath, Bitmap data) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality argument of 100.
			data.compress(Bitmap.CompressFormat.PNG, 100,fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This is the only false result. A compress failure is not checked, so the method
			// still returns true afterwards.
			return false;
		} finally {
			try {
				// When opening the stream failed, fos is still null. The NullPointerException from
				// close is then caught and printed here.
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!CommonUtility.isNull(data) && !data.isRecycled()) {
				// The bitmap is recycled even when the write failed, so the caller must not draw
				// or reuse it after this call.
				data.recycle();
			}
		}
		
		return true;
	}
	
	public static boolean saveData(String filepath, Bitmap data, boolean isRecyle) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			data.compress(Bitmap.CompressFormat.PNG, 100,fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This overload matches the one above, except that recycling only happens when
			// isRecyle is true.
			if(!CommonUtility.isNull(data) && !data.isRecycled() && isRecyle) {
				data.recycle();
			}
		}
		
		return true;
	}
	
	/**
	 * 比较
	 * 
	 * @param filename
	 *            文件名及后缀，例如 abc.png
	 */
	public static boolean compare(String filename) {
		// Only checks existence under the network-image root; the file's contents are not
		// compared.
		String path = getRootPath() + filename;
		File file = new File(path);
		boolean isExist = file.exists();
		return isExist;
	}

	/**
	 * 文件判断
	 */
	public static boolean exist(String path) {
		File file = new File(path);
		boolean isExist = file.exists();
		return isExist;
	}

	/**
	 * 删除文件
	 * 
	 * @param filename
	 *            文件路径
	 */
	public static void deleteFile(String filepath, String filename) {
		if(CommonUtility.isNull(filename)) return;
		// Only filename is turned into a path here, so it must be the file's complete path.
		File file = new File(filename);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}
	
	/**
	 * 删除filepath目录下的所有文件
	 * @param filepath
	 */
	public static void deleteFile(String filepath) {
		if(CommonUtility.isNull(filepath)) return;
		File dirFile = new File(filepath);
		if(dirFile.isDirectory()) {
			File[] childFile = dirFile.listFiles();
			// Only regular files directly inside the directory are deleted. Subdirectories and
			// their contents are left in place.
			for (File f : childFile) {
				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}
		}
	}

}
