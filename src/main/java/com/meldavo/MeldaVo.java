package com.meldavo;

import android.content.res.Resources;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.meldavo.models.UserInfo;
import com.meldavo.util.AnalyticsManager;
import com.meldavo.util.StringConstant;

import me.kiip.sdk.Kiip;

/**
 * 
 * @brief Application class. (application lifecycle)
 *
 */
public class MeldaVo extends MultiDexApplication {
	
	@Override
    public void onCreate() {
		super.onCreate();
		
		// analytics setup
		AnalyticsManager.getInstance().initApplication( this );
		
		// new UserInfo instance
		StringConstant.userInfoInst = new UserInfo();
		
		// Kiip is only set up above API 10; on older devices Kiip.getInstance() gets no instance
		// from here.
		if (Build.VERSION.SDK_INT > 10)
		{
			// set up the public_key & private_key
			Kiip kiip = Kiip.init(this, "YOUR_KIIP_APP_KEY", "YOUR_KIIP_APP_SECRET");
			
			// set up the Kiip
			Kiip.setInstance(kiip);
		}
	}
	
	
	@Override
	public Resources getResources() {
		// Every resource lookup in the app goes through the analytics manager, which receives the
		// platform resources to wrap.
		return AnalyticsManager.getInstance().getResources( super.getResources() );
	}
}
