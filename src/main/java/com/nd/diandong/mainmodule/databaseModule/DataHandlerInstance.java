/*
 * Starts or stops the three data-handler singletons together, always in the same order: stat data,
 * then task ads, then app info. It holds no state of its own beyond its singleton.
 */
package com.nd.diandong.mainmodule.databaseModule;

public class DataHandlerInstance {

	public static DataHandlerInstance dataHandlerInstance = new DataHandlerInstance();

	private DataHandlerInstance() {
	}

	public static DataHandlerInstance getInstance() {
		return dataHandlerInstance;
	}

	public void quitAllHandler() {
		StatDataHandlerInstance.getInstance().stop();
		TaskAdvHandlerInstance.getInstance().stop();
		AppInfoHandlerInstance.getInstance().stop();
	}

	public void startAllHandler() {
		StatDataHandlerInstance.getInstance().start();
		TaskAdvHandlerInstance.getInstance().start();
		AppInfoHandlerInstance.getInstance().start();
	}
}
