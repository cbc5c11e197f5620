package org.ixvetec.themes.classic.land;

import java.util.ArrayList;

import org.ixvetec.OnekeyShareThemeImpl;
import org.ixvetec.themes.classic.PlatformPage;
import org.ixvetec.themes.classic.PlatformPageAdapter;

/** 九宫格界面，横屏模式 */
public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Landscape is requested before super.onCreate so the page is built in that orientation.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}

}
