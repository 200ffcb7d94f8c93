/*
 * Writes and reads small text files for the app. OpenFile creates a GBK-encoded buffered writer on
 * external storage and keeps it in fields, and Writeln and CloseFile then use that writer, so
 * OpenFile must succeed before either is called. saveName and getName store and load a single
 * string in a fixed file in app-private storage. saveNameToSdCard and getNameWidthSdcard do the
 * same with a fixed file in a fixed external directory.
 */
package com.H_C.Tools.LCCalculator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileService
{
	public static final String TAG = "FileService";
	/**
	 * Used only by saveName and getName for the app-private file calls.
	 */
	private Context context;

	/**
	 * Both are set by OpenFile and stay null until then, so Writeln or CloseFile called first
	 * throws NullPointerException.
	 */
	private File currFile = null;
	private BufferedWriter bw = null;

	public FileService(Context context)
	{
		super();
		this.context = context;
	}

	/***
	 * 文件打开
	 * 
	 * @param fPath
	 *            文件路径 如 "/sdcard/LCCalculator/"
	 * @param fName
	 *            文件名称 如 "export.csv"
	 * @return 是否打开成功
	 * @throws IOException
	 *             创建文件 路径不正确时，文件名称不正确时等出错时抛出异常
	 */
	public boolean OpenFile(String fPath, String fName) throws IOException
	{
		// Stays false when external storage is not mounted; that case only logs and throws
		// nothing.
		boolean result = false;
		// 检查sd卡是否已挂载
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "openFile");
		} else

		{
			// 检测目录是否存在
			File dir = new File(fPath);
			// 目录不存在的时候就创建目录
			if (!dir.isDirectory())
			{
				// mkdir makes only the last directory level; if the folder is still missing, the
				// FileOutputStream below throws IOException.
				dir.mkdir();
			}
			// 创建输出文件
			currFile = new File(fPath + fName);
			// fName is appended directly to fPath, so fPath must end with a separator. The stream
			// truncates any existing file.
			OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(
					currFile), "GBK");
			// 创建缓冲字符输出流
			bw = new BufferedWriter(os);
			result = true;
		}
		return result;
	}

	/***
	 * 写入一行，需要先调用openFile方法
	 * 
	 * @param content
	 *            写入内容
	 * @throws IOException
	 */
	public void Writeln(String content) throws IOException
	{
		bw.write(content);
		// newLine writes the platform line separator after each line.
		bw.newLine();
	}

	/***
	 * 关闭文件，需要先调用openFile方法
	 * 
	 * @throws IOException
	 */
	public void CloseFile() throws IOException
	{
		// Closing the BufferedWriter flushes buffered lines and closes the streams under it;
		// currFile and bw keep their values.
		bw.close();
	}

	/**
	 * 存储数据到手机内存
	 * 
	 * @param name
	 * @throws Throwable
	 */
	@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
	public void saveName(String name) throws Throwable
	{
		// MODE_PRIVATE replaces any earlier content; getName reads back the same file name.
		FileOutputStream fos = context.openFileOutput("itcast.txt",
				Context.MODE_PRIVATE);
		// getBytes uses the default charset, the same one new String uses when the value is read
		// back.
		fos.write(name.getBytes());
		fos.close();
	}

	/**
	 * 往SDCARD写数据
	 * 
	 * @param name
	 * @throws Exception
	 */
	@SuppressLint("SdCardPath")
	public void saveNameToSdCard(String name) throws Exception
	{
		// 检查sd卡是否已挂载
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "saveNameToSdCard");
		} else

		{
			// Same directory and file name that getNameWidthSdcard reads.
			String sPath = "/sdcard/LCCalc/";
			// 检测目录是否存在
			File fPath = new File(sPath);
			// 目录不存在的时候就创建目录
			if (!fPath.isDirectory())
			{
				fPath.mkdir();
			}

			File file = new File(sPath + "itcast.txt");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(name.getBytes());
			fos.close();
		}

	}

	/**
	 * 从SDCARD读取数据
	 * 
	 * @return SDCARD文件内容
	 * @throws Throwable
	 */
	@SuppressLint("SdCardPath")
	public String getNameWidthSdcard() throws Throwable
	{
		File file = new File("/sdcard/LCCalc/itcast.txt");
		FileInputStream fis = new FileInputStream(file);
		// Reads in 1024-byte chunks until read returns -1, so files of any length are collected
		// whole; a missing file throws FileNotFoundException.
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = fis.read(bytes)) != -1)
		{
			baos.write(bytes, 0, len);
		}
		fis.close();
		baos.close();
		byte[] name = baos.toByteArray();
		return new String(name);

	}

	/**
	 * 本地文件内容读取
	 * 
	 * @return 读取内容
	 * @throws Throwable
	 */
	public String getName() throws Throwable
	{
		// Same chunked read as getNameWidthSdcard, on the private file written by saveName.
		FileInputStream fis = context.openFileInput("itcast.txt");
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = fis.read(bytes)) != -1)
		{
			baos.write(bytes, 0, len);
		}
		fis.close();
		baos.close();
		byte[] name = baos.toByteArray();
		return new String(name);
	}
}
