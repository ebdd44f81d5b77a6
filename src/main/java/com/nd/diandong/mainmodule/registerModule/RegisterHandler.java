package com.nd.diandong.mainmodule.registerModule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 注册线程的消息：arg1为1时发起(或重试)注册
 */
public class RegisterHandler extends Handler {

	private RegisterThread registerThread;

	public RegisterHandler(RegisterThread registerThread, Looper looper) {
		super(looper);
		this.registerThread = registerThread;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			registerThread.startRegister();
		}
	}
}
