package com.obmevia.diary;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.obmevia.diary.ui.QzApplication;
import com.obmevia.util.ConfigManager;
import com.obmevia.util.DeviceInfo;
import com.obmevia.util.GeoUtils;
import com.obmevia.model.AppDataManager;
import com.obmevia.model.NewTask;
import com.obmevia.model.NotifyRecord;
import com.obmevia.weiget.MyIntent;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class PhotoApplication extends QzApplication {

    private static PhotoApplication instance = null;
    public String nickname;
    public String address;
    public String phone;
    public String appTag;
    private int unreadCount;
    public String appVersion;
    public String buildVersion;
    public String dataVersion;
    public int retryCount;
    public int taskCount;
    public int pendingCount;
    public int doneCount;
    public int uploadCount;
    public int failCount;
    public boolean locationEnabled;
    public LocationClient locationClient;
    public String provinceName;
    public String countryName;
    public BDLocationListener myListener;
    private double latitude;
    private double longitude;
    private double cachedLatitude;
    private double cachedLongitude;
    private String locationAddress;
    private String city;
    private HttpClient httpClient;
    private CookieStore cookieStore;
    private SharedPreferences prefs;
    private String userToken;
    private DeviceInfo deviceInfo;
    private long lastSyncTime;
    private long lastUploadTime;
    private long lastCheckTime;
    private long lastNotifyTime;
    private long lastLoginTime;
    private long lastRefreshTime;
    private long lastErrorTime;
    private long lastBackupTime;
    public String userId;
    private String cookie;
    private String sessionKey;
    private int sessionStatus;
    private double speed;
    public int maxTaskCount;
    public int notifyEnabled;
    public int selectedId;
    private FinalBitmap bitmapCache;
    public String lastError;
    private AppDataManager taskRepository;

    public PhotoApplication() {
        locationEnabled = true;
        appVersion = "v1.0.0";
        buildVersion = "v1.0.0";
        dataVersion = "v1.0.0";
        nickname = "";
        address = "";
        phone = "";
        appTag = "app";
        retryCount = 0;
        taskCount = 0;
        pendingCount = 0;
        doneCount = 0;
        uploadCount = 0;
        failCount = 0;
        provinceName = "";
        countryName = "";
        latitude = 0.0D;
        longitude = 0.0D;
        cachedLatitude = 0.0D;
        cachedLongitude = 0.0D;
        locationAddress = " ";
        city = "";
        unreadCount = 0;
        userToken = "";
        deviceInfo = null;
        lastSyncTime = 0L;
        lastUploadTime = 0L;
        lastCheckTime = 0L;
        lastNotifyTime = 0L;
        lastLoginTime = 0L;
        lastRefreshTime = 0L;
        lastErrorTime = 0L;
        lastBackupTime = 0L;
        cookie = "";
        sessionKey = "";
        sessionStatus = 0;
        speed = 0.0D;
        maxTaskCount = 10;
        notifyEnabled = 0;
        selectedId = -1;
        lastError = "";
        userId = "";
    }

    // Create a thread-safe HttpClient with 20s timeouts
    private HttpClient createHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(connectionManager, httpParams);
    }

    // Release resources
    private void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void clearUserData() {
        lastBackupTime = 0L;
        lastErrorTime = 0L;
        lastRefreshTime = 0L;
        lastLoginTime = 0L;
        lastNotifyTime = 0L;
        lastSyncTime = 0L;
        lastUploadTime = 0L;
        taskRepository.reset();
        if (cookieStore != null) {
            cookieStore = null;
        }
    }

    public void setLatitude(double value) {
        latitude = value;
    }

    public void setUnreadCount(int value) {
        unreadCount = value;
    }

    public void showNotification(int requestCode, int notifyId, String title, String content) {
        NotificationManager notifyManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.eglogo, "\u60AC\u8D4F",System.currentTimeMillis());
        Intent intent = new Intent(this, MineActivity.class);
        Bundle data = new Bundle();
        data.putInt("nid", notifyId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, title, content, pendingIntent);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyManager.notify(notifyId, notification);
    }

    public void setLastSyncTime(long value) {
        lastSyncTime = value;
    }

    public void notifyTask(NewTask task) {
        FinalDb db = FinalDb.create(this);
        List<NotifyRecord> records = db.findAllByWhere(NotifyRecord.class, "tid="+task.getTaskid());
        if (records.size() > 0) {
            // at most one notification per task every 8 hours
            long timeElapsed = System.currentTimeMillis() - records.get(0).getTime();
            if (timeElapsed < 8L * 60 * 60 *1000L)
                return;
            NotifyRecord updateRecord = records.get(0);
            updateRecord.setTime(System.currentTimeMillis());
            db.update(updateRecord, "tid="+task.getTaskid());
        } else {
            NotifyRecord newRecord = new NotifyRecord();
            newRecord.setTid(task.getTaskid());
            newRecord.setTime(System.currentTimeMillis());
            db.save(newRecord);
        }
        NotificationManager notifyManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.eglogo, "\u60AC\u8D4F", System.currentTimeMillis());
        Intent intent = new Intent(this, DetailPageActivity.class);
        Bundle data = new Bundle();
        data.putInt("taskid", task.getTaskid());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, task.getTaskid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, "\u60AC\u8D4F "+task.getPrice()+" \u5143     " + task.getSubject(), task.getStreet(), pendingIntent);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyManager.notify(task.getTaskid(), notification);
    }

    public void setAddress(String value) {
        address = value;
    }

    public void showMainNotification(String title, String content) {
        NotificationManager notifyManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.eglogo, "\u60AC\u8D4F",System.currentTimeMillis());
        String packageName = this.getPackageName();
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        boolean runningFlag = true;
        if ((info == null) || (info.size() <= 0)) {
            runningFlag = false;
        } else if (!info.get(0).topActivity.toString().contains(packageName)){
            runningFlag = false;
        }
        Intent intent = new Intent();
        if (!runningFlag) {
            intent.setClass(this, FirstPageActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, title, content, pendingIntent);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyManager.notify(1000, notification);
    }

    public void showClassNotification(String title, String content, int notifyId, String className) {
        FinalDb db = FinalDb.create(this);
        List<NotifyRecord> records = db.findAllByWhere(NotifyRecord.class, "tid="+notifyId);
        if (records.size() > 0) {
            // at most one notification per id every 8 hours
            long timeElapsed = System.currentTimeMillis() - records.get(0).getTime();
            if (timeElapsed < 8L * 60 * 60 *1000L)
                return;
            NotifyRecord updateRecord = records.get(0);
            updateRecord.setTime(System.currentTimeMillis());
            db.update(updateRecord, "tid="+notifyId);
        } else {
            NotifyRecord newRecord = new NotifyRecord();
            newRecord.setTid(notifyId);
            newRecord.setTime(System.currentTimeMillis());
            db.save(newRecord);
        }
        NotificationManager notifyManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.eglogo, "\u60AC\u8D4F", System.currentTimeMillis());
        MyIntent intent = new MyIntent(this, className);
        Bundle data = new Bundle();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, title, content, pendingIntent);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 9 && hour < 22) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyManager.notify(notifyId, notification);
    }

    public AppDataManager getTaskRepository() {
        return taskRepository;
    }

    public void setLongitude(double value) {
        longitude = value;
    }

    public void checkNearbyTasks(int checkType) {
        double distance = GeoUtils.calculateDistance(getCachedLatitude(), getCachedLongitude(), getLatitude(), getLongitude());
        boolean skipCheck = checkType == 0 && distance < 200D;
        if (!skipCheck) {
            if (checkType == 0) {
                setCachedLatitude(getLatitude());
                setCachedLongitude(getLongitude());
            }
            List<NewTask> tasks = getTaskRepository().getTasks();
            for (int i = 0; i < tasks.size(); i++) {
                boolean validLocation = true;
                if (tasks.get(i).getLatitude().equals("") || tasks.get(i).getLatitude().equals("0")) {
                    validLocation = false;
                }
                if (tasks.get(i).getLongtitude().equals("") || tasks.get(i).getLongtitude().equals("0")) {
                    validLocation = false;
                }
                if (validLocation) {
                    // coordinates without a decimal point are stored in micro-degrees
                    double taskLat = tasks.get(i).getLatitude().indexOf(".") >= 0? Double.parseDouble(tasks.get(i).getLatitude()) : Double.parseDouble(tasks.get(i).getLatitude()) / 1e6;
                    double taskLng = tasks.get(i).getLongtitude().indexOf(".") >= 0? Double.parseDouble(tasks.get(i).getLongtitude()) : Double.parseDouble(tasks.get(i).getLongtitude()) / 1e6;
                    double nearby = GeoUtils.calculateDistance(taskLat, taskLng, getLatitude(), getLongitude());
                    if (nearby <= 1000.0D && notifyEnabled != 0) {
                        notifyTask(tasks.get(i));
                    }
                }
            }
        }
    }

    public void setUserToken(String token) {
        userToken = token;
    }

    public String getAddress() {
        return address;
    }

    public void setCachedLatitude(double value) {
        cachedLatitude = value;
    }

    public void setLocationAddress(String addr) {
        locationAddress = addr;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setCity(String cityValue) {
        if (cityValue != null)
            city = cityValue;
    }

    public void setCachedLongitude(double value) {
        cachedLongitude = value;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setCookie(String value) {
        cookie = value;
    }

    public double getLongitude() {
        return longitude;
    }

    public String buildRequestUrl(String baseUrl) {
        String imeiValue = " ";
        if (deviceInfo.imei != null)
            imeiValue = URLEncoder.encode(deviceInfo.imei);
        String modelValue = " ";
        if (deviceInfo.modelBrand != null)
            modelValue = URLEncoder.encode(deviceInfo.modelBrand + ":" + deviceInfo.modelName);
        String deviceValue = " ";
        if (deviceInfo.deviceBrand != null)
            deviceValue = URLEncoder.encode(deviceInfo.deviceBrand + ":" + deviceInfo.deviceName);
        String osValue = URLEncoder.encode("" + deviceInfo.osVersion);
        String locationValue = " ";
        if (locationAddress != null)
            locationValue = URLEncoder.encode(locationAddress);
        return baseUrl.replaceAll("IMEI", imeiValue)
                .replaceAll("DEVICE", deviceValue)
                .replaceAll("MODAL", modelValue)
                .replaceAll("OS_VERSION", osValue)
                .replaceAll("LONGTITUDE", "" + longitude)
                .replaceAll("LATITUDE", "" + latitude)
                .replaceAll("LOCATION", locationValue)
                .replaceAll("THECITY", URLEncoder.encode(getCity()))
                .replaceAll("APPVERSION", URLEncoder.encode(appVersion));
    }

    public double getCachedLatitude() {
        return cachedLatitude;
    }

    public double getCachedLongitude() {
        return cachedLongitude;
    }

    public String getCity() {
        if (city == null)
            return " ";
        if (city.equals("\u5409\u6797\u5E02"))
            return city;
        return city.replaceAll("\u5E02", "");
    }

    public String getCookie() {
        return cookie;
    }

    /** The session cookie, as the in-app web page reads it from the application. */
    @Override
    public String getCookiestr() {
        return getCookie();
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void onCreate() {
        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String savedVersion = prefs.getString("version", "");
        if (!savedVersion.equals(appVersion)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("version", appVersion);
            editor.commit();
            FinalDb db = FinalDb.create(this);
            db.dropDb();
        }
        locationClient = new LocationClient(getApplicationContext());
        myListener = new MyLocationListener(this);
        locationClient.registerLocationListener(myListener);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setOpenGps(false);
        locationOption.setAddrType("all");
        locationOption.setLocationMode(LocationMode.Battery_Saving);
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(120000);
        locationOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationOption);
        locationClient.start();
        super.onCreate();
        httpClient = createHttpClient();
        instance = this;
        deviceInfo = DeviceInfo.getInstance(this);
        ConfigManager.getInstance().init(getApplicationContext());
        taskRepository = new AppDataManager(getApplicationContext(), this);
        taskRepository.reset();
        bitmapCache = FinalBitmap.create(getApplicationContext());
    }

    public void onLowMemory() {
        super.onLowMemory();
        shutdownHttpClient();
        httpClient = createHttpClient();
    }

    public void onTerminate() {
        super.onTerminate();
        shutdownHttpClient();
    }

    public static class MyLocationListener implements BDLocationListener {

        final PhotoApplication application;

        public MyLocationListener(PhotoApplication application) {
            this.application = application;
        }

        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            application.setLatitude(location.getLatitude());
            application.setLongitude(location.getLongitude());
            if (location.getAddrStr() != null)
                application.setLocationAddress(location.getAddrStr());
            application.setCity(location.getCity());
            if (location.getAddrStr() == null && location.getStreet() != null)
                application.setLocationAddress(location.getStreet());
            application.checkNearbyTasks(0);
        }

    }
}
