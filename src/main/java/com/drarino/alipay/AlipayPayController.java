/*
 * Drives one Alipay payment for a browser protocol channel. handlePay first queues a notify
 * message that shows a progress dialog. It then rewrites the alipay URL into an order string and
 * hands it to SecurePayer, whose worker thread later posts the raw result back to the same
 * handler. Because that handler runs on the main looper, dialog creation, dismissDialog and
 * handlePayResult all run on the UI thread and share the progressDialog field. A successful result
 * is dispatched to the channel's callback URL; a failed one stops the protocol.
 */
package com.drarino.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.drarino.installer.ExternalProtocolManager;

import java.net.URLDecoder;

public final class AlipayPayController {
	/**
	 * Package-private so PayMessageHandler can store the dialog it creates; null means no dialog
	 * is referenced.
	 */
	ProgressDialog progressDialog = null;
	
	private Context context = null;
	/**
	 * Channel id handed over by the protocol manager; dispatchUrl forwards the callback only while
	 * this id is still active.
	 */
	private int protocolId = 0;
	/**
	 * Bound to the main looper, so messages sent from the payment worker thread are handled on the
	 * UI thread.
	 */
	private Handler handler = new PayMessageHandler(this, Looper.getMainLooper());

    public AlipayPayController(int channelId) {
    	protocolId = channelId;
    }
    
    final void dismissDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes a second call do nothing; if dismiss throws, the field
                // keeps its old value.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    final void handlePayResult(String resultString)
    {
    	PayResult payResult = new PayResult(resultString);
    	boolean bSucc = false;
        try {
            String strRet = payResult.getSuccessValue();
            // getSuccessValue returns "" unless resultStatus is 9000 and the inner result carries
            // success, so only a case-insensitive "true" takes the success branch.
            bSucc = strRet.equalsIgnoreCase("true");
            if(bSucc)
            {
            	ExternalProtocolManager manager = ExternalProtocolManager.getInstance();
            	// The callback goes back to the channel that started the payment; if that channel
            	// has already stopped, dispatchUrl drops it.
            	manager.dispatchUrl(payResult.getCallBackUrl(), protocolId);
            	
                // getMemo returns "" when the key is absent, so the notice dialog appears only for
                // a non-empty memo.
                if(payResult.getMemo().length() > 0) {
                	Activity activity = AppHelper.getActivity();
                	String msg = payResult.getMemo();
            		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            		builder.setTitle("\u63d0\u793a");
            		builder.setMessage(msg);
            		builder.setPositiveButton("\u786e\u5b9a", null);
            		builder.show();
                }
                
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay pay_result:" + payResult.getCallBackUrl());
            }
            else
            {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay pay_result:fail");
                // Stopping the protocol here releases the browser side of a payment that did not
                // succeed.
                AlipayProtocolHandler.cancelPayment();
            }
        } catch (Exception e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay pay_result exception: " + e.toString());
        }
    }
    
    public final void handlePay(String payurl) {
    	LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handle_pay send RQF_PAY_NOTIFY message");
        Message message3 = new Message();
        // The notify message (RQF_PAY_NOTIFY) is queued before binding and starting the worker, so
        // the progress dialog is requested first.
        message3.what = 10005;
        message3.obj = null;
        handler.sendMessage(message3);
    	
    	try {
    		payurl = URLDecoder.decode(payurl);
    		
    		// replace removes every occurrence of the prefix, not only a leading one.
    		payurl = payurl.replace("alipay://securitypay/?", "");
    		
    		payurl = payurl + "&pay_channel_id=\"10050\"";
    		
        	LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handle_pay payurl=" + payurl);

    		SecurePayer securePayer = new SecurePayer();
    		Activity activity = AppHelper.getActivity();
    		// pay returns false when SecurePayer is already busy; message 10006 then only
    		// dismisses the dialog shown above.
    		boolean bSucc = securePayer.pay(payurl, handler, activity);
    		if (!bSucc) {
                Message message = new Message();
                message.what = 10006;
                message.obj = null;
                handler.sendMessage(message);
    		}
    	} catch (Exception e) {
    		LogCategory.DEFAULT.log(LogLevel.DEBUG, "alipay handle_pay exception: " + e.toString());
    	}
    }		
}
