/*
 * Keeps one in-app billing helper and a stored purchase flag for the whole process. onCreate
 * builds the licence key from five string resources, opens the default shared preferences and sets
 * the default font. It then starts the helper, and once setup succeeds it queries owned items and
 * records a purchase if SKU_FILTERS is owned. promptForUpgrade asks for confirmation, shows a
 * progress dialog and starts the purchase flow. The flow's listener records success, dismisses
 * that dialog and reports to the stored ICallBack. getPurchaseValid reads the same "locked"
 * preference that setUserStatus writes.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.GalnoLia.S9Camera.SlowMotionVideo.billing.IabHelper;
import com.GalnoLia.S9Camera.SlowMotionVideo.billing.IabResult;
import com.GalnoLia.S9Camera.SlowMotionVideo.billing.Inventory;
import com.GalnoLia.S9Camera.SlowMotionVideo.billing.Purchase;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PhotoPerfectApp extends Application{
	/**
	 * Single editor taken from prefs once in onCreate and reused by every setUserStatus call.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences prefs;
	ProgressDialog upgradeDialog;
	/**
	 * Holds the callback from the latest promptForUpgrade call; each call replaces it, so only the
	 * most recent caller hears the purchase outcome.
	 */
	ICallBack callback;
	IabHelper mHelper;
	String base64encodedkey;
	boolean mIsPremium;
	public String SKU_FILTERS = "com.GalnoLia.S9Camera.SlowMotionVideo.slowmoation";
	
	public static final int RC_REQUEST = 201;
	
	public IabHelper getHelper(){
		return mHelper;
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    // Runs when the flow started in promptForUpgrade ends; upgradeDialog was shown just before
	    // that flow began, so both branches below can dismiss it.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        // With no helper, nothing is dismissed, recorded or reported.
	        if (mHelper == null) return;

	        if (result.isFailure()) {
	            Log.d("Error purchasing: ",result+"");
	            upgradeDialog.dismiss();
	            if(callback != null){
	            	callback.onComplete(false);
	            }
	            return;      
	        }     
	        else if (result.isSuccess() && purchase.getSku().equals(SKU_FILTERS)) {
	             Log.d("Thank you for upgrade","");
	             mIsPremium = true;
	             // Writing the flag to preferences lets getPurchaseValid report the upgrade in
	             // later sessions, not only in this process.
	             setUserStatus(true);
	             upgradeDialog.dismiss();
	             if(callback != null){
	            	callback.onComplete(true);
	             }
	        } 
	    }
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d("PAY", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure() || !result.isSuccess()) {
                return;
            }

            // Remember an existing purchase
            Log.d("Purchase Value",""+inv.hasPurchase(SKU_FILTERS));
            // This path only ever sets the flag to true; an inventory without the purchase leaves
            // whatever value is already stored.
            if(inv.hasPurchase(SKU_FILTERS))
            	setUserStatus(true);
              
        }
    };
	
	public void promptForUpgrade(final Activity activity,ICallBack callback){
		
		this.callback = callback;
		
		AlertDialog.Builder upgradeAlert = new AlertDialog.Builder(activity);
		upgradeAlert.setTitle("Upgrade?");
		upgradeAlert.setMessage("Do you want to unlock all Slow/Fast motion speeds?");
		upgradeAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shown before the flow launches so the purchase listener always has a dialog to
				// dismiss; the true argument makes it indeterminate.
				upgradeDialog = ProgressDialog.show(activity, "Please wait", "Upgrade transaction in process", true);
				
				String payload = "";
				// RC_REQUEST is the request code for this flow, and mPurchaseFinishedListener
				// receives its outcome.
				mHelper.launchPurchaseFlow(activity, SKU_FILTERS, RC_REQUEST, mPurchaseFinishedListener, payload);
				
			}
			
		});
		
		upgradeAlert.setNegativeButton("No", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
			
		});
		
		upgradeAlert.show();
	}
	
	public boolean getPurchaseValid(){
		// Returns false until setUserStatus has stored a value.
		return prefs.getBoolean("locked", false);
	}
	
	public void setUserStatus(boolean status){
		edit.putBoolean("locked", status);
		// commit writes synchronously, so the flag is stored before setUserStatus returns.
		edit.commit();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The key is built by trimming key1 to key5 and joining them in this order; it must be
		// complete before IabHelper is constructed below.
		base64encodedkey = getResources().getString(R.string.key1).trim() +
						   getResources().getString(R.string.key2).trim() +
						   getResources().getString(R.string.key3).trim() +
						   getResources().getString(R.string.key4).trim() +
						   getResources().getString(R.string.key5).trim();
		
		// prefs and edit must exist before setup starts, because the inventory listener may call
		// setUserStatus.
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		edit = prefs.edit();
		
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
	    .setDefaultFontPath("fonts/HelveticaNeueLTStd-Lt.otf")
	    .setFontAttrId(R.attr.fontPath)
	    .build());
        
		mHelper = new IabHelper(PhotoPerfectApp.this, base64encodedkey);
        
        mHelper.enableDebugLogging(false);
        
        // Setup finishes asynchronously, so the inventory query is chained inside its listener,
        // where a working helper is known to exist.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
               if (!result.isSuccess()) {
                   Log.d("billing",result+"");
               }
               else if(result.isSuccess()){
            	   ArrayList<String> additionalSkuList = new ArrayList<String>();
            	   additionalSkuList.add(SKU_FILTERS);
            	   // true also asks for item details for the list, which holds only SKU_FILTERS;
            	   // the results go to mGotInventoryListener.
            	   mHelper.queryInventoryAsync(true, additionalSkuList,
		                     mGotInventoryListener);
               }
            }
         });	
        
	}
}
