package com.nd.diandong.mainmodule.quartz;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nd.diandong.android.LogUtil;

/**定时器单例**/
public class QuartzInstance{
	private static QuartzInstance instance = new QuartzInstance();
	private Looper looper;
    private HandlerThread handlerThread;
    QuartzHandler handler;
    private Message message;
	public static QuartzInstance getInstance(){
		return instance;
	}
	public void start(){
		
		LogUtil.i("QuartzInstance", "QuartzInstance start()>>>");

        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();

        looper = handlerThread.getLooper();

        handler = new  QuartzHandler(this,looper );

        message = handler.obtainMessage();
        message.arg1 = 1;

        message.sendToTarget();
	}
	public void stop(){
		if(looper!=null){			
			looper.quit();
			looper = null;
		}
	}

}
