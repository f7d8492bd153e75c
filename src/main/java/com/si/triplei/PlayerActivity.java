/*
 * Hosts the Qt-based player and links Android services to native code through NativeMethod. A
 * single instance is kept in a static field from its constructor, and the public static methods
 * act through it, several by posting to the main looper so they can be called from any thread.
 * Callbacks that feed native code go through only after setNativeMethodInited; earlier ones are
 * dropped. The activity copies bundled assets into internal storage at startup, keeps a secure
 * SurfaceView whose lifecycle is forwarded to native code, and checks the device for root, Xposed,
 * extra displays, emulators, missing telephony and recorder apps. It also handles file picking,
 * YouTube URL resolution and the messaging token.
 */
package com.si.triplei;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * Implements SurfaceHolder.Callback so it receives lifecycle events for the SurfaceView that
 * createSurface adds to the window.
 */
public class PlayerActivity extends QtActivity implements SurfaceHolder.Callback
{
    /**
     * Set in the constructor and never cleared, so it refers to the most recently constructed
     * activity; every static method below reads it and needs one instance to exist.
     */
    private static PlayerActivity m_instance;

    /**
     * Gate for every NativeMethod call in this class. It starts false, only setNativeMethodInited
     * sets it, and nothing shown here resets it.
     */
    public static boolean nativeMethodInited = false;
    /**
     * onActivityResult sends results carrying this request code to mFilePathCallback.
     */
    static final int INPUT_FILE_REQUEST_CODE = 1111;
    /**
     * Holds at most one pending file-chooser callback; it is cleared once it has received a value.
     */
    private static ValueCallback<Uri[]> mFilePathCallback;

    private static final String TAG = "dthPlayer";

    private BackPressedForFinish backPressedForFinish;

    /**
     * Set through setMainLayout; here it is only read to log its index within the window's root
     * view.
     */
    private static QtLayout m_layout;
    private static SurfaceView m_surfaceView;
    private static SurfaceView m_mainSurfaceView;
    private static SurfaceHolder m_surfaceHolder;
    private static Surface m_surface;

    private static DisplayManager mDisplayManager;
    private DisplayManager.DisplayListener m_displayListener;
    /**
     * Orientation that onResume reapplies. onCreate, openMeetView and requestFullScreen update it;
     * -1 only until onCreate runs.
     */
    private static int m_oldOrientation = -1;

    public static PlayerActivity getInstance()
    {
        return m_instance;
    }

    public PlayerActivity()
    {
        m_instance = this;
    }

    public void setMainLayout(QtLayout p_layout) {
        m_layout = p_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        checkGooglePlayServices();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        mDisplayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
        // Added and changed displays both rerun the full environment check; removal needs no
        // action, since checkDisplays only looks for displays that are present and on.
        m_displayListener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int p_id) {
                checkDisplays();
            }

            @Override
            public void onDisplayChanged(int p_id) {
                checkDisplays();
            }

            @Override
            public void onDisplayRemoved(int p_id) {
            }

        };
        // onCreate runs on the main thread, so this Handler delivers display callbacks on the main
        // looper.
        mDisplayManager.registerDisplayListener(m_displayListener, new Handler());

        backPressedForFinish = new BackPressedForFinish(this);
        // Only a toast is shown when this package lacks notification listener access; startup goes
        // on regardless.
        if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
            Toast.makeText(m_instance, "Please Enable Notification Access", Toast.LENGTH_LONG).show();
        }

        // Runtime permission requests exist only from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!checkPermission())
            {
                requestPermission();
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Records the locked portrait orientation so onResume can restore it after the activity
        // returns from MeetActivity, which unlocks it.
        m_oldOrientation = getRequestedOrientation();

        // Runs on every start; copyAssets skips any file whose size already matches, so only new
        // or changed assets are rewritten.
        copyAssets(configPath());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        checkGooglePlayServices();

        // Restores the orientation saved before the activity was left, for example the value
        // openMeetView stored before it unlocked rotation.
        setRequestedOrientation(m_oldOrientation);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters here so that display events stop calling checkDisplays once the activity is
        // destroyed.
        mDisplayManager.unregisterDisplayListener(m_displayListener);
    }

    /* Copy files to a location within the filesystem to make it executable */
    private static void copyAssets(String pathToDir)
    {
        // Works through m_instance rather than a passed context, so it needs onCreate to have run
        // on this instance.
        AssetManager assetManager = m_instance.getApplicationContext().getAssets();
        String[] files = {"cacert.pem", "youtube-dl", "ytdl/python3", "ytdl/python38.zip", "ytdl/youtube-dl"};
        // The "ytdl" subfolder must exist before the three entries under it can be opened for
        // writing. If it already exists, mkdir just returns false, which is ignored.
        new File(pathToDir + "/ytdl").mkdir();

        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename, AssetManager.ACCESS_STREAMING);
                File outFile = new File(pathToDir + "/" + filename);
                // Copying is skipped when the existing file's length equals in.available(). A
                // missing file has length 0, so a 5,000-byte asset is copied, while an existing
                // file of 4,000 bytes is overwritten.
                long assetSize = in.available();
                if (outFile.length() == assetSize) {
                    in.close();
                    in = null;
                    Log.w("dthPlayer", "Skipping copy of asset file (exists same size): " + filename);
                } else {
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    Log.w("dthPlayer", "Copied asset file: " + filename);
                }
            } catch (IOException e) {
                // A failed copy is only logged; the loop moves on to the next asset.
                Log.e("dthPlayer", "Failed to copy asset file: " + filename, e);
            } finally {
                // Streams that a failed copy left open are closed here.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e("dthPlayer", "Failed to close asset file: " + filename, e);
                }
            }
        }
        // Only these three copied files get the execute bit; cacert.pem and ytdl/python38.zip keep
        // their default mode.
        String[] filesExec = {"youtube-dl", "ytdl/python3", "ytdl/youtube-dl"};
        for (String filename : filesExec) {
            if (!new File(pathToDir + "/" + filename).setExecutable(true)) {
                Log.e("dthPlayer", "Failed to setExecutable file: " + filename);
            }
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 32 KB chunks until read returns -1, writing only the bytes actually read, so a
        // short last chunk adds no stale buffer data.
        byte[] buffer = new byte[32768];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * When Play Services is not ready and the user can fix it, the system's update or enable
     * prompt is shown; any other error is ignored. It runs from both onCreate and onResume, so the
     * prompt returns on each resume until the problem is fixed.
     */
    public static void checkGooglePlayServices()
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(m_instance);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if(googleApiAvailability.isUserResolvableError(resultCode))
            {
                googleApiAvailability.makeGooglePlayServicesAvailable(m_instance);
            }
        }
    }

    protected boolean checkPermission(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onCreate calls this only on API 23 and later, where it always asks for the permission; the
     * toast-and-finish branch runs only on older versions.
     */
    protected void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 is the one onRequestPermissionsResult matches.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            Toast.makeText(this, "Please allow Write External Storage permission to use our app perfectly.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Starts true, so an empty grantResults array, which arrives when the request is
                // interrupted, keeps the activity open.
                boolean isSuccess = true;

                for (int grantResult: grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isSuccess = false;
                        break;
                    }
                }

                // One denied permission is enough to close the activity.
                if (!isSuccess) {
                    Toast.makeText(this, "Please allow Write External Storage permission to use our app perfectly.", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Until this runs, every callback bound for native code is dropped, not queued, so events that
     * happen earlier are lost.
     */
    public static void setNativeMethodInited() {
        nativeMethodInited = true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is handled on key-up and consumed, so the event never reaches QtActivity's default
        // handling and always goes through BackPressedForFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        backPressedForFinish.onBackPressed();
    }

    /**
     * Returns true, and tells native code if it is initialised, in either of two cases. The first
     * is that any root or Xposed check hits; those run first, on every display event. The second
     * is that an active display's name lacks "Built-in". For example, a phone showing both its
     * built-in panel and an on cast display named "Wireless Display" returns true. Displays that
     * are off are ignored.
     */
    public static boolean checkDisplays() {
        if (checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || (getXposedVersion(m_instance) != null)) {
            if (nativeMethodInited) {
                NativeMethod.onDisplayDetected();
            }
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // mDisplayManager is only set in onCreate, so a call made before that skips the
            // display scan and returns false.
            if (mDisplayManager != null) {
                Display[] displays = mDisplayManager.getDisplays();

                if (displays != null && displays.length > 0) {
                    for (Display display : displays) {
                        if (display.getState() == Display.STATE_ON) {
                            Log.e(TAG, display.getName());
                            if (!display.getName().contains("Built-in")) {
                                if (nativeMethodInited) {
                                    NativeMethod.onDisplayDetected();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean checkRootMethod1(){
        String buildTags = Build.TAGS;
        // Build.TAGS containing "test-keys" means the system image was signed with test keys and
        // not release keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean checkRootMethod2(){
        final String[] paths = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su" };

        for (String path : paths){
            // Returns on the first listed path that exists; file access errors are not caught
            // here.
            if (new File(path).exists()) return true;
        }

        return false;
    }

    public static boolean checkRootMethod3() {
        Process process = null;
        try {
            // Any line of output from "which su" counts as su being on the path. If the binary
            // cannot be run, an exception follows, which is reported as not rooted.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine()  != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Destroying the process also closes its streams, and with them the reader.
            if (process != null) process.destroy();
        }
    }

    /**
     * Returns the Xposed version if XposedBridge.jar exists and its static getXposedVersion can be
     * loaded and called reflectively, otherwise null. Any exception also gives null, so callers
     * treat only a non-null result as detection.
     */
    public static Integer getXposedVersion(Context context) {
        try {
            File sourceFile = new File("/system/framework/XposedBridge.jar");
            if (sourceFile.exists()) {
                // Optimised dex output goes to this app's private "dex" directory.
                final File optimizedDexOutputPath = context.getDir("dex", Context.MODE_PRIVATE);
                DexClassLoader cl = new DexClassLoader(sourceFile.getPath(), optimizedDexOutputPath.getPath(), null, ClassLoader.getSystemClassLoader());
                Class XposedBridge = cl.loadClass("de.robv.android.xposed.XposedBridge");
                Method getXposedVersion = XposedBridge.getDeclaredMethod("getXposedVersion");
                if (!getXposedVersion.isAccessible()) { getXposedVersion.setAccessible(true); }
                return (Integer)getXposedVersion.invoke(null);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkPhone() {
        // requireNonNull throws NullPointerException if the telephony service is unavailable.
        int ptype = Objects.requireNonNull( (TelephonyManager) getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) ).getPhoneType();
        // A device without telephony reports PHONE_TYPE_NONE; native code is told, and false is
        // returned.
        if (ptype == TelephonyManager.PHONE_TYPE_NONE) {
            if (nativeMethodInited) {
                NativeMethod.onNonePhoneDetected();
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike the other checks, this one only returns its result and never calls into native code.
     */
    public static boolean checkVM() {
        String android_id = Settings.Secure.getString(m_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID, or any one of these tests alone, marks the device as a VM.
        return (
                "sdk".equals(Build.PRODUCT) ||
                        "google_sdk".equals(Build.PRODUCT) ||
                        android_id == null ||
                        Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for x86") ||
                        Build.MANUFACTURER.contains("Genymotion") ||
                        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        );
    }

    /**
     * Returns false in every case; the process scan is in checkRecorders1.
     */
    public static boolean checkRecorders() {
        return false;
    }

    public static boolean checkRecorders1() {
        // From Lollipop, recent app usage is read from UsageStatsManager; older versions scan
        // running processes. A null or empty list gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) m_instance.getSystemService("usagestats");
            long currentTime = System.currentTimeMillis();
            // The window runs from 1000 * 60 * 5 = 300,000 ms (five minutes) before now up to now.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 60 * 5, currentTime);
            if (stats != null && stats.size() > 0) {
                for (UsageStats usageStats : stats) {
                    // Any package whose name contains "recorder" matches.
                    if (usageStats.getPackageName().toLowerCase().contains("recorder")) {
                        return true;
                    }
                }
            }
        } else {
            ActivityManager am = (ActivityManager) m_instance.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
            if (pids != null && pids.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo androidAppProcess : pids) {
                    // As above, any process whose name contains "recorder" matches.
                    if (androidAppProcess.processName.toLowerCase().contains("recorder")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /* Get Config Path */
    public static String configPath() {
        // Internal files directory of the app. copyAssets also writes here, so the youtube-dl
        // files end up under this path.
        return getInstance().getApplicationContext().getFilesDir().getPath();
    }

    /* Open Meeting View */
    public static void openMeetView(String p_param) {
        // Saves the current orientation before unlocking rotation, so onResume can lock it again
        // when the activity comes back.
        m_oldOrientation = m_instance.getRequestedOrientation();
        m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Intent o_intent = new Intent(m_instance, MeetActivity.class);
        o_intent.putExtra("room", p_param);
        o_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_instance.startActivity(o_intent);
    }

    /* Get supported ABIs, device, model and hardware */
    public static String deviceModel() {
        // Each supported ABI, then the device, model and hardware, all comma-separated; a device
        // with two ABIs gives five fields.
        return TextUtils.join(",", Build.SUPPORTED_ABIS) + "," + Build.DEVICE + "," + Build.MODEL + "," + Build.HARDWARE;
    }

    /* Get Device Information */
    public static String getDeviceModel() {
        Log.w("dthPlayer", Build.MODEL);
        return Build.MODEL;
    }

    /* Get file path */
    public static String getRealPathFromURI(String p_uri) {
        // Parses the string into a Uri and leaves the resolving to QSharePathResolver, with this
        // activity as the context.
        return QSharePathResolver.getRealPathFromURI(getInstance(), Uri.parse(p_uri));
    }

    /* Start the Common Intent of Choose File */
    public static void chooseFile() {
        // Posting to the main looper lets callers on any thread start the picker; a delay of 0
        // runs it on the next pass of the main loop.
        Handler o_handler = new Handler(Looper.getMainLooper());
        o_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent o_intent = new Intent(PlayerActivity.getInstance(), NormalFilePickActivity.class);
                // Limits the picker to one file with a dthf or mp4 extension; results come back to
                // onActivityResult under request code 1024.
                o_intent.putExtra("MaxNumber", 1);
                o_intent.putExtra("Suffix", new String[] {"dthf", "mp4"});
                PlayerActivity.getInstance().startActivityForResult(o_intent, 1024);
            }
        }, 0);
    }

    /**
     * A still-pending callback receives null before it is replaced, so its requester is not left
     * waiting forever.
     */
    public static void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
    }

    // 复写onActivityResult()方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results pass only the first file's path to native code, and only with RESULT_OK,
        // non-null data and a non-empty list.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
                if (list.size() > 0) {
                    NormalFile o_file = list.get(0);
                    if (nativeMethodInited) {
                        NativeMethod.onChooseFile(o_file.getPath());
                    }
                }
            }
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if(null == data || null == data.getData()) {
                // A cancelled chooser returns no data. The page still gets null, so its file input
                // is not left waiting.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                return;
            }

            // Results other than RESULT_OK that still carry data leave mFilePathCallback pending
            // until the next setFilePathCallback releases it.
            if (resultCode == Activity.RESULT_OK) {
                mFilePathCallback.onReceiveValue(new Uri[]{data.getData()});
                mFilePathCallback = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder p_surfaceHolder, int p_format, int p_width, int p_height) {
        if (nativeMethodInited) {
            // Forwards the new pixel size so native rendering can match the surface.
            NativeMethod.changeSurface(p_width, p_height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so getSurface can hand the surface to native code after this callback.
        m_surface = holder.getSurface();
        if (nativeMethodInited) {
            NativeMethod.attachSurface(m_surface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (nativeMethodInited) {
            NativeMethod.detachSurface();
        }
    }

    /**
     * Returned as Object to match the Object parameter of NativeMethod.attachSurface.
     */
    public static Object getSurface() {
        return m_surface;
    }

    /**
     * Builds the video SurfaceView on the main thread and inserts it at index 0 of the root view,
     * so other children draw over it. It stays invisible until showSurface(true) and gets the
     * portrait layout through requestFullScreen(false). Each call adds another view and replaces
     * the static references.
     */
    public static void createSurface() {
        Handler o_handler = new Handler(Looper.getMainLooper());
        o_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup vg = (ViewGroup)m_instance.getWindow().getDecorView().getRootView();

                Log.e(TAG, String.valueOf(vg.indexOfChild(m_layout)));
                m_surfaceView = new SurfaceView(m_instance);
                // A secure surface keeps its content out of screenshots and off non-secure
                // displays.
                m_surfaceView.setSecure(true);
                m_surfaceView.setZOrderMediaOverlay(false);
                m_surfaceView.setZOrderOnTop(false);
                m_surfaceHolder = m_surfaceView.getHolder();
                // Registering this activity as callback sends surfaceCreated, surfaceChanged and
                // surfaceDestroyed to it.
                m_surfaceHolder.addCallback(m_instance);
                vg.addView(m_surfaceView, 0);
                m_surfaceView.setVisibility(View.INVISIBLE);

                requestFullScreen(false);
            }
        }, 0);
    }

    /**
     * Sets and saves landscape or portrait orientation, then sizes the surface below the status
     * bar. Full screen fills the parent. Otherwise the height is width*720/1280 for 16:9; a width
     * of 1080 gives 777600/1280 = 607 after integer division.
     */
    public static void requestFullScreen(boolean p_fullscreen) {
        Handler o_handler = new Handler(Looper.getMainLooper());
        o_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (p_fullscreen) {
                    m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else
                {
                    m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                m_oldOrientation = m_instance.getRequestedOrientation();

                // Before createSurface has run, only the orientation changes.
                if (m_surfaceView != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    m_instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;

                    if (p_fullscreen) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);

                        lp.setMargins(0, getStatusBarHeight(), 0, 0);
                        m_surfaceView.setLayoutParams(lp);
                    }
                    else
                    {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (width*720)/1280);

                        lp.setMargins(0, getStatusBarHeight(), 0, 0);
                        m_surfaceView.setLayoutParams(lp);
                    }
                }
            }
        }, 0);
    }

    public static void showSurface(boolean p_show)
    {
        // The null check happens at call time, so calling this before createSurface has built the
        // view does nothing and nothing is queued.
        if (m_surfaceView != null) {
            Handler o_handler = new Handler(Looper.getMainLooper());
            o_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_surfaceView.setVisibility(p_show ? View.VISIBLE : View.INVISIBLE);
                }
            }, 0);
        }
    }

    public static void extractUrl(String p_url)
    {
        String YTVID1 = "://youtu.be/";
        String YTVID2 = "youtube.com/watch?v=";

        // Only youtu.be links and youtube.com/watch?v= links are resolved; any other string, null
        // included, goes straight to native code unchanged.
        if (p_url != null && (p_url.contains(YTVID1) || p_url.contains(YTVID2))) {

            new YouTubeExtractor(m_instance) {
                @Override
                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    // Starts from the original URL, so if ytFiles is null or no format qualifies,
                    // native code receives what was passed in.
                    String o_url = p_url;
                    if (ytFiles != null) {
                        int o_cfmt = 0;
                        for (int i = 0; i < ytFiles.size(); i++) {
                            int itag = ytFiles.keyAt(i);
                            YtFile ytFile = ytFiles.get(itag);

                            int height = ytFile.getFormat().getHeight();
                            int audioBitrate = ytFile.getFormat().getAudioBitrate();
                            /* Pick the highest-resolution format that has both video and audio */
                            if (height > -1 && audioBitrate > -1) {
                                if (height > o_cfmt) {
                                    o_url = ytFile.getUrl();
                                    o_cfmt = height;
                                }
                            }
                        }
                    }

                    if (nativeMethodInited) {
                        NativeMethod.onExtractUrl(o_url);
                    }
                }
            }.extract(p_url, true, false);
        }
        else
        {
            if (nativeMethodInited) {
                NativeMethod.onExtractUrl(p_url);
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels; if no such resource is found, 0
     * is returned and no top margin is applied.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = m_instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = m_instance.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Asks asynchronously for the current instance ID token. A failure is only logged, and a
     * success reaches native code only once it is initialised; onNewToken in the messaging service
     * reaches the same native method through setToken.
     */
    public static void getToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        if (nativeMethodInited) {
                            NativeMethod.onGetToken(token);
                        }
                    }
                });
    }

    public static void setToken(String p_token) {
        if (nativeMethodInited) {
            NativeMethod.onGetToken(p_token);
        }
    }
}
