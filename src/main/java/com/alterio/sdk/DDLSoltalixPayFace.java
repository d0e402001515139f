/*
 * Shows a six-button purchase screen and starts a TGPlatform payment for the product and price
 * tied to the tapped button. onClick stores the chosen price and product id in fields, and
 * ruSDKPay reads them to build the request. Payment runs only once SDKInterfaceImpl.serverID has
 * been set. The static ispayment flag is true from the moment a request is sent until this
 * activity is destroyed. Every lifecycle callback is forwarded to TGPlatform, and the toolbar
 * created in onCreate is released in onDestroy.
 */
package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.SDKManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.soltalix.engine.TGPlatform;
import ru.soltalix.event.PaymentEvent;
import ru.soltalix.event.handler.PaymentHandler;
import ru.soltalix.manager.PaymentManager;

public class DDLSoltalixPayFace extends Activity implements View.OnClickListener {

	/**
	 * Static, so it is shared across instances and readable from outside; only this activity sets
	 * it, true in ruSDKPay and false in onDestroy.
	 */
	public static boolean ispayment = false;
	
	String TAG = "Unity";
	/**
	 * Written by onClick and read by ruSDKPay, so a purchase always uses the values from the most
	 * recent button tap.
	 */
	private float price =0;
	private String productID = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showView();
		// Paired with releaseToolbar in onDestroy.
		TGPlatform.getInstance().createToolbar(this);
	}
	
	public void showView(){
		// The layout and view ids are looked up by resource name at runtime, so these names must
		// exist in the packaged layout.
		setContentView(ResourceUtil.getLayoutId(this, "alterio_soltalix_pay"));
		findViewById(ResourceUtil.getId(this, "mibi_returnbutton")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_1")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_2")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_3")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_4")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_5")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(this, "mibi_pay_6")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button fixes a price and product pair; for example, mibi_pay_3 sets price to 379
		// and productID to GOLD11, and ruSDKPay(379f) then sends both.
		if (v.getId() == ResourceUtil.getId(this, "mibi_pay_1")) {
			price = 75;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD9;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_pay_2")) {
			price = 229;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD10;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_pay_3")) {
			price = 379;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD11;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_pay_4")) {
			price = 749;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD12;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_pay_5")) {
			price = 1490;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD13;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_pay_6")) {
			price = 3790;
			productID = PayContants.RU_3GUNS_DANCECITY_GOLD14;
		}else if (v.getId() == ResourceUtil.getId(this, "mibi_returnbutton")) {
			price = 0;
			productID = null;
			finish();
			return;
		}
		
		// With no serverID, a tap stores the selection but sends nothing.
		if (price > 0 && productID != null && SDKInterfaceImpl.serverID != null) {
			ruSDKPay(price);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void ruSDKPay(float amount){
		// Repeats the caller's check, so a direct call also sends nothing without a server id.
		if (SDKInterfaceImpl.serverID == null) {
			return;
		}
		
		ispayment = true;
		PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
		request.setProductId(productID);
		request.setAmount(amount);
		request.setServerId(SDKInterfaceImpl.serverID);
		// Pattern "SS" prints milliseconds with at least two digits, so a value of 123 ms gives
		// three digits and the stamp is 16 or 17 characters long.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmssSS");
		Date curDate=new Date(System.currentTimeMillis());
		String str=formatter.format(curDate);
		// gameExtra is the shared payment string plus "_" plus the stamp, so requests differ from
		// one another by send time.
		String gameextra = SDKManager.paymentString+"_"+str;
		request.setGameExtra(gameextra);
		// All four outcomes are only logged; nothing is reported back to the caller or the game
		// from here.
		TGPlatform.getInstance().getPaymentManager().requestPay(this, request, new PaymentHandler() {
			@Override
			protected void onPaymentSuccess(PaymentEvent event) {
				Log.d(TAG, "======ruSDKPay onPaymentSuccess orderID:"+event.getOrderId());
			}
			
			@Override
			protected void onUserCancel() {
				Log.d(TAG, "======ruSDKPay onUserCancel");
			}
			
			@Override
			protected void onPaymentFailed() {
				Log.d(TAG, "======ruSDKPay onPaymentFailed");
			}
			
			@Override
			protected void onPaymentInProcess() {
				Log.d(TAG, "======ruSDKPay onPaymentInProcess");
			}
		});
	
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before teardown so that outside readers see no payment in progress once the
		// screen is gone.
		ispayment = false;
		super.onDestroy();
		TGPlatform.getInstance().releaseToolbar(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets TGPlatform handle the results of any screens it opened before the base class runs.
		TGPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    protected void onResume() {
		TGPlatform.getInstance().onActivityResume(this);
        super.onResume();
    }
 
    @Override
    protected void onPause() {
    	TGPlatform.getInstance().onActivityPause(this);
        super.onPause();
    }
    
    @Override
	protected void onStart() {
    	TGPlatform.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() { 
		TGPlatform.getInstance().onActivityStop(this);
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
