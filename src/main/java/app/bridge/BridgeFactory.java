/*
 * Creates one instance of each service implementation in the constructor and hands them out
 * through the Services getters, so repeated calls return the same shared objects.
 */
package app.bridge;

import app.config.DownloadControl;
import app.config.DownloadStateManager;
import app.config.DeviceInfo;
import app.config.Logger;
import app.config.Session;
import app.config.Services;

public class BridgeFactory implements Services {
	AppLogger logger;
	DownloadStateManager storage;
	PlatformBridge platform;
	AppPreferences utils;


	public BridgeFactory() {
		// If any constructor throws, the message is printed and that field and the ones after it
		// stay null, so their getters then return null.
		try {
			logger = new AppLogger();
			storage = new DownloadStateManager();
			platform = new PlatformBridge();
			utils = new AppPreferences();
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
	}
	
	

	@Override
	public Session getSession() {
		// Session calls are served by the AppPreferences instance.
		return this.utils;
	}

	@Override
	public Logger getLogger() {
		return this.logger;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return this.platform;
	}
	
	@Override
	public DownloadControl getDownloadControl() {
		return this.storage;
	}
}
