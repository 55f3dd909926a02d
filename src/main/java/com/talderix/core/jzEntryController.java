/*
 * Connects a host Activity to a native library. The Activity's lifecycle, permission and
 * accelerometer callbacks go to the JNI methods, and static helpers handle file, path, text-input,
 * device-ID and URL requests from native code. sContext and sInstance are read without checks, so
 * both must be set before onCreate or getRootPath runs. onCreate loads the config, copies the
 * bundled asset into the resource folder under getRootPath, installs the shared jzGLWindow as the
 * content view and passes a screen-size bucket to native. Whether storage access is granted
 * decides which folder getRootPath picks, and that state is reported to native after the settings
 * screen or permission dialog returns.
 */
package com.talderix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.R;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*  Activity整个生命周期和系统事件响应管理器  */


public class jzEntryController {


    static {
        // The library loads when this class is first initialised, so every jni method is bound
        // before any instance or static helper can call it.
        System.loadLibrary("native-lib");
    }

    /**
     * This is the host Activity, and most helpers dereference it with no null check, so it must be
     * assigned before onCreate or any static helper runs.
     */
    public static Activity sContext = null;
    /**
     * The constructor sets this; getRootPath calls a native method through it, so a controller
     * must exist before that path is worked out.
     */
    public static jzEntryController sInstance = null;

    /**
     * onCreate assigns this; inputText posts to it, so text input only works after onCreate.
     */
    private static jzGLWindow sGLWindow = null;
    /**
     * The all-files settings screen and the runtime permission dialog share this one request code,
     * so both result callbacks below test for the same value.
     */
    private static final int REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES = 1;

    public native int jniGetOrientation(String pURL);
    public native void	jniInitConst(int pDevicePlatform, String pFolder);
    public native void	jniLoadConfig(int pLanguage, String pPathTXT);
    public native void	jniOnGrandPermissionResult(boolean pResult);
    public native void	jniOnPause();
    public native void	jniOnResume();
    public native void	jniSetToken(String pToken);
    public native void	jniUpdateAcceleration(float x, float y, float z);
    /**
     * getRootPath treats a return value of 1 as a request for the shared-storage project folder.
     */
    public native int jniGetProjectLocation();

    public jzEntryController()
    {
        sInstance = this;
    }

    private final void ______JNI___________________________________() { }
    private final void ______Override_Activity___________________________________() { }
    /**
     * This receives the result of the settings screen that jumpToGrandPermission opens on API 30
     * and above. resultCode is ignored and access is checked again, so native learns the real
     * current state whichever button the user pressed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES)
        {
            boolean GrandPermission = !needJumpToGrandPermission();
            jniOnGrandPermissionResult(GrandPermission);

        }
    }

    /**
     * Back presses are ignored here and nothing is sent to native.
     */
    public void onBackPressed(){}

    /**
     * The steps run in this order: the config loads first, then getRootPath, which reads
     * permission state and asks native, picks the folder that receives the asset copy and is later
     * passed to jniInitConst.
     */
    public void onCreate(Bundle savedInstanceState){
		/*Initialize configuration*/

        jniLoadConfig(getSystemLanguage(), getConfigFilepath());
        /*Initialize resource file*/
        String lResourcePath = getRootPath() + "resource/";
        (new File(lResourcePath)).mkdirs();
        String [] lResourceList =
                {
                        "asset.dat"
                };
        // FileOutputStream truncates an existing file, so asset.dat is copied over again on every
        // start.
        copyFileFromAssets(sContext, lResourceList[0], lResourcePath + lResourceList[0]);

        sContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, or Android throws.
        sContext.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sGLWindow = jzGLWindow.getInstance(sContext);
        sContext.setContentView(sGLWindow);
        int screenNum = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        sContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The display height in pixels is bucketed: up to 480 gives 0, 720 gives 1, 1080 gives 2,
        // 1440 gives 3, 2160 gives 4, and anything taller gives 5. For example, a height of 1200
        // gives 3. The height reflects the orientation at the moment onCreate runs.
        if (outMetrics.heightPixels <=480) screenNum = 0;
        else if (outMetrics.heightPixels <=720) screenNum = 1;
        else if (outMetrics.heightPixels <=1080) screenNum = 2;
        else if (outMetrics.heightPixels <=1440) screenNum = 3;
        else if (outMetrics.heightPixels <=2160) screenNum = 4;
        else screenNum = 5;

        jniInitConst(screenNum, getRootPath());

    }

    public void onPause(){ jniOnPause(); }
    public void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults)
    {
        if (requestCode == REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES)
        {
            // grantResults is never read; access is checked again with needJumpToGrandPermission,
            // the same test the settings-screen path uses.
            boolean GrandPermission = !needJumpToGrandPermission();
            jniOnGrandPermissionResult(GrandPermission);

        }
    }
    public void onResume() { jniOnResume(); }

    private final void ______Override_SensorEventListener___________________________________() { }
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    public void onSensorChanged(SensorEvent event)
    {
        Sensor lSensor = event.sensor;
        switch (lSensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                float [] lValues = event.values;
                // Each axis is converted from m/s² to multiples of 9.8, so a device lying flat
                // reports about 1.0 on z; the event's own array is changed in place.
                for (int i = 0; i < 3; i++) lValues[i] /= 9.8f;
                jniUpdateAcceleration(lValues[0], lValues[1], lValues[2]);
                break;
            // Other sensor types are ignored.
            default: return;
        }
    }

    private final void ______Action___________________________________() { }
    //sys method: 0 for any Chinese locale, 1 otherwise
    public static int getSystemLanguage(){
        Locale lLocale = Locale.getDefault();
        String lLanguage = lLocale.getLanguage();
        if (lLanguage.equalsIgnoreCase("zh"))
        {
            return 0;
        }
        return 1;
    }

    //copy asset file
    public static void copyFileFromAssets(Context context,String oldPath,String newPath){
        try {
            // A missing asset throws IOException, which is printed and leaves newPath untouched;
            // copyFile closes the stream in its finally block before the next line runs.
            InputStream inputStream = context.getAssets().open(oldPath);
            copyFile(inputStream,newPath);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //copy file from inputSteam
    public static boolean copyFile(InputStream oldPathStream,String newPath){
        // This method owns the input stream and closes it in finally whether or not the copy
        // succeeds. It returns true only after every byte is written and the output is closed; a
        // missing parent folder makes the FileOutputStream constructor throw, and the result is
        // false.
        try {

            File newFile = new File(newPath);
            FileOutputStream fos =new FileOutputStream(newFile);
            byte[] buffer = new byte[1024*10];
            int count = 0;

            // read returns -1 at end of stream, which ends the loop; data is copied in chunks of
            // up to 10240 bytes.
            while ((count = oldPathStream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                oldPathStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final void inputText(final String pText)
    {
        // Posting to the view builds the dialog on the UI thread, whichever thread calls this.
        sGLWindow.post(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog lDialog = new AlertDialog.Builder(sContext, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
                final EditText lEditText=new EditText(sContext);
                lEditText.setText(pText);
                // The starting text is selected, so typing replaces it.
                lEditText.selectAll();

                lEditText.setFocusable(true);
                lEditText.setFocusableInTouchMode(true);
                lEditText.requestFocus();

                final InputMethodManager lInputMethodManager=(InputMethodManager) sContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs 100 ms after the current runnable finishes, which is after
                // lDialog.show() below, so the field is on screen when the keyboard is requested.
                lEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lInputMethodManager.showSoftInput(lEditText,InputMethodManager.SHOW_FORCED);
                    }
                }, 100);

                lDialog.setView(lEditText);
                // Only this button reports back to native, passing the edited text to
                // jniEndedInput; the No button and any other dismissal send nothing.
                lDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String lInputText = lEditText.getText().toString();
                        jzGLWindow.getInstance(sContext).jniEndedInput(lInputText);
                        lInputMethodManager.hideSoftInputFromWindow(lEditText.getWindowToken(), 0);
                    }
                });
                lDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        lInputMethodManager.hideSoftInputFromWindow(lEditText.getWindowToken(), 0);
                    }
                });
                lDialog.show();

            }
        });
    }

    public static final boolean createFolder(String pFolder)
    {
        File lFile = new File(pFolder);
        // mkdirs returns false both when the folder already exists and when creation fails, so
        // false alone does not mean an error.
        return lFile.mkdirs();
    }

    public static final boolean deleteFile_(String pFilepath)
    {
        // A directory goes through deleteFolder and returns true whatever the outcome; a file
        // returns File.delete's result, which is false for a missing path.
        if (new File(pFilepath).isDirectory())
        {
            deleteFolder(pFilepath);
            return true;
        }
        else
            return new File(pFilepath).delete();
    }

    /**
     * Deletes a folder's contents recursively, then the folder itself. A missing path returns at
     * once, and a path to a plain file is left alone.
     */
    public static void deleteFolder(String pFolder){
        File lFile = new File(pFolder);
        if (!lFile.isFile()){
            if (!lFile.exists())
                return;
            String[] files = lFile.list();
            File temp = null;
            for(int i = 0; i < files.length; i++){
                // This avoids a doubled separator when pFolder already ends with one.
                if(pFolder.endsWith(File.separator)){
                    temp = new File(pFolder + files[i]);
                }
                else{
                    temp = new File(pFolder + File.separator + files[i]);
                }
                if (temp.isFile()){
                    deleteFile_(pFolder + "/" + temp.getName());
                }
                if(temp.isDirectory()){
                    deleteFolder(pFolder + "/" + files[i]);
                }
            }
            // This runs once the children are gone, because File.delete fails on a non-empty
            // directory.
            lFile.delete();
        }

    }

    public static String getConfigFilepath()
    {
        // The config file always lives in the app-specific external files folder, whatever the
        // storage permission, unlike the folder getRootPath picks.
        String rExternalFile = sContext.getExternalFilesDir(null).getAbsolutePath();
        if (!rExternalFile.endsWith("/")) rExternalFile += "/";
        rExternalFile += "system_config.dat";
        return rExternalFile;
    }

    public static final String getDeviceID()
    {
        // A value already stored under device_id in these preferences is returned before anything
        // is derived.
        String lDeviceID = sContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null);
        if (lDeviceID != null) return lDeviceID;

        UUID lUUID = null;
        try
        {
            String lAndroidID = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android ID is compared with one fixed value. On a match, the telephony device ID
            // is hashed instead, or a random UUID is used if that ID is null.
            if (lAndroidID.equalsIgnoreCase("9774d56d682e549c"))
            {
                String lDeviceID_ = ((TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                lUUID = lDeviceID_ != null ? UUID.nameUUIDFromBytes(lDeviceID_.getBytes("utf8")) : UUID.randomUUID();
            }
            else
            {
                // nameUUIDFromBytes builds a name-based MD5 UUID, so the same Android ID always
                // gives the same string.
                lUUID = UUID.nameUUIDFromBytes(lAndroidID.getBytes("utf8"));
            }
            return lUUID.toString();
        }
        catch (SecurityException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Returns the folder's entry names, minus those that start with a dot, in String order, which
     * is case-sensitive, so B sorts before a. Callers first check that the path is an existing
     * directory, because list() returns null otherwise.
     */
    private final static ArrayList<String> getFileArrayList(String pFolder)
    {
        ArrayList<String> rValue = new ArrayList<String>();
        File lFile = new File(pFolder);
        String [] lFileList = lFile.list();
        for (int i = 0; i < lFileList.length; i++)
        {
            if (lFileList[i].charAt(0) != '.') rValue.add(lFileList[i]);
        }
        Collections.sort(rValue);
        return rValue;
    }

    public final static int getFileIsFolder(String pFolder)
    {
        int rValue = 0;
        File lFile = new File(pFolder);
        // Returns 1 for an existing directory and 0 for a missing path or a plain file.
        if (lFile.exists() && lFile.isDirectory()) rValue = 1;
        return rValue;
    }

    public final static String [] getFileList(String pFolder)
    {
        String [] rValue = null;
        File lFile = new File(pFolder);
        // If the path is not a directory, the result is null, not an empty array.
        if (lFile.exists() && lFile.isDirectory())
        {
            ArrayList<String> lArrayList = getFileArrayList(pFolder);
            rValue = new String[lArrayList.size()];
            for (int i = 0; i < lArrayList.size(); i++) rValue[i] = lArrayList.get(i);
        }
        return rValue;
    }

    public final static int [] getFileListIsFolder(String pFolder)
    {
        int [] rValue = null;
        File lFile = new File(pFolder);
        if (!lFile.exists() || !lFile.isDirectory()) return rValue;
        ArrayList<String> lArrayList = getFileArrayList(pFolder);
        rValue = new int[lArrayList.size()];
        // Entry i is 1 when the i-th name from getFileList is a folder. Both use getFileArrayList,
        // so the two arrays line up as long as the folder does not change between calls.
        for (int i = 0; i < lArrayList.size(); i++)
        {
            File lFile_ = new File(lFile.getPath() + "/" + lArrayList.get(i));
            rValue[i] = lFile_.isDirectory() ? 1 : 0;
        }
        return rValue;
    }

    public final static int getFileListLength(String pFolder)
    {
        int rValue = 0;
        File lFile = new File(pFolder);
        // A missing folder and an empty one both give 0.
        if (lFile.exists() && lFile.isDirectory()) rValue = getFileArrayList(pFolder).size();
        return rValue;
    }



    public static String getRootPath()
    {
        String rExternalFile = "";
        // The app-specific folder is used when storage access is missing or native does not return
        // 1. Because of short-circuit evaluation, native is only asked once access is granted.
        // Both results end in a slash, so callers can append names directly.
        if (needJumpToGrandPermission() || sInstance.jniGetProjectLocation() != 1)
        {
            rExternalFile = sContext.getExternalFilesDir(null).getAbsolutePath();
            if (!rExternalFile.endsWith("/")) rExternalFile += "/";
        }
        else
        {
            rExternalFile =Environment. getExternalStorageDirectory().getAbsolutePath() + "/GDM_PROJECT/";
        }
        return rExternalFile;
    }

    /**
     * Reports whether storage access is still missing. On API 30 and above, all-files access is
     * required; on 23 to 29, both read and write external storage permissions are required; below
     * 23 it returns false.
     */
    public static boolean needJumpToGrandPermission()
    {



        int Sdk_Int = Build.VERSION.SDK_INT;
        if (Sdk_Int >= 30)
        {
            if (!Environment.isExternalStorageManager())
            {
                return true;
            }
        }
        else if (Sdk_Int >= 23)
        {

            List<String> lPermissionList = new ArrayList<String>();
            if (Sdk_Int >= 30)
            {
                String Permission = android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);

            }

            else if (Sdk_Int >= 23)
            {
                String Permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);
                Permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);
            }
            if (lPermissionList.size() > 0)
            {
                return true;
            }
        }

        return false;

    }

    /**
     * Asks for the access that needJumpToGrandPermission checks: on API 30 and above it opens this
     * package's settings screen, and on 23 to 29 it shows the runtime dialog for the missing
     * permissions. If access is already granted or the API is below 23, it does nothing, and no
     * result callback reaches native.
     */
    public static void jumpToGrandPermission()
    {

        int Sdk_Int = Build.VERSION.SDK_INT;
        if (Sdk_Int >= 30)
        {
            if (!Environment.isExternalStorageManager())
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + sContext.getPackageName()));
                sContext.startActivityForResult(
                        intent,REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES
                );
            }
        }
        else if (Sdk_Int >= 23)
        {
            List<String> lPermissionList = new ArrayList<String>();
            if (Sdk_Int >= 30)
            {
                String Permission = android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);

            }

            else if (Sdk_Int >= 23)
            {
                String Permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);
                Permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (sContext.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED)
                    lPermissionList.add(Permission);
            }
            if (lPermissionList.size() > 0)
            {
                String [] addArray = new String[lPermissionList.size()]; //创建当前集合大小的数组
                lPermissionList.toArray(addArray);
                if (Sdk_Int >= 23) ActivityCompat.requestPermissions(sContext, addArray, REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES);


            }
        }

    }


    public static final void openURL(String pURL)
    {
        try
        {
            if (!(pURL.contains("https://") ) && !( pURL.contains("http://"))) pURL = "https://" + pURL;
            Uri lUri = Uri.parse(pURL);
            Intent lIntent = new Intent(Intent.ACTION_VIEW, lUri);
            sContext.startActivity(lIntent);
        }
        catch(Exception ex) {ex.printStackTrace(); }
    }
}
