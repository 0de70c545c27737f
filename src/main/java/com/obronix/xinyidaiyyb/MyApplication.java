/*
 * Sets up the process-wide services once, when the application starts. onCreate turns on
 * analytics, configures the shared HTTP client, sets up the image loader and two sets of display
 * options, starts push messaging in debug mode, and checks for the X5 web engine. The results go
 * into static fields and library singletons that any screen can use afterwards. super.onCreate()
 * runs only after all of this.
 */
package com.obronix.xinyidaiyyb;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.http.model.HttpHeaders;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.store.PersistentCookieStore;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {
    /**
     * Set in initImageLoader, so it stays null until onCreate has run.
     */
    public static ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Same settings as the default options but with the "_long" loading and failure drawables, for
     * callers that pass these options in explicitly.
     */
    public static DisplayImageOptions long_options;

    @Override
    public void onCreate() {
        // Analytics gets its scenario type before any other setup runs.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        initOKHttp();
        initImageLoader();
        initLongDisplay();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        QbSdk.canLoadX5(this);
        super.onCreate();
    }
    /**
     * Placeholders are shown when the URI is empty, while loading and on failure. Images are
     * cached in memory and on disk, and each one fades in over 1000 ms.
     */
    public void initLongDisplay() {
        long_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_fail_long)
                .showImageOnFail(R.drawable.load_fail_long)
                .showImageOnLoading(R.drawable.load_ing_long)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(1000)).build();
    }
    /**
     * The options built here become the default for any display call that does not pass its own
     * options.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_fail)
                .showImageOnFail(R.drawable.load_fail)
                .showImageOnLoading(R.drawable.load_ing)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(1000)).build();
        // The disk cache is capped at both 50 * 1024 * 1024 = 52,428,800 bytes and 200 files.
        // Cached file names are MD5 hashes of the image URI, and only one size of each image is
        // kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        // The singleton is initialised once with this configuration; its display calls rely on
        // this having happened first.
        imageLoader.init(config);
    }
    /**
     * Headers set here are added to every request through addCommonHeaders. Connect, read and
     * write timeouts are each 10000 ms, and cookies are kept in a PersistentCookieStore.
     */
    public void initOKHttp(){
        HttpHeaders headers = new HttpHeaders();
        headers.put("commonHeaderKey1", "commonHeaderValue1");    //header不支持中文，不允许有特殊字符
        headers.put("commonHeaderKey2", "commonHeaderValue2");
        HttpParams params = new HttpParams();
        params.put("commonParamsKey1", "commonParamsValue1");     //param支持中文,直接传,不要自己编码
        params.put("commonParamsKey2", "这里支持中文参数");
  // tokenid is added only when a customer is logged in at startup; joining the id with "" turns it
  // into a string.
  if(GloData.getCustomerDTO()!=null){
      params.put("tokenid",GloData.getCustomerDTO().getId()+"");
  }

        // Initialised with the application before the getInstance() chain configures the client.
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")                                              //是否开启调试
                .setConnectTimeout(10000)              //全局的连接超时时间
                .setReadTimeOut(10000)                 //全局的读取超时时间
                .setWriteTimeOut(10000)                 //全局的写入超时时间
                .setCookieStore(new PersistentCookieStore())//cookie持久化存储
                .addCommonHeaders(headers);                      //设置全局公共头
    }
}
