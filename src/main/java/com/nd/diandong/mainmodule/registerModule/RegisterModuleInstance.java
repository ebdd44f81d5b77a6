package com.nd.diandong.mainmodule.registerModule;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.Register;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

/**注册模块单例**/
public class RegisterModuleInstance { 
	/**注册线程标志位**/
	private boolean threadFlag;
	/**注册线程**/
	private RegisterThread registerThread;
	
	private static RegisterModuleInstance instance = new RegisterModuleInstance();
	public static RegisterModuleInstance getInstance(){
		return instance;
	}
	public RegisterModuleInstance(){
		threadFlag = false;
		
	}
	/**获取线程标志**/
	public boolean isThreadFlag() {
		return threadFlag;
	}
	/**重新发起注册**/
	public void restartRegister(){
		try{
			//删除之前注册信息
			DBModuleInstance.getInstance().deleteRegister();
			//重新设置默认值
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			mmi.setRegisterFlag(false);
			mmi.setRegister(new Register());
			//启动注册线程
			this.startRegisterThread();
		}catch(Exception e){
			LogUtil.e("registerModule", "Exception:", e);
		}
	}
	/**设置线程标志**/
	public void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}
	/**启动注册线程**/
	public void startRegisterThread(){
		try{
			LogUtil.i("registerModule", "开始注册线程的标志位:" + this.threadFlag);
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			ConnManager cm = ConnManager.getInstance();
			if(!mmi.isRegisterFlag() && !this.isThreadFlag() && cm.isConnecting(mmi.getContext())){
				this.threadFlag = true;
				registerThread = new RegisterThread();
				registerThread.start();
			}
		}catch(Throwable e){
			LogUtil.e("registerModule", "Exception:", e);
		}
	}
	/**
	 * 停止注册
	 */
	public void stopRegister(){
		try{
			if(this.registerThread != null){
				this.registerThread.stop();
			}
		}catch(Throwable e){
			LogUtil.e("registerModule", "Exception:", e);
		}
	}
}
