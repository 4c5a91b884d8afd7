/*
 * Keeps one app-wide instance that shows short messages through a single reused system Toast and
 * also holds a custom overlay view that can be attached to or detached from the WindowManager. The
 * constructor builds the overlay and its window parameters once, from the application context, so
 * the instance is not tied to any Activity. Messages go through show(), which hops to the UI
 * thread. The overlay is added and removed by handleShow and handleHide, wrapped in showRunnable
 * and hideRunnable, and both guard on whether the view already has a parent.
 */
package com.dalradex.dwjassis.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.dwjassis.DwjApp;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.config.AppConstants;
import com.dalradex.dwjassis.manager.ThreadHelper;

/**
 * 自定义Toast
 */
public class CustomToastUtil {
    private static volatile CustomToastUtil instance = null;//单例

    private static String TAG = "CustomToastUtil";

    private View contentView;

    private TextView messageView;//文字信息

    private TextView clickView;

    private ImageView iconView;//显示图片

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Bound to the main Looper, so getInstance() may first be called on any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Toast toast;

    /**
     * Double-checked locking: the volatile field means other threads only see a fully built
     * instance, and the lock is taken only while the instance is still null.
     */
    public static CustomToastUtil getInstance() {
        if (instance == null) {
            synchronized (CustomToastUtil.class) {
                if (instance == null) {
                    instance = new CustomToastUtil();
                }
            }
        }
        return instance;
    }

    private CustomToastUtil() {
        windowManager = (WindowManager) DwjApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        initViews();//初始化View
        initLayoutParams();//初始化布局
    }

    /**
     * 初始化View
     */
    private void initViews() {
        contentView = View.inflate(DwjApp.getInstance().getApplicationContext(), R.layout.view_toast, null);
        messageView = (TextView) contentView.findViewById(R.id.text);
        clickView = (TextView) contentView.findViewById(R.id.tv_click);
        iconView = (ImageView) contentView.findViewById(R.id.icon);

    }

    /**
     * 初始化布局文件
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay's bounds pass to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // The window type depends on the API level: API 18 and below use the system alert type,
        // and newer levels use the toast type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.x = 0;
        // Integer division, e.g. screenHeight = 1920 gives y = 640 - 40 = 600.
        layoutParams.y = AppConstants.screenHeight / 3 - 40;
    }

    public void show(final CharSequence msg) {
        // The text is copied to a String on the caller's thread before posting, so later edits to
        // a mutable CharSequence do not change what is shown; a null msg throws here.
        final String message = msg.toString();
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused, so a later call replaces the text of the current toast
                // instead of queueing a new one.
                if (toast == null) {
                    toast = Toast.makeText(DwjApp.getAppContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast.setText(message);
                    toast.show();

                }
            }
        });
    }

    final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            handleShow();
        }
    };

    final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            handleHide();
        }
    };

    private void handleShow() {
        if (contentView != null) {
            // A null parent means the overlay is not attached; adding an already attached view
            // makes WindowManager throw, so a repeated show does nothing.
            if (contentView.getParent() == null) {
                LogUtil.verbose(TAG, "handleShow");
                windowManager.addView(contentView, layoutParams);

            }
        }

    }

    private void handleHide() {
        if (contentView != null) {
            // This mirrors handleShow: the view is removed only while attached, so a repeated hide
            // does nothing.
            if (contentView.getParent() != null) {
                LogUtil.verbose(TAG, "handleHide");
                windowManager.removeView(contentView);
            }
        }

    }

}
