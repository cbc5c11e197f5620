package org.ixvetec.themes.classic.land;

import java.util.ArrayList;

import org.ixvetec.themes.classic.PlatformPage;
import org.ixvetec.themes.classic.PlatformPageAdapter;

/** 九宫格平台列表，横屏模式 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

}
