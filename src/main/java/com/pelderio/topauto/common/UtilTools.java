/*
 * Static helpers used across the app: setting up the shared image loader and deleting disk-cached
 * images, showing the soft keyboard and styled dialogs, 3DES string encryption wrapped in Base64,
 * phone and password checks, date and font-scale lookups, opening an ad's viewer screen, social
 * sharing, and caching JSON objects in the app's files directory. The one piece of mutable shared
 * state is the EditText of the most recently opened input dialog. The save and load cache methods
 * use the same file name, built from the request type and the account in SplashActivity.myAccount
 * at the moment of each call.
 */
package com.pelderio.topauto.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.Advert;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.video.VideoPlaerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class UtilTools {
	
	/**
	 * Set by showInfoInputDialog so that the caller's confirm listener can read what was typed;
	 * each new input dialog replaces it.
	 */
	public static EditText dialogInputText;
	
	/**
	 * Configures the process-wide ImageLoader singleton and returns that same instance, not a new
	 * loader.
	 */
	public static ImageLoader initImageLoader(Context context){
		
		// Images are cached in memory and on disk and stretched to the target size, and RGB_565
		// uses 2 bytes per pixel with no alpha channel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());
		
		ImageLoaderConfiguration config = builder.build();
		
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		

		return imageLoader;
		
	}
	
	public static void showKeyboardFor(final EditText edit, Context context) {
		  final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		  // The immediate call may do nothing if the field has no focus yet, so after 100 ms the
		  // field takes focus and the keyboard is asked for again.
		  edit.postDelayed( new Runnable() {
		    @Override
			public void run() {
		      edit.requestFocus();
		      imm.showSoftInput(edit, 0);
		    }
		  }, 100);
		}
	
	/*
	   * 通过反射调取隐藏Api来实现截屏需求。不调起系统截屏界面
	   */
	public static Bitmap getScreenShot( int screenWidth, int screenHeight) {
			// Stays null if any reflective step fails, so callers must handle a null result.
			Bitmap bp = null;
			String methodName = "screenshot";
			 
			try {
			    Class<?> surfaceControl;
			    // The hidden static screenshot(int, int) method is on SurfaceControl from API 18
			    // and on Surface before that.
			    if (Build.VERSION.SDK_INT >= 18) {
			        surfaceControl = Class.forName("android.view.SurfaceControl");
			    } else {
			        surfaceControl = Class.forName("android.view.Surface");
			    }
			    Method method = surfaceControl.getDeclaredMethod(
			                    methodName,
			                           new Class[] { int.class,   int.class});
			  
			    method.setAccessible(true);
			    // The null receiver works because the method is static.
			    bp = (Bitmap) method.invoke(null, screenWidth, screenHeight);
			  
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (ClassNotFoundException e) {
			}
			
			return bp;
	}
	
	public static byte[] Bitmap2Bytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // JPEG at quality 100, so any transparency in the bitmap is lost.
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return baos.toByteArray();
	}

	public static final String systemFont = "SystemFont";
	
	public static float getSystemFont(Context context){
		// The stored value is 0, 1 or 2; 0 gives 0.8, 2 gives 1.5, and 1, a missing key or any
		// other value gives 1.0.
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		int currentFont = mPerferences.getInt(systemFont, 1);
		float fontScale = 1.0f;
		
		switch (currentFont) {
		case 0:
			fontScale = 0.8f;
			break;
			
		case 2:
			fontScale = 1.5f;
			break;
			
		case 1:
		default:
			fontScale = 1.0f;
			break;
		}
		
		return fontScale;
	}
	/**
	 * DESedeKeySpec reads the first 24 bytes of this key, and the IV must be exactly 8 bytes for
	 * the 3DES CBC block.
	 */
	private static final String secretKey = "PLACEHOLDER_SECRET_KEY_24B";// 密钥
	private static final String iv = "51806102";// 向量
	private static final String encoding = "utf-8";// 加解密统一使用的编码方式
	
	/**
	 * 3DES加密
	 * 
	 * @param plainText
	 *            普通文本
	 * @return 加密后的base64代码
	 * @throws Exception
	 */
	public static String base64encode(String plainText) throws Exception{
		// Despite the name, this encrypts: the UTF-8 bytes of the text are encrypted with 3DES in
		// CBC mode with PKCS5 padding, and the ciphertext is passed to Base64.encode.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Key deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
		return Base64.encode(encryptData);
		
		
	}

	/**
	 * 3DES解密
	 * 
	 * @param encryptText
	 *            加密文本
	 * @return 解密后的文本
	 * @throws Exception
	 */
	public static String base64decode(String encryptText) throws Exception {
		// Reverses base64encode, so it only succeeds on text made with the same key and IV; a
		// wrong key or changed text makes doFinal throw.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Key deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);

		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText));

		return new String(decryptData, encoding);
		

	}
	
	/**
	 * 判断手机格式是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// Matches 11 digits: the prefix 13x, 17x, 15x where x is any digit but 4, or 18 followed
		// by 0 or 5–9, then 8 more digits; "15412345678" fails on its third digit.
		Pattern p = Pattern.compile("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static boolean judgePassWordLegal(String password){
		// Requires 6 to 18 letters or digits with at least one of each, so "abc123" passes while
		// "123456" and "abcdef" fail.
		Pattern p =  Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}
	
	/**
	 * 标记账号异常并提示用户，确定后退出应用
	 * @param context
	 */
	public static void showAccountAbnormalHint(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		
		String auTitle = "账号异常";
		String auSubTitle = "您所登录的帐号存在异常，请发送邮件到xxx@xxx.com";
		String sureTitle = "确定";
		
		// The reject state is written with the blocking commit before the dialog appears, so it is
		// saved even if the user never presses the button.
		mEditor.putInt("SignInType", Account.AccountType.Reject_sign.ordinal());
		mEditor.commit();
		
		final Dialog dialog = new Dialog(context, R.style.CommonDialog) ;
		dialog.setContentView(R.layout.dialog_simple);
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText(auTitle);
		((TextView)dialog.findViewById(R.id.dialog_message)).setText(auSubTitle);
		
		Button sureButton = (Button) dialog.findViewById(R.id.dialog_sure);
		sureButton.setText(sureTitle);
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killApp(true);
			}
		});
		
		// Only the confirm button remains, and touching outside does not close the dialog.
		dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void killApp(boolean killSafely){
		// true runs pending finalizers and then exits the JVM with status 0; false kills this
		// process by its pid at once.
		if(killSafely){
			System.runFinalization();
			System.exit(0);
		}else{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	public static Dialog showInfoInputDialog(Context context, FragmentManager fm, String title, String defaultText, String hint, View.OnClickListener sureListenter){
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.setContentView(R.layout.dialog_info_input);
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText(title);
		
		// Stored in the static field so the confirm listener can read the input; the confirm
		// button does not close the dialog, so the listener must dismiss it.
		dialogInputText = (EditText) (dialog.findViewById(R.id.dialog_edit_text));
		if(hint != null)
			dialogInputText.setHint(hint);
		if(defaultText != null)
			dialogInputText.setText(defaultText, TextView.BufferType.EDITABLE);
		
		Button sureButton = (Button) dialog.findViewById(R.id.dialog_sure);
		sureButton.setOnClickListener(sureListenter);
		
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// Called after show() so the field is in a visible window when focus and the keyboard are
		// requested.
		showKeyboardFor(dialogInputText, context);
		return dialog;
	}
	
	public static void removeImageLoaderCacheForKey(Context context, String imageUri){
		
		// Reuses the singleton set up by initImageLoader; only the disk cache file for this URI is
		// deleted, and any copy in the memory cache is left as it is.
		ImageLoader loader = initImageLoader(context);
		
		File imageFile = loader.getDiskCache().get(imageUri);
		
		if(imageFile.exists()){
			imageFile.delete();
		}
		
	}
	
	public static void showShare(Context context, String title, String iconUrl, String text, String url) {
		 // The SDK is initialised before each share, so this method can be called without earlier
		 // setup.
		 ShareSDK.initSDK(context);
	        OnekeyShare oks = new OnekeyShare();
	        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	        oks.setTitle(title);
	        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	        oks.setTitleUrl(url);
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(text);
	        // url仅在微信（包括好友和朋友圈）中使用
	        oks.setImageUrl(iconUrl);
	        oks.setUrl(url);
	        // site是分享此内容的网站名称，仅在QQ空间使用
	        oks.setSite(context.getString(R.string.app_name));
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl("http://autosite.example");
	 

	// 启动分享GUI
	oks.show(context);

	}
	
	public static String getTodayString(){
		// Month and day are not zero-padded; a Calendar month index of 2 becomes 3 through
		// getToday and is printed as "3".
		return getToday()[0] + "-" + getToday()[1] + "-" + getToday()[2];
	}
	
	public static int[] getToday() {  
		  
        Calendar ca = Calendar.getInstance();  
  
        int year = ca.get(Calendar.YEAR);// 获取年份  
  
        int month = ca.get(Calendar.MONTH);// 获取月份  
  
        int day = ca.get(Calendar.DATE);// 获取日  
  
        int[] times =new int[3];  
  
        times[0] = year;  
  
        // Calendar.MONTH counts from 0, so 1 is added to give a month from 1 to 12.
        times[1] = month+1;  
  
        times[2] = day;  
  
        return times;  
  
    }  
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param sureListenter
	 * @return
	 */
	public static Dialog showSimpleCommomDialog(Context context, String title, String message,
			View.OnClickListener sureListenter) {
		// Passing 0 for both button texts keeps the layout's default labels, and a null cancel
		// listener makes cancel just close the dialog.
		return showCommonDialog(context, title, message, 0, 0, sureListenter, null);
	}
	
	
	/**
	 * 显示通用对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param sureButtonText, 如果为0， 则使用默认文字
	 * @param cancelButtonText, 如果为0， 则使用默认文字
	 * @param sureListenter
	 * @param cancelListenter, 如果为null， 则点击'取消'关闭对话框
	 * @return
	 */
	public static Dialog showCommonDialog(final Context context, String title, String message, int sureButtonText, int cancelButtonText, 
										View.OnClickListener sureListenter, View.OnClickListener cancelListenter) {
		final Dialog dialog = new Dialog(context, R.style.CommonDialog);
		dialog.setContentView(R.layout.dialog_simple);
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText(title);

		// A null message keeps whatever text the layout already holds.
		if(message != null)
			((TextView)dialog.findViewById(R.id.dialog_message)).setText(message);
		
		Button sureButton = (Button) dialog.findViewById(R.id.dialog_sure);
		// The confirm listener is set as given and the dialog stays open after it runs unless the
		// listener dismisses it.
		sureButton.setOnClickListener(sureListenter);
		if(sureButtonText != 0)
			sureButton.setText(context.getResources().getString(sureButtonText));
	
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
		if(cancelButtonText != 0)
			cancelButton.setText(context.getResources().getString(cancelButtonText));
		if(cancelListenter == null){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			cancelButton.setOnClickListener(cancelListenter);
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		return dialog;
	}
	
	public static void showADfor(Advert adv, Activity context){
		
		// A null advert does nothing; otherwise showType picks the web, image or video screen, and
		// the link is passed as the "url" extra.
		if(adv != null){
			Intent intent = new Intent();
			switch(adv.showType){
			case Content_Show:
				intent.setClass(context, WebViewActivity.class);
				break;
			case Photo_Show:
				intent.setClass(context, ImageShowActivity.class);
				break;
			case Video_Show:
				intent.setClass(context, VideoPlaerActivity.class);
				break;
			default:
				break;
			}
			
			intent.putExtra("url", adv.link);
			context.startActivity(intent);
			
			// The fade-in transition is used only for photo adverts.
			if(adv.showType==Info.ShowType.Photo_Show){
				context.overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_in_animation);
			}
			
		}
		
	}
	
	public static void saveJSONObjectWith(Context context, final JSONObject userItems, final int requestType){
		
		// Guest accounts (No_Account) are keyed by uid and all others by id; with request type 3
		// and key "u1" the file is "article_3_u1" in the files directory.
		String uid = SplashActivity.myAccount.accountType==Account.AccountType.No_Account ? SplashActivity.myAccount.uid : SplashActivity.myAccount.id;
		final String path = context.getFilesDir().getAbsolutePath()+File.separator;
		final String filename = "article_" + requestType +"_" + uid;
		
		// The Handler is bound to the calling thread's Looper, so the write runs later on that
		// same thread, which must have a Looper.
		Handler handler = new Handler();
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					File dirs = new File(path); 
					if(!dirs.exists()){
						dirs.mkdir();
					}
					
					String filepath = path + filename;
					File file = new File(path, filename);
					if(!file.exists()){
						file.createNewFile();
						}
					
					System.out.println("---------------------save file path-------------------------------" + filepath);
					
					// The file is overwritten with a single serialized JSONObject, the format that
					// loadCachedInfoObject reads back.
					ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(filepath));
					try {
						oos.writeObject(userItems);
					} finally {
						oos.close();
					}
					
					} catch(IOException e) {
						e.printStackTrace();
						System.out.println("---------------------save IOException-------------------------------"+e);
				}
			}
		});
		
	}
	
	public static JSONObject loadCachedInfoObject(Context context, int requestType) {
		
		// Any read failure listed below is printed and an empty JSONObject is returned, so a
		// missing or unreadable cache looks the same as an empty one.
		JSONObject userItems = new JSONObject();
		// The path is built from the current account, so data saved under another account is not
		// found.
		String path = getCachedFilePath(context, requestType);
 		
 		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(new FileInputStream(path));
			
			try {
				userItems = (JSONObject) ois.readObject();
			} finally {
				ois.close();
			}
			
		} catch(StreamCorruptedException e) {
			System.out.println("---------------------load StreamCorruptedException-------------------------------"+e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			System.out.println("---------------------load FileNotFoundException-------------------------------"+e);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("---------------------load IOException-------------------------------"+e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			System.out.println("---------------------load ClassNotFoundException-------------------------------"+e);
			e.printStackTrace();
		}
		
		return userItems;
	}
	
	public static String getCachedFilePath(Context context, int type){
		// Builds the same name as saveJSONObjectWith, from the request type and the current
		// account's uid or id.
		String uid = SplashActivity.myAccount.accountType==Account.AccountType.No_Account ? SplashActivity.myAccount.uid : SplashActivity.myAccount.id;
		String path = context.getFilesDir().getAbsolutePath();
		
		return path + File.separator + "article_" + type +"_" + uid;
		
	}
}
