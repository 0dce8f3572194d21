/*
 * Shows a full-screen splash that first makes sure WRITE_EXTERNAL_STORAGE is held, which is needed
 * for writing to external storage, where MainActivity copies its database. If the permission is
 * already held, setupViews starts a 3.5-second countdown that opens MainActivity when it ends, or
 * at once when skip is tapped. Otherwise PermissionHelper requests it, and the result returns
 * through onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied. A denial leads either to the app settings dialog, whose return is handled
 * in onActivityResult, or to a dialog offering to ask again or quit.
 */
package com.garrofen.javabook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.garrofen.javabook.utils.PermissionHelper;
import com.garrofen.javabook.widgets.MessageDialog;

import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {
    /**
     * The single permission requested. onPermissionsGranted compares this array's length with the
     * granted list.
     */
    public static final String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Matched against the code in each permission callback, so results for other requests are
     * ignored.
     */
    private static int requestCode=0x11;
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashImage;
    private TextView copyrightView;
    /**
     * Null until setupViews runs, which is why onDestroy checks it. The skip view only gets its
     * listener in setupViews, so onClick finds the timer set.
     */
    SplashActivity.SkipCountDownTimer countDownTimer;
    protected Window window;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口大小
        window = getWindow();
        // From Lollipop the window goes full screen and hides the status bar. On KitKat only the
        // status bar turns translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View view = LayoutInflater.from(SplashActivity.this).inflate(R.layout.activity_splash, null);
        setContentView(view);
        // The countdown starts only once the permission is held, so it does not run while the
        // permission prompt is showing.
        if(PermissionHelper.hasPermissions(SplashActivity.this,permissions)){
            setupViews();
        }else{
            PermissionHelper.requestPermissions(SplashActivity.this,"下面运行"+this.getResources().getString(R.string.app_name)+"所必须要的权限，请允许",requestCode,permissions);//请求权限
        }

    }

    private void setupViews(){
        container=findViewById(R.id.splash_container);
        copyrightView=findViewById(R.id.tv_copyright) ;
        skipView=findViewById(R.id.skip_view) ;
        skipView.setOnClickListener(SplashActivity.this);
        splashImage=findViewById(R.id.iv_splash) ;
        //计时器
        countDownTimer=new SkipCountDownTimer(3500,1000);
        countDownTimer.start();
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        // The end year comes from the device clock at runtime.
        copyrightView.setText(String.format("Copyright © 2015-%d java学习",year));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home, so the back key cannot leave the splash.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.skip_view:
                // Cancelling first stops onFinish from opening MainActivity a second time.
                countDownTimer.cancel();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity, which implements its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(SplashActivity.requestCode==requestCode){
            // With one requested permission, setupViews runs only when the granted list has
            // exactly one entry.
            if(permissions.length==perms.size()){
                setupViews();
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(SplashActivity.requestCode==requestCode){
            // (Optional) Check whether the user denied permissions and checked NEVER ASK AGAIN.
            // This will display a dialog directing them to enable the permission in app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                        .setTitle("必需权限")
                        .build()
                        .show();
            }else {
                // Rechecks before showing the dialog. OK asks again with the same request code, so
                // this method can run repeatedly until the permission is granted, permanently
                // denied, or the user cancels.
                if(!EasyPermissions.hasPermissions(this,permissions)){
                    MessageDialog dialog=new MessageDialog(SplashActivity.this);
                    dialog.setTitle("必需权限");
                    dialog.setMessage("请允许所需要的权限,否则APP无法正常工作");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel closes the dialog and ends the splash without opening
                            // MainActivity.
                            dialog.dismiss();
                            finish();
                        }
                    });

                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            PermissionHelper.requestPermissions(SplashActivity.this,"下面运行本应用所必须要的权限，请允许",SplashActivity.requestCode,permissions);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppSettingsDialog opens the settings screen with this request code, so this runs when the
        // user returns from it.
        if(requestCode==AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
            // If the user came back from settings without granting, the dialog offers to open the
            // settings dialog again or to quit.
            if(!PermissionHelper.hasPermissions(SplashActivity.this,permissions)){

                MessageDialog dialog=new MessageDialog(SplashActivity.this);
                dialog.setTitle("必需权限");
                dialog.setMessage("请允许所需要的权限,否则APP无法正常工作");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        new AppSettingsDialog.Builder(SplashActivity.this)
                                .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                                .setTitle("必需权限")
                                .build()
                                .show();
                    }
                });
                dialog.show();
            }
        }
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // A timer left running would open MainActivity again after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * 计时器
     */
    class SkipCountDownTimer extends CountDownTimer {
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label changes just before MainActivity starts and this activity finishes.
            skipView.setText("正在跳转");
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 truncates, so 2499 ms shows 2.
            skipView.setText(String.format("点击跳过 %d",millisUntilFinished / 1000));
        }
    }
}
