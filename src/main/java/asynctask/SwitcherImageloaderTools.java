/*
 * Loads an image into an ImageSwitcher by checking three places in order: an in-memory LruCache
 * keyed by the full URL, then a file in the app cache directory named after the URL's last path
 * segment, then an HTTP download on an AsyncTask. A disk hit is copied into memory. A download
 * answered with status 200 is put into memory and also written to disk as JPEG, so later calls for
 * the same URL stop at an earlier step. On any other status a bundled raw resource is decoded and
 * shown, but it is not cached. The constructor creates the cache and the pics directory that every
 * lookup uses.
 */
package asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageSwitcher;

import com.example.sx_traffic_police.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SwitcherImageloaderTools {
    private Context mcontext;
    /**
     * Memory cache keyed by the full URL string. Its capacity is counted in bytes because sizeOf
     * returns each bitmap's byte size.
     */
    private LruCache<String,Bitmap> lruCache=null;
    private File fileDir;

    public SwitcherImageloaderTools(Context context){
        this.mcontext=context;
        //初始化内存缓存(初始化缓存大小为最大内存的1/8)
        lruCache=new LruCache<String,Bitmap>((int)(Runtime.getRuntime().maxMemory()/8)){
            //每次存入缓存的时候调用
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Pixel buffer size is row stride times height. For example, a 100x100 ARGB_8888
                // bitmap has 400-byte rows, so it counts as 40,000 bytes against a budget that is
                // also in bytes (8 MB when the heap limit is 64 MB).
                return value.getRowBytes()*value.getHeight();
            }
        };
        //初始化外存缓存
        fileDir=new File(context.getCacheDir(),"pics");
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
    }
    /**
     * Runs on the calling thread. Memory and disk hits set the image before returning, and the
     * disk decode also happens on this thread. A full miss returns at once, and the image appears
     * later from BitMapTask.onPostExecute.
     */
    public void loadBitmap(String url,ImageSwitcher imageSwitcher){
        Bitmap bitmap=getBitmapFromCache(url);
        if(bitmap!=null){
            //加载图片
            System.out.println("内存中有照片");
            imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
        }else{
            //如果内存中没有图片,就去外存中寻找
            bitmap=getBitmapFromFile(url);
            if(bitmap!=null){
                //加入到内存缓存中
                lruCache.put(url,bitmap);
                //加载图片
                System.out.println("缓冲文件中有照片");
                imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
            }else{
                //如果外存中没有,就去服务端获取
                System.out.println("从网络下载照片");
               getBitmapFromServer(url,imageSwitcher);
            }
        }
    }

    /**
     * 开启线程去服务端获取图片
     */
    private void getBitmapFromServer(String url,ImageSwitcher imageSwitcher) {
        new BitMapTask(imageSwitcher,url).execute(url);
    }

    /**
     * 从外存中获取图片
     */
    private Bitmap getBitmapFromFile(String url) {
        Bitmap bitmap=null;
        // The cache file name is everything after the last slash, so a URL ending in /img/a.jpg
        // maps to a.jpg. Two URLs that end in the same segment therefore share one file. A URL
        // with no slash uses the whole string, because lastIndexOf returns -1 and -1+1 is 0.
        String name=url.substring(url.lastIndexOf("/")+1);
        // Scans the directory linearly. A null listing (not a directory or an I/O error) and an
        // empty listing are both treated as a miss.
        File [] files=fileDir.listFiles();
        if(files!=null&&files.length>0){
            for(File file:files){
                if(file.getName().equals(name)){
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return bitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据url去内存缓存中获取图片
     */
    private Bitmap getBitmapFromCache(String url) {
        return lruCache.get(url);
    }
    /**
     * Downloads one URL off the UI thread, then shows the result in the switcher it was created
     * for.
     */
    private class BitMapTask extends AsyncTask<String,Void,Bitmap> {
        private ImageSwitcher imageSwitcher;
        private String mUrl;
        public BitMapTask(ImageSwitcher imageSwitcher,String mUrl){
            this.imageSwitcher=imageSwitcher;
            this.mUrl=mUrl;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            // The URL passed to execute replaces the constructor value. getBitmapFromServer passes
            // the same string to both.
            mUrl=params[0];
            HttpURLConnection con=null;
            URL url=null;
            Bitmap bitmap=null;
            InputStream is=null;
            try {
                url=new URL(mUrl);
                con=(HttpURLConnection)url.openConnection();
                //服务器返回200时读取网络图片
                boolean found=con.getResponseCode()==HttpURLConnection.HTTP_OK;
                if(found){
                    is=new BufferedInputStream(con.getInputStream());
                }else{
                    //服务器响应异常或者有错误情况的处理方式
                    is=mcontext.getResources().openRawResource(R.raw.info);
                }
                //将图片解码成Bitmap对象
                bitmap= BitmapFactory.decodeStream(is);
                //断开网络连接
                con.disconnect();
                System.out.println("已经拿到照片："+url);
                //只缓存服务器返回的图片，不缓存默认图片
                if(found){
                    //存入内存缓存中
                    lruCache.put(mUrl, bitmap);
                    // The disk copy lets getBitmapFromFile find this image after the memory cache
                    // has evicted it.
                    saveBitmapFile(mUrl,bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Closes whichever stream was opened, network or raw resource. The connection
                // itself is disconnected only inside the try, after decoding.
                if(is!=null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            //显示获取到的图片
            imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
            System.out.println("已经设置好照片");
        }
    }


    /**
     * Compresses to JPEG at quality 100 whatever the source format was. It uses the same
     * last-segment name that getBitmapFromFile looks up. Errors are swallowed, so a failed write
     * only causes a later disk miss.
     */
    private void saveBitmapFile(String url,Bitmap bitmap){
        try {
            File file=new File(fileDir,url.substring(url.lastIndexOf("/")+1));
            FileOutputStream fos=new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.close();
            System.out.println("写入缓存文件");
        }catch (Exception e){

        }

    }
}
