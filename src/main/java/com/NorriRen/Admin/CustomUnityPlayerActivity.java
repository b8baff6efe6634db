/*
 * Bridges a Unity game to Android features: every outgoing result goes to the Unity object
 * PF_PLUGINMANAGER through UnityPlayer.UnitySendMessage, naming a handler method and passing a
 * string. Unity calls the public methods to pick or shoot a photo and crop it, send SMS or email,
 * dial, open other apps or URLs, and show an in-game WebView with a header bar. Photo work is one
 * chain that shares mImageCaptureUri and callUserID: a pick or capture result leads to doCrop, and
 * the crop result reports a file path under the ongame folder. Broadcast receivers started in
 * onCreate keep network, signal and battery fields current for GetServiceInfo, and onDestroy
 * unregisters them.
 */
package com.NorriRen.Admin;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.multidex.MultiDex;

import com.ZalvaZo.Susun.resources.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.List;

public class CustomUnityPlayerActivity extends Activity {
    /**
     * Request code for the older crop flow, where the crop app returns the bitmap in the result
     * extras instead of writing a file.
     */
    private static final int CROP_FROM_CAMERA_PREVIOUS = 123;
    /**
     * Request code for an external URL viewer; onActivityResult treats its return as the web page
     * closing, whatever the result code.
     */
    static final int WEB_ID = 112;
    private TextView resultText;
    private LinearLayout layout = null;
    private FrameLayout layoutf = null;
    private UnityPlayer mUnityPlayer;
    private WebView mWebView;
    private ProgressDialog progressDialog;
    private ImageButton mWebExit;
    private ImageButton mWebLogo;
    private String callUserID;
    private String mCurrentPhotoPath;
    /**
     * Shared between the photo steps: set by the capture or pick step, read and then replaced by
     * doCrop with the crop output URI, and read again when the crop result arrives.
     */
    private Uri mImageCaptureUri;
    private TelephonyManager TM;
    private Telephony TP;

    private WhatsappManager whatsappManager = new WhatsappManager();

    /**
     * Equals the default Message.what of 0, so any Message sent by callTest is handled as a toast.
     */
    static final int TOAST_TEST = 0;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call here; SetFCMToken
     * repeats the same literal because it is static.
     */
    private final String unityGameObjectName = "PF_PLUGINMANAGER";

    // 서비스정보
    private String serviceConnectName = "x";
    /**
     * Holds a signal level from 0 to 4 computed by WifiManager.calculateSignalLevel, not a raw dBm
     * value.
     */
    private int serviceConnectRSSI = 0;
    private int serviceConnectGSM = 1;
    private int serviceBatteryLevel = 0;
    private boolean bCDMA_EVDO = false;
    private String strErr = "";

    /**
     * First holds the Unity view, then the window's decor view, so system UI flags are applied to
     * the whole window.
     */
    private View playerView;
    /**
     * Immersive fullscreen flags built once in onCreate and applied again on focus gain, on
     * onAppChange and on ReSizeScreen, since the system clears them when bars are revealed.
     */
    private int uiOption;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and they must
     * stay distinct from WEB_ID and CROP_FROM_CAMERA_PREVIOUS.
     */
    private final static int PICK_FROM_CAMERA = 120;
    private final static int PICK_FROM_FILE = 121;
    private final static int CROP_FROM_CAMERA = 122;
    /**
     * Creates and starts the UnityPlayer, makes the window fullscreen and immersive, then
     * registers the receivers and the signal-strength listener that onDestroy later unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OnCreate Log","Start ");
        super.onCreate(savedInstanceState);
        // Installs MultiDex at activity creation so classes in secondary dex files can load before
        // the Unity player and Firebase are used.
        MultiDex.install(this);
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUnityPlayer = new UnityPlayer(this);
        whatsappManager = new WhatsappManager();
        // Reads Unity's own player setting; the status bar is hidden unless it is set to false, as
        // true is the default here.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        // The GLES mode comes from the player settings, defaulting to 1, and must be passed before
        // the view is fetched.
        mUnityPlayer.init(glesMode, false);
        playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();

        // After the Unity view is set as content, the decor view is taken so the visibility flags
        // cover the window, not just the game view.
        playerView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // These three flags are set on every API level; the earlier checks add the navigation,
        // fullscreen and sticky immersive flags only where the API level supports them.
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        playerView.setSystemUiVisibility(uiOption);

        // Each receiver registered here must be unregistered in onDestroy; a missing pair leaks
        // the receiver, and an extra unregister throws.
        registerReceiver(myConnectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(myWifiRssiChangeReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));

        TM = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Subscribes to signal-strength updates; onDestroy passes LISTEN_NONE to stop them.
        TM.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        Log.d("OnCreate Log","getPackageName() : " + getPackageName());
    }
    /**
     * Handles only request code 301, the code used by doTakePhotoAction; a refused CAMERA
     * permission is reported to Unity's RunError as PERMISSION, and a grant sends nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 301){
            for(int i=0; i< permissions.length;i++){
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if(permission.equals(Manifest.permission.CAMERA)){
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        UnityPlayer.UnitySendMessage(unityGameObjectName, "RunError", "PERMISSION");
                    }
                }
            }
        }
    }
    /**
     * Tears down in reverse of onCreate: receivers and the phone listener go first, then the Unity
     * player quits.
     */
    protected void onDestroy ()
    {
        super.onDestroy();
        unregisterReceiver(myConnectReceiver);
        unregisterReceiver(myBatteryReceiver);
        unregisterReceiver(myWifiRssiChangeReceiver);
        TM.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mUnityPlayer.quit();
    }
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    /**
     * Immersive flags are reapplied whenever the window regains focus, because dialogs or the
     * system bars can clear them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            playerView.setSystemUiVisibility(uiOption);
        }

        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public void onAppChange(View view) {
        playerView.setSystemUiVisibility(uiOption);
    }

    /**
     * With a WebView open, Back navigates its history; at the first page it tells Unity
     * WebPageClose and consumes the key, and after goBack the key still reaches the Unity player.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (mWebView != null) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(mWebView.canGoBack() == false){
                    UnityPlayer.UnitySendMessage(unityGameObjectName, "WebPageClose", "url : " + "close");
                    return true;
                }else{
                    mWebView.goBack();
                }
            }
        }
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }

    /**
     * Runs on the thread that created the activity, so callTest can be used from any thread to
     * show a toast on the UI thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_TEST: {
                    toastTest(msg);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Creates a Message with only obj set; what stays 0, which matches TOAST_TEST, so the text is
     * shown as a toast.
     */
    public void callTest(String param) {
        Message msg = new Message();
        msg.obj = param;
        handler.sendMessage(msg);
    }
    private void toastTest(Message msg) {
        String toastText = (String) msg.obj;
        Toast.makeText(this.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    //debug 메세지 출력 : 유니티에서 가능하지만 이곳을 거쳐서 수행하도록 설정
    public void initActivity(String strTag, String strLog) {
        // Wraps the log as "[tag]message", so tag "Net" and log "ok" arrive in Unity's AndroidLog
        // as "[Net]ok".
        UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", "[" + strTag + "]" + strLog);
    }

    /**
     * Opens a gallery chooser; the extra argument is unused, and the result arrives in
     * onActivityResult as PICK_FROM_FILE.
     */
    public void GetPictureUri(String extra) {
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Complete action using"),PICK_FROM_FILE);
    }

    /**
     * Queries the media DATA column for the given content URI and returns the value in the first
     * row.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Routes the results of the photo, crop and web activities; each photo branch either starts
     * the next step or reports a path to Unity's SetPicturePath.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data)   {
        Log.d("onActivityResult", "Start!");
        super.onActivityResult(reqCode, resultCode, data);
        Log.d("onActivityResult", "reqCode : " + reqCode);
        Log.d("onActivityResult", "resultCode : " + resultCode);

        // A cancelled or failed result stops every flow except WEB_ID, which still has to tell
        // Unity that the page closed.
        if(resultCode != RESULT_OK && reqCode != WEB_ID) {
            return;
        }

        switch(reqCode)
        {
            case WEB_ID:
                UnityPlayer.UnitySendMessage(unityGameObjectName, "WebPageClose", "url : " + "...");
                break;
            case PICK_FROM_FILE:
                Log.d("onActivityResult", "PICK_FROM_FILE!");
                if(data == null) {
                    return;
                } else {
                    // The picked content is copied into a local file and wrapped as a FileProvider
                    // URI, so the crop app gets a URI this app can grant.
                    mImageCaptureUri = getImagePathFromInputStreamUri(data.getData());
                    doCrop();
                }

                break;

            case PICK_FROM_CAMERA:
                Log.d("onActivityResult", "PICK_FROM_CAMERA!");
                // The camera has already written to the file behind mImageCaptureUri, set in
                // doTakePhotoAction, so cropping can start right away.
                doCrop();
                break;

            case CROP_FROM_CAMERA:
            {
                Log.d("onActivityResult", "CROP_FROM_CAMERA!");
                // 크롭 이후 임시 파일을 삭제합니다.

                String nomediaPath = getExternalFilesDir(null) + "/ongame";
                // The crop app writes to ongame/<callUserID>.png; if that folder can neither be
                // found nor created, the reported path falls back to the external files root.
                String tempSavePath = getExternalFilesDir(null) + "/ongame/" + callUserID + ".png";

                File filesPath = new File(nomediaPath);
                if (!filesPath.exists() && !filesPath.mkdirs()) {
                    tempSavePath = getExternalFilesDir(null) + "/" + callUserID + ".png";
                }
                // Deletes the file at the URI's path if one exists there, then reports the
                // expected crop path to Unity with the prefix "Crop Image :".
                File file = new File(mImageCaptureUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                UnityPlayer.UnitySendMessage(unityGameObjectName, "SetPicturePath", "Crop Image :" + tempSavePath);
                break;
            }
            case CROP_FROM_CAMERA_PREVIOUS:
            {
                Log.d("onActivityResult", "CROP_FROM_CAMERA_PREVIOUS!");
                // 크롭된 이미지를 저장한 뒤 임시 파일을 삭제합니다.

                String nomediaPath = getExternalFilesDir(null) + "/ongame";
                String tempSavePath = getExternalFilesDir(null) + "/ongame/" + callUserID + ".png";

                File filesPath = new File(nomediaPath);
                if (!filesPath.exists() && !filesPath.mkdirs()) {
                    tempSavePath = getExternalFilesDir(null) + "/" + callUserID + ".png";
                }
                // Removes any earlier picture at the target path so the returned bitmap is written
                // to a fresh file.
                File fiPostPicture = new File(tempSavePath);
                if (fiPostPicture.exists()) {
                    fiPostPicture.delete();
                }
                // This flow asked for return-data, so the cropped bitmap comes back in the "data"
                // extra; without extras, the intent's text goes to RunError.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    saveToFile(photo, tempSavePath);
                    File file= new File(mImageCaptureUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    UnityPlayer.UnitySendMessage(unityGameObjectName, "SetPicturePath", "Crop Image :" + tempSavePath);
                }
                else {
                    UnityPlayer.UnitySendMessage(unityGameObjectName, "RunError", data.toString());
                }
                break;
            }
        }
    }

    /**
     * Copies the content behind the URI into tempFile.jpg and returns a FileProvider URI for it;
     * returns null when the URI has no authority or the copy fails.
     */
    public Uri getImagePathFromInputStreamUri(Uri uri) {
        Uri imgPath = null;
        InputStream inputStream = null;
        String authority = uri.getAuthority();
        if(authority != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream);
                // Uses the package name as the FileProvider authority, so the manifest provider
                // must declare that same authority.
                imgPath =  FileProvider.getUriForFile(this, getPackageName(), photoFile);
            } catch(FileNotFoundException e){
                // 실패 시 null 반환
            } catch (IOException e){
                // 실패 시 null 반환
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgPath;
    }
    /**
     * Streams the input into tempFile.jpg in 8 KB chunks, overwriting the file each call; a null
     * stream returns null and creates no file.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile();
            OutputStream outputStream = new FileOutputStream(targetFile);
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;
    }
    /**
     * A fixed name, so each pick replaces the previous temporary copy.
     */
    private File createTemporalFile() {
        return new File(getExternalFilesDir(null), "tempFile.jpg");
    }

    /**
     * Writes the bitmap as PNG; the quality value has no effect on PNG output, and any failure
     * only appends "saveToFile" to strErr.
     */
    private void saveToFile(Bitmap bitmap,String fName) {
        try {
            FileOutputStream out = new FileOutputStream(fName);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); //Compress Image

            out.close();
        } catch (Exception e) {
            strErr += "saveToFile\n";
        }
    }

    /**
     * Older crop flow: finds activities for the crop action and sends tempFile.jpg to the first
     * one for a 600 by 600 square result, handled under CROP_FROM_CAMERA_PREVIOUS.
     */
    private void doCropPrevious() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        if(list.size() == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            //Create output file here

            mImageCaptureUri = Uri.fromFile(new File(getExternalFilesDir(null),"tempFile.jpg"));

            intent.setData(mImageCaptureUri);
            intent.putExtra("crop", true);
            intent.putExtra("outputX", 600);
            intent.putExtra("outputY", 600);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            // Asks the crop app to return the bitmap inside the result intent instead of writing
            // to an output file.
            intent.putExtra("return-data", true);

            Intent i = new Intent(intent);
            // Only the first matching activity is used; an explicit component keeps a chooser from
            // appearing.
            ResolveInfo res = list.get(0);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, CROP_FROM_CAMERA_PREVIOUS);
        }
    }
    /**
     * Sends mImageCaptureUri to the first activity that handles the crop action, asking for a 600
     * by 600 PNG written to ongame/<callUserID>.png; the result returns as CROP_FROM_CAMERA, and
     * nothing happens if no crop activity exists.
     */
    private void doCrop() {
        // Read and write access is granted to the package named here and, below, to the resolved
        // crop package, since the crop app must read the source URI and write the output URI.
        grantUriPermission("com.android.camera", mImageCaptureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageCaptureUri, "image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        if(list.size() == 0) {
            return;
        } else {
            grantUriPermission(list.get(0).activityInfo.packageName, mImageCaptureUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 600);
            intent.putExtra("outputY", 600);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            //Create output file here

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The output file uses the name from createImageFile inside ongame, and
            // mImageCaptureUri is switched to it, so the crop result step acts on the output, not
            // the source.
            File storageDir = new File(getExternalFilesDir(null) + "/ongame/");

            File image = new File(storageDir.toString(), photoFile.getName());
            mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName(), image);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // With return-data false the crop app writes to EXTRA_OUTPUT, and the result intent is
            // not expected to carry the image.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            grantUriPermission(res.activityInfo.packageName, mImageCaptureUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    /**
     * Starts the camera to write into ongame/<callID>.png; callID sets callUserID, which later
     * names the crop output and the path reported to Unity.
     */
    public void doTakePhotoAction(String callID) {
        final int permissionCheck;
        // 카메라 촬영 후 이미지 가져오기

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            permissionCheck = 301;
            // requestPermissions does not block: after a refusal check the next check still fails,
            // so no capture starts in this call and Unity has to call again once the permission is
            // granted.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionCheck);
            }
            if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                callUserID = callID;

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    finish();
                    e.printStackTrace();
                }

                // The camera gets a FileProvider URI for the empty file from createImageFile and
                // writes the full photo there; onActivityResult then reads it through
                // mImageCaptureUri.
                mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName(), photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
        } else {
            callUserID = callID;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                finish();
                e.printStackTrace();
            }

            mImageCaptureUri = FileProvider.getUriForFile(this, getPackageName(), photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    // 촬영 후 이미지 파일 만들기
    private File createImageFile() throws IOException {
        // 이미지 파일 이름
        String picName = callUserID;

        // Makes sure the ongame folder under external files exists, since both the camera and the
        // crop output write into it.
        File storageDir = new File(getExternalFilesDir(null), "/ongame/");
        if (!storageDir.exists())
            storageDir.mkdirs();

        // 이름 중복 방지를 위해 기존에 촬영한 이미지를 파일을 삭제함
        File pictureFile = new File(storageDir + picName + ".png");
        if(pictureFile.exists()) {
            pictureFile.delete();
        }

        // 이미지 파일만들기
        File photoFile = new File(storageDir, callUserID + ".png");
        // Creates the empty target so FileProvider and the camera have a real file to point at;
        // the method returns the ongame/<callUserID>.png file either way.
        photoFile.createNewFile();

        // 절대 경로
        mCurrentPhotoPath = "file:" + photoFile.getAbsolutePath();

        return photoFile;
    }


    // 이메일 발송 String 앞쪽에서 수신자 정보를 뺌
    private String[] GetOptionDatas(String param)
    {
        // Collects every "#D:" value as a recipient, each running up to the next '#'; for
        // "#D:a@x#D:b@y#S:Hi" it returns {"a@x","b@y"}, and it returns null for null, inputs under
        // three characters, or no "#D:".
        String strParams[];
        int paramCount = 0;
        int ifor, jfor, lenof;
        char mChar;
        boolean mcount, mcheck;

        if(param == null) return null;
        if(param.length() < 3) return null;

        mcount = false;
        mcheck = false;
        // First pass counts the "#D:" markers to size the array; with two markers the second pass
        // fills two slots.
        for(ifor = 0; ifor < param.length(); ifor++)
        {
            mChar = param.charAt(ifor);
            if(mChar == ':' && ifor >= 2)
            {
                if(param.charAt(ifor-1) == 'D' && param.charAt(ifor-2) == '#')
                {
                    paramCount++;
                }
            }
        }
        if(paramCount == 0) return null;

        strParams = new String[paramCount];
        jfor = 0;
        lenof = param.length();
        strParams[jfor] = "";

        // Second pass: a '#' closes any open value, a following "D:" arms mcheck, and the ':'
        // after it turns on mcount so the characters that follow are added to the current slot.
        for(ifor = 0; ifor < lenof; ifor++)
        {
            mChar = param.charAt(ifor);
            if(mChar == '#')
            {
                if(mcount)
                {
                    jfor++;
                    // A marker that follows the last counted value, such as "#S:", stops the scan
                    // so no slot past the array is written.
                    if(jfor >= paramCount) break;
                    strParams[jfor] = "";
                }

                if( (ifor+3) < lenof)
                {
                    if(param.charAt(ifor+1) == 'D' &&
                            param.charAt(ifor+2) == ':')
                    {
                        mcheck = true;
                        mcount = false;
                    }
                    else
                    {
                        mcheck = false;
                        mcount = false;
                    }
                }
                else
                {
                    mcheck = false;
                    mcount = false;
                }
            }
            else if(mChar == ':' && ifor >= 2 && param.charAt(ifor-2) == '#')
            {
                // Only a ':' two places after a '#' that began a "#D:" starts capturing; the ':'
                // after "#S" or "#B" leaves mcount off, so those values are skipped.
                if(mcheck) mcount = true;
            }
            else
            {
                if(mcount) strParams[jfor] = strParams[jfor] + Character.toString(mChar);
            }
        }

        return strParams;
    }

    /**
     * Returns the text after "#S:" up to the next '#' or the end; for "#D:a#S:Hi#B:Yo" it gives
     * "Hi", and for null, inputs of three characters or fewer, or no marker it gives an empty
     * string.
     */
    private String GetOptionSubject(String param)
    {
        String strParam = "";
        int ifor;
        char mChar;
        boolean mcheck;

        if(param == null) return strParam;
        if(param.length() <= 3) return strParam;

        mcheck = false;
        // The ':' check runs after the append, so the marker's own colon is not captured;
        // capturing starts with the next character.
        for(ifor = 1; ifor < param.length(); ifor++)
        {
            mChar = param.charAt(ifor);
            if(mChar == '#')
            {
                if(mcheck)
                {
                    return strParam;
                }
                else mcheck = false;
            }

            if(mcheck)
                strParam += mChar;
            if(mChar == ':' && ifor >= 2) {
                if(param.charAt(ifor-1) == 'S' && param.charAt(ifor-2) == '#')
                {
                    mcheck = true;
                }
            }
        }
        return strParam;
    }

    /**
     * Same scan as GetOptionSubject with the marker "#B:"; for "#D:a#B:Yo" the result is "Yo", and
     * the body must not contain '#' because the first one ends it.
     */
    private String GetOptionBodyMessage(String param)
    {
        String strParam = "";
        int ifor;
        char mChar;
        boolean mcheck;

        if(param == null) return strParam;
        if(param.length() <= 3) return strParam;

        mcheck = false;
        for(ifor = 1; ifor < param.length(); ifor++)
        {
            mChar = param.charAt(ifor);
            if(mChar == '#')
            {
                if(mcheck)
                {
                    return strParam;
                }
                else mcheck = false;
            }

            if(mcheck)
                strParam += mChar;
            if(mChar == ':' && ifor >= 2) {
                if(param.charAt(ifor-1) == 'B' && param.charAt(ifor-2) == '#')
                {
                    mcheck = true;
                }
            }
        }
        return strParam;
    }

    //Sms 호출
    public void runSMS(String strParam)
    {
        // Joins all "#D:" values with commas into one smsto: URI, for example "smsto:010,011", and
        // puts the "#B:" text in sms_body; if the send intent cannot start, Unity's RunError gets
        // "SMS".
        int ifor;
        String strParams[];
        String strSend = "";
        String strBody = "";
        strParams = GetOptionDatas(strParam);

        for (ifor = 0; strParams != null && ifor < strParams.length; ifor++) {
            if (ifor == 0) {
                strSend = strParams[ifor];
            } else {
                strSend += "," + strParams[ifor];
            }
        }

        // With no "#D:" marker strSend stays empty and the URI is just "smsto:", which leaves the
        // recipient to the messaging app.
        Uri uri = Uri.parse("smsto:" + strSend);
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            strBody = GetOptionBodyMessage(strParam);
            mIntent.putExtra("sms_body", strBody);
            startActivity(mIntent);
        } catch (Exception e) {
            //에러표시
            UnityPlayer.UnitySendMessage(unityGameObjectName, "RunError", "SMS");
            return;
        }
    }

    //Email 호출
    public void runEMAIL(String strParam)
    {
        // Builds an email with the "#D:" values as recipients, "#S:" as subject and "#B:" as an
        // HTML body, then opens a chooser; a failure sends "EMAIL" to RunError.
        String strParams[];
        String strSubject;
        String strBody;

        strParams = GetOptionDatas(strParam);

        Intent mIntent = new Intent(Intent.ACTION_SEND);

        strSubject = GetOptionSubject(strParam);

        try
        {
            mIntent.setType("text/html");

            if(strSubject != null && strSubject.length() > 0)
            {
                mIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
            }
            // The recipient array from GetOptionDatas may be null when there are no "#D:" markers.
            mIntent.putExtra(Intent.EXTRA_EMAIL, strParams);
            strBody = GetOptionBodyMessage(strParam);

            // The body is parsed as HTML, so tags in the "#B:" text become formatting in the
            // email.
            mIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(strBody));

            startActivity(Intent.createChooser(mIntent,"Choose Email Client"));
        }catch(Exception e)
        {
            //에러표시
            UnityPlayer.UnitySendMessage(unityGameObjectName, "RunError", "EMAIL");
            return;
        }
    }

    //전화걸기
    public void runCALLING(String strParam)
    {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed; a failure sends
        // "CALL" to RunError and null input does nothing.
        if(strParam != null)
        {
            try
            {
            	Uri uri = Uri.parse("tel:"+strParam);
            	Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);

                startActivity(mIntent);
            } catch(Exception e) {
                //에러표시
                UnityPlayer.UnitySendMessage(unityGameObjectName, "RunError", "CALL");
            }
        }
    }

    //쿠키삭제
    public void cookieReset(String param)
    {
        // Clears all WebView cookies of the app; the parameter is unused.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

	//웹페이지 열기
	public void openWeb(String url)
	{
		// Closes any in-app WebView, then opens the URL in an external viewer whose return is
		// reported as WebPageClose.
		Web_Destroy();
		initWebViewIntent(url);
	}

	//웹페이지 열기(웹에서 close 호출 가능하게)
	public void openWebClient(String url)
	{
		// Closes any in-app WebView before building a new one, so only one WebView and header bar
		// exist at a time.
		Web_Destroy();
		initWebView(url);
	}
	
	//웹페이지 닫기
	public void closeWebClient(String url)
	{
		Web_Destroy();
	}

	//웹페이지 화면노출
	public void ShowWeb(String strOption)
	{
		if("on".equals(strOption))
			Web_SetVisibility(true);
		else
			Web_SetVisibility(false);			
	}

    /**
     * Uses startActivityForResult so the viewer's return reaches onActivityResult under WEB_ID.
     */
    public void initWebViewIntent(String mUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        startActivityForResult(i, WEB_ID);
    }

    private void launchComponent(String packageName, String name) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(packageName, name));
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launch);
	}	

    /**
     * Looks through all launcher activities for one whose package matches case-insensitively; the
     * first match is launched after Unity's callAppOpenResult gets "Y", and "N" is sent if none
     * matches.
     */
    public void startApplication(String packageName) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);
		for (ResolveInfo r : resolveInfoList) {
			if (r.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                            // The "Y" is sent before launchComponent runs, so a launch that throws
                            // still leaves Unity with "Y".
                            UnityPlayer.UnitySendMessage(unityGameObjectName, "callAppOpenResult", "Y");
            			launchComponent(r.activityInfo.packageName, r.activityInfo.name);
            			return;
			}
		}
		
        UnityPlayer.UnitySendMessage(unityGameObjectName, "callAppOpenResult", "N");
	}

    /**
     * Web_Init, Web_LoadURL and Web_SetVisibility each post to the UI thread, so from a non-UI
     * caller they run in this order and the WebView exists before it is loaded and shown.
     */
    public void initWebView(String url) {
        Web_Init(unityGameObjectName);
        Web_LoadURL(url);
        Web_SetVisibility(true);
    }

    /**
     * Parses an intent: URI, adds the BROWSABLE category and clears the component and selector, so
     * it resolves only by action, data and category, never as an explicit target.
     */
    private Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }
    /**
     * Shows a spinner while a page loads and routes special URL schemes out of the WebView to
     * other apps.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only one dialog exists at a time; it is set back to null when dismissed so the next
            // page load can show a new one.
            if (progressDialog == null) {
                final Activity a = UnityPlayer.currentActivity;
                progressDialog = new ProgressDialog(a);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Page Loading...");
                progressDialog.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) { //페이지 로딩 종료시 호출
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Returns true for every non-null URL, because either another app is started or the URL is
         * loaded into this WebView by hand.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null == url) {
                return false;
            }

            System.out.println("[shouldOverrideUrlLoading] url : " + url);

            // Any URL that contains "rtsp", not just ones starting with it, goes to an external
            // viewer.
            if (url.contains("rtsp")) {
                Intent rtspIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(rtspIntent);
                return true;
            }

            if (url.startsWith("intent://")) {
                Intent intent = null;
    
                try {
                    intent = parseBrowsableIntent(url);
                    // Both branches start the same intent; a failure, such as a null package or no
                    // matching activity, is printed and falls through to loading the URL in the
                    // WebView.
                    if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        startActivity(intent);
                    } else {
                        startActivity(intent);
                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("market://")) {
                try {
                    Intent intent = parseBrowsableIntent(url);
                    if (intent != null) {
                        // callTest shows the text "bbbb" as a toast before the store intent
                        // starts.
                        callTest("bbbb");
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if(url.startsWith("https://play.google.com/store/")) {
                // Play store web links are reloaded inside the WebView behind a redirect prefix
                // instead of opening directly.
                view.loadUrl("https://play.app.goo.gl/?link=" + url);
                return true;
            } else if (url.startsWith("sms")) {
                Intent msgIntent = new Intent(Intent.ACTION_VIEW);
                msgIntent.setType("vnd.android-dir/mms-sms");
                msgIntent.setData(Uri.parse(url));
                view.getContext().startActivity(msgIntent);
                return true;
            } else  if (url.startsWith("whatsapp://")) {
                // Stops the load and shares the current page URL as text with the package set on
                // the intent; if that package is missing, a toast is shown.
                view.stopLoading();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = view.getUrl()+"  - Shared from webview ";
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(waIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CustomUnityPlayerActivity.this, "Whatsapp have not been installed", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (url.contains("unipin.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // URLs that match no rule are loaded by hand, which together with returning true keeps
            // all navigation inside this WebView.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    /**
     * On the UI thread, drops any existing WebView, builds a new hidden one under a header bar
     * with a logo and an exit button, adds the layout to the content view, and exposes
     * WebViewPluginInterface to JavaScript as "Unity".
     */
    private void Web_Init(final String gameObject) {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the old views and nulls layout, so the code below builds and adds a new
                // layout instead of reusing the old one.
                if( mWebView != null ) {
                	layoutf.removeView(mWebExit);
                	layoutf.removeView(mWebLogo);
                    layout.removeView(mWebView);
                    mWebView = null;
                    layout   = null;
                }

                mWebView = new WebView(a);
                mWebView.setVisibility(View.GONE);

                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);

                mWebExit = new ImageButton(a);
                mWebLogo = new ImageButton(a);

                mWebExit.setImageResource(R.drawable.aa_ibexit);
                mWebExit.setBackgroundDrawable(null);
                mWebExit.setAdjustViewBounds(true);

                mWebLogo.setImageResource(R.drawable.aa_game_logo);
                mWebLogo.setBackgroundDrawable(null);
                mWebLogo.setAdjustViewBounds(true);

                mWebExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        UnityPlayer.UnitySendMessage(unityGameObjectName, "WebPageClose", "X");
                    }
                });

                WindowManager service = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                int height = service.getDefaultDisplay().getHeight();

                // The header bar is a tenth of the screen height and the padding a third of that:
                // a 1920-pixel display gives a 192-pixel bar and 64-pixel padding.
                int TopLinBar = height / 10;

                int margin = TopLinBar / 3;

                // Only creates a layout when none exists; layoutf is made here too, so the header
                // code below needs this branch to have run on the first call.
                if (layout == null) {
                    layout = new LinearLayout(a);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(margin, margin, margin, margin);

                    layoutf = new FrameLayout(a);

                    a.addContentView(
                            layout,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);

                }
                
				layoutf.setBackgroundResource(R.drawable.aa_webview_bar);
                layoutf.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, TopLinBar));
				
				FrameLayout.LayoutParams lleft = new FrameLayout.LayoutParams(
						    				 	FrameLayout.LayoutParams.WRAP_CONTENT, 
						    				 	FrameLayout.LayoutParams.WRAP_CONTENT);
				lleft.gravity = Gravity.LEFT;
				lleft.setMargins(0, 0, 0, 0);
				layoutf.addView(mWebLogo, lleft);
				
				FrameLayout.LayoutParams lright = new FrameLayout.LayoutParams(
				    				 	FrameLayout.LayoutParams.WRAP_CONTENT, 
				    				 	FrameLayout.LayoutParams.WRAP_CONTENT);
				lright.gravity = Gravity.RIGHT;
				layoutf.addView(mWebExit, lright);

                layout.addView(layoutf);
                layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

                mWebView.setWebViewClient(new HelloWebViewClient());
                // Page scripts can call Unity.call, Unity.callAppOpenResult and Unity.close, each
                // forwarded to the Unity object passed in.
                mWebView.addJavascriptInterface(new WebViewPluginInterface(gameObject), "Unity");
                
                WebSettings msettings = mWebView.getSettings();
                
                msettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                msettings.setBuiltInZoomControls(true);
                msettings.setSupportZoom(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    msettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            }
        });
    }
    
    /**
     * On the UI thread, removes the header bar, the WebView and their layout from the window,
     * destroys the WebView and clears all view fields so Web_Init starts fresh; does nothing if no
     * WebView exists.
     */
    public void Web_Destroy() {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			if(mWebView != null) {
					// Turns fullscreen back on, undoing Web_LoadURL, which clears it while a page
					// is shown.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    			layoutf.removeAllViews();
					layout.removeView(layoutf);
					layout.removeView(mWebView);
					layout.removeAllViews();
					((ViewGroup) layout.getParent()).removeView(layout);
					mWebView.destroy();
					
    				mWebView = null;
					layout = null;
					mWebExit = null;
					mWebLogo = null;
					layoutf = null;
    			}
    		}
    	});
    }    

    /**
     * Leaves fullscreen so the status bar shows while a page is open; it needs a WebView already
     * created by Web_Init.
     */
    public void Web_LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mWebView.loadUrl(url);
                mWebView.setWebChromeClient(new WebChromeClient());
            }
        });
    }

    /**
     * Runs the script by loading a javascript: URL in the current page; it needs an existing
     * WebView.
     */
    public void Web_EvaluateJS(final String js) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * The layout params are built on the caller's thread, but only applied on the UI thread, where
     * the WebView must already exist.
     */
    public void Web_SetMargins(final int left, final int top, final int right, final int bottom) {
        final FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY
        );
        l.setMargins(left, top, right, bottom);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setLayoutParams(l);
            }
        });
    }

    /**
     * Object bound into pages as "Unity"; only methods marked with JavascriptInterface can be
     * called from JavaScript, and each one relays its string unchanged to the Unity object.
     */
    static class WebViewPluginInterface {
        private String mGameObject;

        public WebViewPluginInterface(String gameObject) {
            mGameObject = gameObject;
        }

        @JavascriptInterface
        public void call(String message) {
            UnityPlayer.UnitySendMessage(mGameObject, "CallFromPlugin", message);
        }

        @JavascriptInterface
        public void callAppOpenResult(String message) {
            UnityPlayer.UnitySendMessage(mGameObject, "callAppOpenResult", message);
        }

        @JavascriptInterface
        public void close(String message) {
        	UnityPlayer.UnitySendMessage(mGameObject, "CloseWeb", message);
        }        
    }

    /**
     * Shows or hides the WebView and the header bar together; on show it moves focus into the
     * WebView so key input goes to the page.
     */
    public void Web_SetVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                {
                    mWebView.setVisibility(View.VISIBLE);
                    layout.requestFocus();
                    mWebView.requestFocus();
                    mWebExit.setVisibility(View.VISIBLE);
                    mWebExit.setEnabled(true);
                    mWebLogo.setVisibility(View.VISIBLE);
                    layoutf.setVisibility(View.VISIBLE);
                }
                else 
                {
                    mWebView.setVisibility(View.GONE);
                    mWebExit.setVisibility(View.GONE);
                    mWebExit.setEnabled(false);
                    mWebLogo.setVisibility(View.GONE);
                    layoutf.setVisibility(View.GONE);
                }
            }
        });
    }
    
	//전화번호부 가져오기(#N[이름] => #P[전화번호] => #E[이메일주소])
	public void GetContactDatas(String Callback)
	{
		// Queries all phone and email data rows sorted by display name and sends one Unity message
		// per row, named by Callback, as "#N:name#P:number" or "#N:name#E:email".
		String[] projection = {	ContactsContract.Data.CONTACT_ID,
								ContactsContract.Data.DISPLAY_NAME,
								ContactsContract.Data.PHOTO_ID,
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Contactables.TYPE,
								ContactsContract.CommonDataKinds.Contactables.DATA,
								};

		// 정렬방식
		final String ACCOUNT_SORT = "display_name,_id COLLATE LOCALIZED ASC";

		// 전화번호부 사용 모듈
		ContentResolver cr = getContentResolver();

		// 전화번호부에 있는 데이터를 가져오는 쿼리문
		Cursor contactsCursor = cr.query(ContactsContract.Data.CONTENT_URI, projection,
				ContactsContract.Data.MIMETYPE+"='vnd.android.cursor.item/phone_v2' or "+ContactsContract.Data.MIMETYPE+"='vnd.android.cursor.item/email_v2'", null, ACCOUNT_SORT);
		contactsCursor.moveToFirst();

		// 데이터를 읽어서 한 건씩 유니티로 전달한다
		String rValue = null;
		String mimeType = null;
		String number = null;
		String name = null;
		String email = null;
		
		// Each row is one phone or email entry, so a contact with two numbers and one email yields
		// three messages, each repeating the name; an empty result sends nothing.
		while(!contactsCursor.isAfterLast()){
			rValue = "#N:";

			// 연락처 이름
			name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			rValue += name;

			mimeType = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
			if(mimeType.equals("vnd.android.cursor.item/phone_v2")) {
		    	if (contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.TYPE)) != null) {
		    		// 폰 번호
		    		rValue += "#P:";
		    		number = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA));
		    		rValue += number;
	    		}												
			}
			
			if(mimeType.equals("vnd.android.cursor.item/email_v2")) { //이메일 주소이면
               email = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA));
               if(email != null) {
            	   rValue += "#E:";
            	   rValue += email;
               }
			}
			
			if(rValue.length() > 3)
                UnityPlayer.UnitySendMessage(unityGameObjectName, Callback, rValue);

			contactsCursor.moveToNext();
		}
		contactsCursor.close();
	}

    //subr 시스템정보 가져오기
    public void GetServiceInfo()
    {
        // Joins the network type, the Wi-Fi signal level and serviceConnectGSM with slashes, for
        // example "WIFI/3/1", and sends it to Unity's RecSystemInfo.
        String strRet = "";
        strRet += serviceConnectName + "/";
        strRet += Integer.toString(serviceConnectRSSI) + "/";
        strRet += Integer.toString(serviceConnectGSM);
        UnityPlayer.UnitySendMessage(unityGameObjectName, "RecSystemInfo", strRet);
    }

    //subr 전화번호 가져오기
    public void GetMyPhoneNumber(String param)
    {
        // Always answers Unity's RecMyPhoneNumber with the string "null"; the parameter is unused.
        UnityPlayer.UnitySendMessage(unityGameObjectName, "RecMyPhoneNumber", "null");
    }
    
    // subr FCM토큰 넘겨주기
    public static void SetFCMToken(String param) {
		// Static so it can be called without an activity instance; a null token is sent as the
		// string "null".
		if(param != null) {
			Log.d("SetFCMToken", "SetFCMToken token received");
			UnityPlayer.UnitySendMessage("PF_PLUGINMANAGER", "RecFCMToken", param);
		}
		else {
			UnityPlayer.UnitySendMessage("PF_PLUGINMANAGER", "RecFCMToken", "null");
		}
	}

    /**
     * Fetches the current Firebase instance token and passes it to SetFCMToken; a missing token is
     * reported as "null".
     */
    public void registFCMToken() {
        Log.d("registFCMToken", "Token requested");
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            SetFCMToken(FirebaseInstanceId.getInstance().getToken());
        } else {
            SetFCMToken(null);
        }
    }

    //subr IMEI 가져오기
    public void GetIMEINumber()
    {
        UnityPlayer.UnitySendMessage(unityGameObjectName, "RecIMEINumber", "null");
    }

    //네트워크 종류 확인함수
    private String SetServiceNetworkInfo()
    {
        // Maps the active connection to "3G" for every mobile type, "WIFI", "4G" for WiMAX, or "x"
        // when there is none, and stores the result in serviceConnectName for GetServiceInfo.
        String pValue = "x";
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && manager.getActiveNetworkInfo() != null)
        {
            NetworkInfo ActiveNetworkInfo = manager.getActiveNetworkInfo();

            switch(ActiveNetworkInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:	//모바일 덩
                case ConnectivityManager.TYPE_MOBILE_HIPRI: //모바일 하이프리
                    // The subtype only sets bCDMA_EVDO for EVDO revisions 0 and A; the reported
                    // name stays "3G" whatever the subtype.
                    int subNetwork = ActiveNetworkInfo.getSubtype();

                    if((subNetwork == TelephonyManager.NETWORK_TYPE_EVDO_0) || (subNetwork == TelephonyManager.NETWORK_TYPE_EVDO_A))
                        bCDMA_EVDO = true;
                    else
                        bCDMA_EVDO = false;

                    pValue = "3G";
                    break;
                case ConnectivityManager.TYPE_WIFI:			//와이파이
                    pValue = "WIFI";
                    break;
                case ConnectivityManager.TYPE_WIMAX:			//와이맥스(wimax)
                    pValue = "4G";
                    break;
                default:
                    pValue = "x";
                    break;
            }
        }
        // Runs on every connectivity broadcast, so the name follows network changes without Unity
        // having to poll.
        serviceConnectName = pValue;
        return pValue;
    }
    // subr 네트워크 연결 신호 리시버
    private BroadcastReceiver myConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SetServiceNetworkInfo();
        }
    };

    //subr 배터리 잔량값 확인
    private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent)
        {
            // Stores the raw level extra, defaulting to 0; the value is not divided by the scale
            // extra.
            serviceBatteryLevel = intent.getIntExtra("level", 0);
        }
    };

    private BroadcastReceiver myWifiRssiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Converts the new RSSI in dBm into a level from 0 to 4 with five buckets, so
            // GetServiceInfo reports the bucket.
            serviceConnectRSSI = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI,0);
            serviceConnectRSSI = WifiManager.calculateSignalLevel(serviceConnectRSSI, 5);
        }
    };

    //subr 통신사 신호 세기 리스너
    private PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        // Registered in onCreate and removed in onDestroy; it only passes the update on to the
        // base class.
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
        }
    };

    /**
     * Opens the URL with the package set on the intent; if no activity handles it, Unity gets a
     * log line and a JavaWhatsappMarket message so it can send the user to the store.
     */
    public void OpenWhatsapp(String url){        
        Log.d("OpenWhatsapp", "OpenWhatsapp url : " + url);
        UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", "OpenWhatsapp url : " + url);

		try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage("com.whatsapp");
            Log.d("OpenWhatsapp", "OpenWhatsapp startActivity, uri : " + uri.toString());
            UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", "OpenWhatsapp startActivity");
            startActivity(intent);

        }catch (ActivityNotFoundException e){
            String strMessage = "Whatsapp have not been installed : " + e.toString();
            Log.d("OpenWhatsapp", strMessage);
            UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", strMessage);
            // The argument is the string "null"; only the message name tells Unity what to do
            // next.
            UnityPlayer.UnitySendMessage(unityGameObjectName, "JavaWhatsappMarket", "null");
        }
    }

    /**
     * Works like OpenWhatsapp with another package; a missing app is reported to Unity as
     * JavaMessengerMarket, and the log tags reuse the OpenWhatsapp text.
     */
    public void OpenMessenger(String url){        
        Log.d("OpenWhatsapp", "OpenMessenger url : " + url);
        UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", "OpenWhatsapp url : " + url);

		try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage("com.facebook.orca");
            Log.d("OpenWhatsapp", "OpenMessenger startActivity, uri : " + uri.toString());
            UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", "OpenWhatsapp startActivity");

            startActivity(intent);

        }catch (ActivityNotFoundException e){
            String strMessage = "Messenger have not been installed : " + e.toString();
            Log.d("OpenWhatsapp", strMessage);
            UnityPlayer.UnitySendMessage(unityGameObjectName, "AndroidLog", strMessage);
            UnityPlayer.UnitySendMessage(unityGameObjectName, "JavaMessengerMarket", "null");
        }
    }

    /**
     * Sends the API level number as a string, for example "30", to Unity's GetOSVersion.
     */
    public void GetOsVersion() {
        UnityPlayer.UnitySendMessage(unityGameObjectName, "GetOSVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
    }

    /**
     * Reapplies the immersive flags from onCreate, for Unity to call after something reveals the
     * system bars.
     */
    public void ReSizeScreen() {
        playerView.setSystemUiVisibility(uiOption);
    }
}
