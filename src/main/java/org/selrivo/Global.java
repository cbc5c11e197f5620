/*
 * Application subclass that holds process-wide state (the logged-in user, the cart list and the
 * last location) and starts the libraries when the process starts. onCreate runs in a fixed order:
 * the map SDK, the push SDK, the chat SDK (main process only), then default objects, the cache
 * directory and the image loader. A static reference to the instance lets static code such as
 * HttpRequest reach this state. HttpRequest keeps that reference when its class loads, so the
 * reference must be set before that happens.
 */
package org.selrivo;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.tormerix.ShoppingCarItem;
import org.tormerix.User;

public class Global extends MultiDexApplication {
    /**
     * Set in the constructor so getInstance returns this object even before onCreate has run.
     */
    public static Global myGlobal;
    /**
     * Empty until onCreate runs checkSDCardExist. After that it always ends with "/", so callers
     * can append a file name directly.
     */
    public static String cachePath="";
    public static boolean isUpdating=false;
    public boolean isLogin=false;
    //用户对象
    public User user;
    //购物车列表
    public List<ShoppingCarItem> shoppingCarList;
    public BDLocation locationData;
    public boolean haveLocate;

    public Global(){
        myGlobal=this;
    }

    public void onCreate() {
        super.onCreate();
        // The map SDK is set up first, before anything that might use location or map classes.
        SDKInitializer.initialize(this);
        myGlobal=this;
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
        initEMClient();
        // initObject must run before any screen reads user or shoppingCarList, because both start
        // out null.
        initObject();
        initData();
    }

    private void initObject() {
        shoppingCarList=new ArrayList<ShoppingCarItem>();
        user=new User();
    }

    private void initData() {
        locationData=new BDLocation();
        checkSDCardExist(getApplicationContext());
        initImageLoader(getApplicationContext());
    }

    /**
     * Returns null if called before the application object has been constructed.
     */
    public static synchronized Global getInstance() {
        return myGlobal;
    }

    /**
     * Picks the cache root in this order: the app's external files directory if it exists or can
     * be created, otherwise internal storage. For example, a null external directory (no shared
     * storage mounted) falls straight back to getFilesDir().
     */
    private void checkSDCardExist(Context context) {
        File extFolder=context.getExternalFilesDir(null);
        if(extFolder==null){
            cachePath=context.getFilesDir().getAbsolutePath()+"/";
        }else{
            String extPath=extFolder.getAbsolutePath();
            if(extFolder.exists()){
                cachePath=extPath+"/";
            }else{
                // mkdirs returning false means the external directory could not be created, so
                // internal storage is used.
                if(extFolder.mkdirs()){
                    cachePath=extPath+"/";
                }else{
                    cachePath=context.getFilesDir().getAbsolutePath()+"/";
                }
            }
        }
    }

    /**
     * Uses three worker threads at slightly below normal priority. LIFO order means the most
     * recently requested images load first, which suits fast list scrolling. A 2 MB LRU memory
     * cache stores decoded images capped at 480x800, keeping one size per image. A 50 MB disk
     * cache names files by the MD5 of the image URI.
     */
    private void initImageLoader(Context context) {
        L.disableLogging();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initEMClient(){
        // only initialize the chat SDK in the main process
        int pid= android.os.Process.myPid();
        String processAppName=getAppName(pid);
        // Any process whose name can't be found, or differs from the package name, returns here
        // before the chat SDK is touched.
        if (processAppName==null||!processAppName.equalsIgnoreCase(this.getPackageName())){
            return;
        }
        EMOptions options = new EMOptions();
        // Contact invitations are not auto-accepted, so the app must handle each one itself.
        options.setAcceptInvitationAlways(false);
        EaseUI.getInstance().init(this, options);
        EMClient.getInstance().setDebugMode(true);
    }

    /**
     * Scans the running processes for the given pid and returns its name, or null when no entry
     * matches.
     */
    private String getAppName(int processId) {
        String processName=null;
        ActivityManager manager= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list=manager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i=list.iterator();
        while(i.hasNext()){
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                if (info.pid == processId) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }
}
