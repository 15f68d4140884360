/*
 * Sets up process-wide services when the application starts. It configures the universal image
 * loader, publishes the instance through a static accessor, then initialises the Baidu map SDK,
 * the ToolUtil context holder and the model singletons, all with the application context. The
 * image loader is set up even before super.onCreate runs. getInApplication returns null until
 * onCreate has assigned the instance.
 */
package com.zalrovex;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.model.MyLocationInstance;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.ToolUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInApplication(){
        return instance;
    }

    @Override
    public void onCreate() {
        initImageLoader();
        super.onCreate();
        // Assigned only here, so code that runs before onCreate gets null from getInApplication.
        instance=this;
        initData();
    }

    private void initData() {
        SDKInitializer.initialize(getApplicationContext());

        ToolUtil.setContext(getApplicationContext());

        SettingInfo.initInstance(getApplicationContext());
        LoginUserInfo.initInstance(getApplicationContext());
        MyLocationInstance.initInstance(getApplicationContext());
        SureCarInfo.initInstance(getApplicationContext());
        MemberCarInfo.initInstance(getApplicationContext());
    }

    // 初始化图像加载器
    private void initImageLoader() {
        // Images show icon_marka while loading and add_car_icon for an empty URI or a failed load.
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
        // memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_marka).showImageForEmptyUri(R.drawable.add_car_icon)
                .showImageOnFail(R.drawable.add_car_icon)
                .build();
        // Decoded bitmaps are held at most 480x800 in memory. Disk copies are re-encoded as PNG,
        // which ignores the quality value of 70. The weak memory cache is capped at 2*1024*1024 =
        // 2,097,152 bytes, and the disk cache at 50 MB or 1000 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 70,
                        null)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024) // 缓存到文件的最大容量
                .discCacheFileCount(1000) // 文件数量
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // The loader has to be initialised before any image is requested through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }
}
