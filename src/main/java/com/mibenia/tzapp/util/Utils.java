/*
 * Turns a list of PlayerMsg into a Base64 string and back, so the list can be stored as text.
 * SaveList uses Java serialization to write the whole list into an in-memory byte buffer, then
 * Base64-encodes those bytes. TakeList reverses the steps: it decodes the Base64 text, reads one
 * object back with ObjectInputStream and casts it to the list type. Errors are printed and
 * swallowed rather than thrown, so a failed read shows up only as a null result.
 */
package com.mibenia.tzapp.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;

/******************************************************************
类功能描述:本地存取图片集合对象
******************************************************************/
public class Utils {
	/******************************
	 * 将图片集合序列化为Base64字符串
	 ******************************/
	public static String SaveList(List<PlayerMsg> imglist) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = null;
		try {
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		} catch (IOException e) {
			System.out.println("字符数据装载到ObjectOutputStream出错");
			e.printStackTrace();
		}
		try {
			objectOutputStream.writeObject(imglist);
		} catch (IOException e) {
			System.out.println("writeObject写入特定类的对象的状态出错");
			e.printStackTrace();
		}
		// Base64.DEFAULT inserts line breaks into long output; TakeList decodes with the same
		// flag, which accepts them.
		String encoded = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		try {
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	public static List<PlayerMsg> TakeList(String imglistString) {
		List<PlayerMsg> imglist = null;
		// An empty string skips decoding and returns null, the same result as any failed read
		// below, so callers must handle null.
		if (imglistString.length() > 0) {
			byte[] bytes = Base64.decode(imglistString.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					bytes);
			ObjectInputStream objectInputStream = null;
			try {
				objectInputStream = new ObjectInputStream(byteArrayInputStream);
			} catch (StreamCorruptedException e) {
				System.out.println("StreamCorruptedException异常");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("IOException异常");
				e.printStackTrace();
			}
			try {
				// The cast is unchecked, so element types are not verified here; a list of another
				// type would fail only when its elements are used.
				imglist = (List<PlayerMsg>) objectInputStream.readObject();
			} catch (NullPointerException e) {
				System.out.println("空指针异常");
				e.printStackTrace();
			} catch (OptionalDataException e) {
				System.out.println("OptionalDataException异常");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				System.out.println("ClassNotFoundException异常");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("IOException异常");
				e.printStackTrace();
			}
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imglist;
	}
}
