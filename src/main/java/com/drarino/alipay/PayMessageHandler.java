/*
 * Main-looper Handler that routes payment messages to one AlipayPayController by message.what. The
 * controller posts 10005 to show the progress dialog and 10006 when SecurePayer refuses to start.
 * PayRunnable posts 10001 with the result string, which closes the dialog and parses the result,
 * and 10004 starts a payment with the URL carried in obj. Exceptions from any branch are logged
 * and swallowed, so the looper keeps running.
 */
package com.drarino.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.drarino.installer.ProtocolUtils;

final class PayMessageHandler extends Handler {
	final AlipayPayController controller;
	
	PayMessageHandler(AlipayPayController ctrl, Looper looper) {
		super(looper);
		
		controller = ctrl;
	}

    @Override
    public final void handleMessage(Message message) {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage");

        try {
            // obj is null for 10005 and 10006 and a String otherwise; a non-String obj throws here
            // for any code and is caught below.
            String strRet = (String) message.obj;
            
            switch (message.what) {
            case 10001: // RQF_PAY
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage RQF_PAY: " + strRet);
                controller.dismissDialog();
                controller.handlePayResult(strRet);
                break;
                
            case 10005: // RQF_PAY_NOTIFY
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage RQF_PAY");
                controller.dismissDialog();
                // The old dialog is dismissed before the field is overwritten, so at most one
                // dialog stays referenced.
                controller.progressDialog = ProtocolUtils.createProgressDialog(AppHelper.getRootView().getContext(), "\u6b63\u5728\u652f\u4ed8");
                break;
                
            case 10004: // RQF_REQUEST_PAY
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage RQF_REQUEST_PAY: " + strRet);
                controller.handlePay(strRet);
                break;
                
            case 10006: // RQF_PAY_FAIL_NOTIFY
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage RQF_PAY_FAIL_NOTIFY");
                controller.dismissDialog();
                break;
            }

            // Codes not listed fall through the switch with only the log line above.
            super.handleMessage(message);
        } catch (Exception e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handleMessage exception: " + e.toString());
        }
    }
}
