/*
 * Receives share results from the Tencent SDK and shows a toast for success, failure or
 * cancellation. Each callback posts a coded message to resultHandler, which shows the toast on the
 * thread that created the listener. After detach() the callbacks post nothing.
 */
package com.welrenia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welrenia.application.PKMApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 自定义返回信息接口实现
 *
 */
public class BaseUiListener implements IUiListener {
        private final String logTag = BaseUiListener.class.getSimpleName();

        /**
         * Codes used only between the callbacks and resultHandler; they need only differ from one
         * another.
         */
        private static final int MSG_SHARE_SUCCESS = 0;
        private static final int MSG_SHARE_FAILED = 1;
        private static final int MSG_SHARE_CANCELLED = 2;
        private Context context;
        private String shareTitle;
        /**
         * Once set by detach it is never cleared, so a detached listener stays silent for good.
         */
        private boolean detached;

        public BaseUiListener() {}

        public BaseUiListener(Context context) {
            this.context = context;
        }

        public BaseUiListener(Context context, String title) {
            this.context = context;
            this.shareTitle = title;
        }

        /**
         * 在主线程中提示分享结果
         */
        private Handler resultHandler = new Handler() {
            // Built with the no-argument Handler constructor, so it runs on the looper of the
            // constructing thread, which must have one; unknown codes show nothing.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHARE_SUCCESS:
                        PKMApplication.showToast("分享成功", context);
                        break;
                    case MSG_SHARE_FAILED:
                        PKMApplication.showToast("分享失败", context);
                        break;
                    case MSG_SHARE_CANCELLED:
                        PKMApplication.showToast("取消分享", context);
                        break;
                }
            }
        };

        public void detach() {
            detached = true;
        }

        @Override
        public void onCancel() {
            if (!detached) {
                LogUtil.debug(logTag, "取消");
                // obtainMessage takes a pooled Message already targeted at resultHandler.
                Message msg = resultHandler.obtainMessage();
                msg.what = MSG_SHARE_CANCELLED;
                resultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(final Object response) {
            if (!detached) {
                LogUtil.debug(logTag, "分享成功");
                Message msg = resultHandler.obtainMessage();
                msg.what = MSG_SHARE_SUCCESS;
                msg.obj = response;
                resultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(UiError e) {
            if (!detached) {
                LogUtil.debug(logTag, "分享失败");
                Message msg = resultHandler.obtainMessage();
                msg.what = MSG_SHARE_FAILED;
                msg.obj = e;
                resultHandler.sendMessage(msg);
            }
        }
    }
