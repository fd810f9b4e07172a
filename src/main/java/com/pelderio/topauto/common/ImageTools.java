/*
 * Static image helpers: loading a rounded icon through the shared image loader, saving a bitmap as
 * a JPEG on external storage, resolving a content Uri to a file path, rescaling a bitmap so its
 * short side matches a limit, turning a bitmap into an in-memory JPEG stream and deleting one
 * URL's file from the loader's disk cache. The methods share no state; the loader-based ones
 * obtain the loader from UtilTools.initImageLoader on each call.
 */
package com.pelderio.topauto.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class ImageTools {

    public static final int kMinPreImageSize = 60;
    public static final int kMinPageSize = 320;

    public static void loadRoundIcon(Context context, ImageView iconView, String urlString, int roundPixel) {
        // roundPixel is the corner radius handed to the rounded displayer; no other display
        // options are set.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(roundPixel))
                .build();
        ImageLoader imageLoader = UtilTools.initImageLoader(context);
        imageLoader.displayImage(urlString, iconView, options);
    }

    /**
     * Returns false when external storage is not mounted or the file cannot be opened; otherwise
     * the image is written at JPEG quality 100 and true is returned.
     */
    public static boolean storeBitmapInPhone(Bitmap bitmap, Context context) {
        boolean sucess=true;
        String sdStatus=Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            sucess =false;
        }else {
            Log.i("TestFile",
                "SD card is not avaiable/writeable right now.");
            // The name is the current time as yyyyMMdd_HHmmss.jpg, so two saves within the same
            // second share a name and the later overwrites the earlier.
            String name=new DateFormat().format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))
                + ".jpg";
            Toast.makeText(context, name, Toast.LENGTH_LONG).show();
            FileOutputStream out=null;
            File file=new File("/sdcard/TopAuto/");
            file.mkdirs();// 创建文件夹
            String fileName="/sdcard/TopAuto/"+name;

            try {
                out = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sucess = false;
            } finally{
                // The stream is flushed and closed whether or not compress ran, and a failure
                // while closing does not change the result.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sucess;
    }

    public static String getAbsoluteImagePath(Uri uri, Activity context) {
        String[] proj={MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor=context.managedQuery(uri,
            proj,    // Which columns to return
            null,       // WHERE clause; which rows to return (all rows)
            null,       // WHERE clause selection arguments (none)
            null);     // Order-by clause (ascending by name)

        int column_index=0;
        String imagePath = null;
        // A null or empty cursor yields a null path.
        if (cursor != null && cursor.moveToFirst()) {
            column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(column_index);
        }

        return imagePath;
    }

    /**
     * Scales so the short side equals kMin, keeping the aspect ratio with integer division; a
     * bitmap whose long side is under kMin comes back unchanged. For 800x400 and kMin 320 the
     * width branch gives 320*800/400 = 640, so 640x320; for 400x100 the long side passes the check
     * and the result is 1280x320. Squares take the else branch and become kMin by kMin.
     */
    public static Bitmap getMinImageSize(Bitmap bitmap, int kMin) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max < kMin) {
            return bitmap;
        }
        if (width > height) {
            int changeWidth = kMin * width / height;
            return Bitmap.createScaledBitmap(bitmap, changeWidth, kMin, false);
        }
        else {
            int changeHeight = kMin * height / width;
            return Bitmap.createScaledBitmap(bitmap, kMin, changeHeight, false);
        }
    }

    public static InputStream getInStreamWith(Bitmap bmp) {
        // The whole JPEG is held in memory twice, once in the output buffer and once in the copied
        // byte array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    public static void removeImageLoaderCacheForKey(Context context, String urlString) {
        // 删除 cache
        ImageLoader imageLoader = UtilTools.initImageLoader(context);
        // Only this URL's disk cache file is deleted; the loader's memory cache is left as is.
        File file = imageLoader.getDiskCache().get(urlString);
        if (file.exists()) {
            file.delete();
        }
    }

}
