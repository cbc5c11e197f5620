package org.ixvetec.themes.classic.port;

import java.util.ArrayList;

import org.ixvetec.themes.classic.PlatformPage;
import org.ixvetec.themes.classic.PlatformPageAdapter;

/** 九宫格平台列表，竖屏模式 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

}
