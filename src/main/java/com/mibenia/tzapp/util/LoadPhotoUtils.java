/*
 * Downloads a server-relative path, prefixed with HttpUtil.URL, into a local file and replaces its
 * content. On any exception it logs the error, closes whichever streams were opened and deletes
 * the file. The connection is always closed at the end.
 */
package com.mibenia.tzapp.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//下载用户头像
public class LoadPhotoUtils {
	
	public static void downloadPortrait(String urlStr,File f){
		downloadFromNet(HttpUtil.URL+urlStr,f);
    }
	
	private static void downloadFromNet(String urlStr,File f) {
        int count;
        HttpURLConnection con = null;
        DataInputStream is = null;
        DataOutputStream fos = null;
        try {
        	URL url;
            // 构造URL
            url = new URL(urlStr);
          
            // 打开连接
            con = (HttpURLConnection) url.openConnection();
            // 输入流
            is = new DataInputStream(con.getInputStream());
            if(!f.exists()){
            	f.createNewFile();
            }
            // With append set to false, any earlier content of the file is truncated.
            fos = new DataOutputStream(new FileOutputStream(f, false));
            // 4K的数据缓冲
            byte[] b = new byte[4 * 1024];
            // 读取到的数据长度
            while ((count = is.read(b)) > 0)
                fos.write(b, 0, count);
            
            try {
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        } catch (Exception e) {
            Log.i("下载异常!", String.valueOf(e));
            // 下载失败：关闭流，不留下半截文件
            try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            // Removes the partly written or empty file, so a failed download leaves no file
            // behind.
            f.delete();
        } finally {
            // Runs on both success and failure, and only if the connection was opened.
            if (con != null) con.disconnect();
        }
    }
}
