/*
 * Shows a full-screen splash that starts two GET requests and then moves to the next screen. The
 * first request runs only for a logged-in user and saves a status code in the "renz" preferences.
 * The second saves an announcement and builds `imglist`, starting one `LodePhotoTask` per image.
 * The screen moves on from the task whose index is the last one, or after `time` ms on every path
 * without images. `initEvent` uses the "onetime" counter to pick the guide or the main screen.
 * Navigation-bar data goes into static fields, and a layout height is saved in the "height"
 * preferences.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.LoadPhotoUtils;
import com.mibenia.tzapp.util.PlayerMsg;
import com.mibenia.tzapp.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoadingActivity extends Activity {
	/**
	 * Set in each onCreate and kept static and public, so the value stays readable after this
	 * activity finishes.
	 */
	public static boolean isnavigation=false;
	public static int navigationheight=0;
	private Context context=this;
	private ImageView iv_loading;
	private Intent intent;
	private SharedPreferences preferences;
	private Editor editor;
	/**
	 * Launch counter read from the "onetime" preferences; 0 means initEvent has never run before.
	 */
	private  int num=0;
	private RelativeLayout layout;
	private String gg;
	private LinearLayout linear;
	private String CZCGUrl= HttpUtil.TextURL+"isRechargeOK";
	private String ImgViewUrl=HttpUtil.TextURL+"GethomePageforLicai";
	/**
	 * Filled in list order by GetHttp and serialized when the last-index download completes; set
	 * to null in onDestroy.
	 */
	private List<PlayerMsg> imglist;
	private int height=0;
	/**
	 * Delay in milliseconds before leaving on the paths that download no images.
	 */
	private int time=3000;
	/**
	 * Starts at "0"; GetRZHttp writes it to the "renz" preferences after mapping the server state.
	 * Any state other than "1" or "-2" leaves it at "0".
	 */
	private String type="0";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests start before the layout is set. GetHttp's callbacks run later and end in
		// initEvent, which leaves this screen.
		GetRZHttp();
		GetHttp();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading_activity);
		AppUtils.systembar(LoadingActivity.this, null, null);
		ActivityManager.getInstance().addActivity(this);
		isnavigation=checkDeviceHasNavigationBar(context);
		navigationheight=getNavigationBarHeight(context);
		layout=(RelativeLayout) findViewById(R.id.loadrelative);
		layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
		layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// 隐藏导航栏
		iv_loading = (ImageView) findViewById(R.id.loadingimg);
		linear=(LinearLayout) findViewById(R.id.loading_activit_linear);
		// The runnable runs after layout, so getHeight returns the measured height instead of 0.
		linear.post(new Runnable() {  
			  
            @Override  
            public void run() {  
                height=linear.getHeight();  
                SharedPreferences sharedPreferences =getSharedPreferences("height", MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putInt("height", height);
				editor.commit();
            }  
        });  
		preferences=getSharedPreferences("onetime", MODE_PRIVATE);
		editor=preferences.edit();
		num=preferences.getInt("onetime", 0);
		// The folder is removed on every launch, whether or not it exists.
		File file=new File(Environment.getExternalStorageDirectory()+"/shbanber");//删除所有图片文件夹存储
		AppUtils.deleteDir(file);
		
	};
	/**
	 * Counts launches and routes them. Example: on the first run num is 0, so the guide screen
	 * opens and 1 is stored; the next run reads 1, opens MainActivity and stores 2. finish removes
	 * the splash from the back stack.
	 */
	private void initEvent() {
		intent=new Intent();
		if(num==0){//第一次运行
			intent.setClass(context, GuiDeActivity.class);
		}else{
			intent.setClass(context, MainActivity.class);
		}
		num++;
		editor.putInt("onetime", num);
		editor.commit();
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
	private void GetRZHttp() {
		// No request is sent when logged out or offline, so "renz" keeps its earlier value.
		if(AppUtils.IsLogin(context)){//登录的情况下获取认证结果
			if(AppUtils.IsNet(context)){
				SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
				String token = sp.getString("token", "");
				RequestParams params = new RequestParams();
				params.put("token", token);
				HttpUtil.sendHttpByGet(CZCGUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						if (statusCode == 200) {
							System.out.println("-------认证loading-----"+new String(responseBody));
							JSONObject job=JSONObject.parseObject(new String(responseBody));
							// State "1" maps to "1" and state "-2" maps to "-1"; the mapped value
							// is then stored.
							if(job.getString("state").equals("1")){
								type="1";
							}else if(job.getString("state").equals("-2")){
								type="-1";
							}
							SharedPreferences preferences=getSharedPreferences("renz", MODE_PRIVATE);
							Editor editor=preferences.edit();
							editor.putString("renz", type);
							editor.commit();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					}
				});
			}
		}else{
			System.out.println("----未登录----无需认证----");
		}
	}

	/**
	 * Every branch except the image branch posts initEvent after time ms. In the image branch,
	 * leaving the screen depends on LodePhotoTask.
	 */
	private void GetHttp() {
		if(AppUtils.IsNet(context)){
			imglist=new ArrayList<PlayerMsg>();
			HttpUtil.sendHttpByGet(ImgViewUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if (statusCode == 200) {
						System.out.println("-------resultban-------"+new String(responseBody));
						JSONObject job=JSONObject.parseObject(new String(responseBody));
						if(job.getString("state").equals("1")){
							JSONObject jobs=JSONObject.parseObject(job.getString("data"));
							gg=jobs.getString("gonggao");
							SharedPreferences preferences=getSharedPreferences("gg", MODE_PRIVATE);//建立存储公告信息的sp
							Editor editor=preferences.edit();
							editor.putString("gg", gg);
							editor.commit();
							JSONArray jsona=JSONArray.parseArray(jobs.getString("list"));
							// An empty list clears the "imglist" preferences, so no list from an
							// earlier launch remains.
							if(jsona.size()>0){
								for(int i=0;i<jsona.size();i++){
									// Each image goes to a file named by its index in the app's
									// files directory, such as files/0 or files/1. The file path
									// is stored as the image URL so readers load the local copy.
									String filepath=context.getFilesDir().getAbsolutePath()+File.separator+i;
									JSONObject jobb=JSONObject.parseObject(jsona.getString(i));
									PlayerMsg pm=new PlayerMsg();
									pm.setCon(jobb.getString("title"));
									pm.setConurl("http://"+jobb.getString("webUrl"));
									pm.setImgurl(filepath);
									imglist.add(pm);
									// Arguments are the remote URL, the target path, the index and
									// the list size, all passed as strings for AsyncTask<String>.
									new LodePhotoTask().execute(jobb.getString("imgUrl"),filepath,i+"",jsona.size()+"");
								}
							}else{
								System.out.println("-------没有图片-------");
								 SharedPreferences preferences2 =getSharedPreferences("imglist", MODE_PRIVATE);
					             Editor editor2 = preferences2.edit();
					             editor2.clear().commit();
							 new Handler().postDelayed(new Runnable() {
									public void run() {
										initEvent();
									}
								}, time);
							}
						}else{
							new Handler().postDelayed(new Runnable() {
								public void run() {
									initEvent();
								}
							}, time);
						}
					}else{
						new Handler().postDelayed(new Runnable() {
							public void run() {
								initEvent();
							}
						}, time);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							initEvent();
						}
					}, time);
				}
			});
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					initEvent();
				}
			}, time);
		}
	}
	/**
	 *  检测虚拟导航按键
	 */
	private static boolean checkDeviceHasNavigationBar(Context context) {
	    boolean hasNavigationBar = false;
	    Resources rs = context.getResources();
	    // Starts from the platform's config_showNavigationBar resource; it stays false if the
	    // resource is not found.
	    int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
	    if (id > 0) {
	        hasNavigationBar = rs.getBoolean(id);
	    }
	    try {
	        Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
	        Method m = systemPropertiesClass.getMethod("get", String.class);
	        // The system property read by reflection overrides the resource: "1" means hardware
	        // keys, so no bar, and "0" forces a bar. Any other value, or an exception, keeps the
	        // resource result.
	        String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
	        if ("1".equals(navBarOverride)) {
	            hasNavigationBar = false;
	        } else if ("0".equals(navBarOverride)) {
	            hasNavigationBar = true;
	        }
	    } catch (Exception e) {
	    	System.out.println("----导航栏-----"+e);
	    }
	    if(hasNavigationBar){
	    	System.out.println("----*有*虚拟按键--true---");
	    }else{
	    	System.out.println("----*无*虚拟按键--false---");
	    }
	    return hasNavigationBar;
	}
	 /**
		 *  获取虚拟导航按键高度
		 */
	    private static int getNavigationBarHeight(Context context) {
	        int navigationBarHeight = 0;
	        Resources rs = context.getResources();
	        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
	        // Returns 0 unless both the dimension resource exists and a navigation bar is
	        // detected. This runs the detection a second time.
	        if (id > 0 && checkDeviceHasNavigationBar(context)) {
	            navigationBarHeight = rs.getDimensionPixelSize(id);
	        }
	        System.out.println("----按键高度-----"+navigationBarHeight);
	        return navigationBarHeight;
	    }
	
	

    private class LodePhotoTask extends AsyncTask<String, Integer, String> {  //网络图片下载
        @Override
        protected String doInBackground(String... params) {
        	// Any existing file at the target path is deleted before downloading again.
        	File file=new File(params[1]);
        	if(file.exists()){
        		System.out.println("------file------"+params[1]);
        		file.delete();
        	}
        	LoadPhotoUtils.downloadPortrait(params[0],new File(params[1]));
        	// The index and the total are packed as "indexTtotal", for example "2T3" for the third
        	// of three images.
        	return params[2]+"T"+params[3];
        }
            @Override  
             protected void onPostExecute(final String result) {  
                super.onPostExecute(result);
                int nownum = Integer.parseInt(result.split("T")[0]);
                int allnum = Integer.parseInt(result.split("T")[1]);
                 // With "2T3", nownum is 2 and allnum is 3, so 2 == 3-1: the list is serialized
                 // and initEvent runs 100 ms later. Every other index only downloads.
                 if(nownum==allnum-1){//都已经下载完了
                	 SharedPreferences preferences =getSharedPreferences("imglist", MODE_PRIVATE);
                     Editor editor = preferences.edit();
                     String liststr=Utils.SaveList(imglist);
                     editor.putString("imglist", liststr);
                     editor.commit();
                     new Handler().postDelayed(new Runnable() {
        					@Override
        					public void run() {
        						System.out.println("----轮播图全部下载成功----");
        						initEvent();
        					}
        				}, 100);
                 }
                } 
            } 
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The back key is consumed, so the user cannot leave before initEvent runs.
			return true;//禁掉返回键
		}else{
			return super.onKeyDown(keyCode, event);
		} 
	}
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	if(imglist!=null){
    		imglist.clear();
    	}
    	imglist=null;
	}
    @Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are made as a pair, one in each lifecycle
		// method.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
