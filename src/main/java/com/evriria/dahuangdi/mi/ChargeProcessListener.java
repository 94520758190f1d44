/*
 * Receives the Xiaomi payment result and shows a matching toast on the activity passed to Init.
 * finishPayProcess only maps the result code to an internal message id, and the handler turns that
 * id into a toast, so Init must run before any result arrives.
 */
package com.evriria.dahuangdi.mi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

public class ChargeProcessListener implements OnPayProcessListener {
    private MainActivity mInstance = null;

    public void Init(MainActivity context) {
        mInstance = context;
    }

    @Override
    public void finishPayProcess(int code) {
        // Code 0 gives the success toast; -12 and -18004 both fall through to the final else and
        // give the cancel toast; -18003, -18006 and -102 each get their own message; any other
        // code shows nothing.
        if (code == 0) {
            handler.sendEmptyMessage(10000);
        } else if (code != -12 && code != -18004) {
            if (code == -18003) {
                handler.sendEmptyMessage(30000);
            } else if (code == -18006) {
                handler.sendEmptyMessage(40000);
            } else if (code == -102) {
                handler.sendEmptyMessage(50000);
            }
        } else {
            handler.sendEmptyMessage(20000);
        }

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    Toast.makeText(mInstance, "购买成功", Toast.LENGTH_SHORT).show();
                    break;
                case 20000:
                    Toast.makeText(mInstance, "取消购买", Toast.LENGTH_LONG).show();
                    break;
                case 30000:
                    Toast.makeText(mInstance, "购买失败", Toast.LENGTH_LONG).show();
                    break;
                case 40000:
                    Toast.makeText(mInstance, "正在执行，不要重复操作", Toast.LENGTH_LONG).show();
                    break;
                case 50000:
                    Toast.makeText(mInstance, "您还没有登陆，请先登陆", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }

            ;
        }

        ;
    };
}
