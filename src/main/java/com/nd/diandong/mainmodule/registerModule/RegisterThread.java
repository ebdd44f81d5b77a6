package com.nd.diandong.mainmodule.registerModule;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.nd.diandong.android.ConnManager;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.config.ModuleConfig;
import com.nd.diandong.android.entity.Register;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.connectionModule.ConnectionModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.AESUtils;
import com.nd.diandong.mainmodule.utils.ObjectUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

/**注册线程**/
public class RegisterThread{
	private Looper looper;
	private HandlerThread handlerThread;
	private RegisterHandler handler;
	private Message message;
	/**保存注册信息**/
	public boolean saveRegisterToDB(ConcurrentHashMap hm){
		LogUtil.e("RegisterThread", "开始保存到数据库！！！");
		Register reg = new Register();
    	boolean result = false;
    	if(hm.get("code")!=null && ((String)hm.get("code")).equals("0")){
			reg.setAndroidId(AndroidMark.getAndroidId());
			if(hm.get("did") != null){
				reg.setDrivesId((String)hm.get("did"));
			}else{
				reg.setDrivesId("");
			}
			reg.setDistributorId("");
			if(hm.get("sec") != null){
				reg.setSec((String)hm.get("sec"));
			}else{
				reg.setSec("");
			}
			reg.setRegister_time(new Date().getTime());
			result = DBModuleInstance.getInstance().saveRegister(reg);
			if(result){
				MainModuleInstance.getInstance().setRegister(reg);
			}
		}
			
			return result;
	}
	public void start(){
		
		handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();

        looper = handlerThread.getLooper();

        handler = new  RegisterHandler(this,looper );

        message = handler.obtainMessage();
        message.arg1 = 1;
        message.sendToTarget();
	}
	/**开始注册**/
	public void startRegister(){
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		ConnManager cm = ConnManager.getInstance();
		if(cm.isConnecting(mmi.getContext())){
			
			LogUtil.d("RegisterThread", "start register============");
    		try{
    			RegisterModuleInstance rmi = RegisterModuleInstance.getInstance();
    			DisplayMetrics dm = mmi.getContext().getResources().getDisplayMetrics();
    			int width = 0;
    			int height = 0;
    			if(dm.widthPixels > dm.heightPixels){
    				
    				width=dm.heightPixels;
    				height=dm.widthPixels;
    			}else{
    				
    				width=dm.widthPixels;
    				height=dm.heightPixels;
    			}

				if (mmi.getContext().getResources().getDisplayMetrics().density == 1.0f) {
					LogUtil.d("RegisterThread", "==width:" + width);
					if (width <= 320) {
						LogUtil.d(
								"RegisterThread",
								"t:0.75,当前手机分辨率为："
										+ Integer.toString((int) (width * 0.75f + 0.5f))
										+ ":"
										+ Integer.toString((int) (height * 0.75f + 0.5f)));
						width = (int) (width * 0.75f + 0.5f);
						height = (int) (height * 0.75f + 0.5f);
					} else if (width > 320) {
						LogUtil.d(
								"RegisterThread",
								"t:1.5,当前手机分辨率为："
										+ Integer.toString((int) (width * 1.5f + 0.5f))
										+ ":"
										+ Integer.toString((int) (height * 1.5f + 0.5f)));
						width = (int) (width * 1.5f + 0.5f);
						height = (int) (height * 1.5f + 0.5f);
					}else{
						LogUtil.d(
								"RegisterThread",
								"其它：,width:"+width+",height:"+height);
					}
				}
    			
    			StringBuilder xml = new StringBuilder();
    			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
    			.append("<request><register><device_type><![CDATA[").append(Build.MODEL).append("]]></device_type>")
    			.append("<phone_num>").append(AndroidMark.getPhoneNumber()).append("</phone_num>")
    			.append("<androidid>").append(AndroidMark.getAndroidId()).append("</androidid>")
    			.append("<imei>").append(AndroidMark.getPhoneIMEI()).append("</imei>")
    			.append("<sim>").append(AndroidMark.getSIMNumber()).append("</sim>")
    			.append("<language>").append(AndroidMark.getLanguage()).append("</language>")
    			.append("<sim_type><![CDATA[").append(AndroidMark.getSIMType()).append("]]></sim_type>")
    			.append("<sim_company><![CDATA[").append(AndroidMark.getNetWorkCompany()).append("]]></sim_company>")
    			.append("<imeisv>").append(AndroidMark.getImeiSV()).append("</imeisv>")
    			.append("<mac>").append(AndroidMark.getWIFIMac()).append("</mac>")
    			
    			
    			.append("<ram>").append(AndroidMark.getTotalInternalMemorySize() - AndroidMark.getAvailableInternalMemorySize()).append("</ram>")//已使用内部存储空间
    			.append("<total_ram>").append(AndroidMark.getTotalInternalMemorySize()).append("</total_ram>")//totalRam：手机内部总的存储空间
    			.append("<sd>").append(AndroidMark.getTotalExternalMemorySize()).append("</sd>") //sd卡总容量
    			.append("<imsi>").append(AndroidMark.getIMSIByGSM()).append("</imsi>")
    			.append("<os_type>").append(ModuleConfig.OSTYPE).append("</os_type>")
    			.append("<os_ver><![CDATA[").append(Build.VERSION.RELEASE).append("]]></os_ver>")
    			.append("<screen>")
    			.append("<height>").append(height).append("</height>")
    			.append("<width>").append(width).append("</width>")
    			.append("</screen>")
    			
    			.append("<rooted>").append(ObjectUtils.isRoot()).append("</rooted>")//是否root了
    			.append("</register></request>");
    			
    			
    			ConnectionModuleInstance cmi = ConnectionModuleInstance.getInstance();
    			
    			
    			String sec = "0123456789abcdef";
    			LogUtil.d("RegisterThread", "sec===******");
    			SecretKeySpec skeySpec = new SecretKeySpec(sec.getBytes(),"AES");
    			/*压缩后加密*/
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			DeflaterOutputStream deflaterOut = new DeflaterOutputStream(baos);
    			PrintWriter     w = new PrintWriter(new OutputStreamWriter(deflaterOut));
    			w.print(xml.toString());
    			w.close();
    			deflaterOut.close();
    			LogUtil.e("RegisterThread", "设备注册信息:" + xml.toString());
    			byte[] cipherText = AESUtils.encodeAsByteArray(baos.toByteArray(), skeySpec);
    			String md5 = AESUtils.toMd5(cipherText);
    			
    			//流量计数
				NetTrafficMointor.getInstance().addRow(
						NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_DEVICEREGISTER,
						cipherText.length);

				StringBuilder regUrl = new StringBuilder();
				regUrl.append(ModuleConfig.REGISTER_URL)
						.append("?md5=").append(md5)
						.append("&len=").append(cipherText.length)
						.append("&t=1")
						.append("&appsec=").append(mmi.getAppsec())
						.append("&sv=")
						.append("91");
				LogUtil.e("RegisterThread", "设备注册url以及参数:" + regUrl.toString());
				HttpEntity httpEntity = cmi.sendDataToServer(regUrl.toString(), cipherText);
    			
    			
    			if(httpEntity != null){
    				
    				InputStream ins = httpEntity.getContent();
    				BufferedInputStream bis = new BufferedInputStream(ins);
    				byte[] bytes = new byte[(int) httpEntity.getContentLength()];
    				bis.read(bytes);
    				InflaterInputStream byteIn = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(bytes, skeySpec)));
    	        	InflaterInputStream inflaterIn = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(bytes, skeySpec)));
    				BufferedReader brs = new BufferedReader(new InputStreamReader(inflaterIn));
    				StringBuilder xmlStr = new StringBuilder();
    				String str = "";
    				while((str = brs.readLine()) != null){
    					xmlStr.append(new String(str.getBytes()));
    				}
    				LogUtil.e("RegisterThread", "设备注册返回的信息："+xmlStr.toString());
    	        	ConcurrentHashMap hm = SAXReaderUtils.getHashMapByXml(byteIn, new String[]{"code","did","sec"});
    	        	boolean saveResult = this.saveRegisterToDB(hm);
    	        	LogUtil.e("RegisterThread", "保存到数据库的结果为："+saveResult);
    	        	if(saveResult){
    	        		mmi.setRegisterFlag(saveResult);
    	        		LogUtil.e("RegisterThread", "设备注册成功！并保存到数据库！！！");
    	        		//注册成功后启动主模块
    	        		MainModule.getInstance().start();
    	        	}
    	        	rmi.setThreadFlag(false);
    			}else{
    				LogUtil.e("RegisterThread", "设备注册失败，稍后会重试！");
    				int rn = mmi.getTryRegisterNum();
    				if(rn>0){
    					mmi.setTryRegisterNum(--rn);
    					Message msg = Message.obtain();
    					msg.arg1 = 1;
    					handler.sendMessageDelayed(msg, 1000);
    				}
    			}
    		}catch(RuntimeException e){
    			LogUtil.e("RegisterThread", "RegisterThread RuntimeException", e);
    		}catch(Exception e){
    			LogUtil.e("RegisterThread", "RegisterThread Exception", e);
    		}catch(Throwable e){
    			int rn = mmi.getTryRegisterNum();
				if(rn>0){
					mmi.setTryRegisterNum(--rn);
					LogUtil.d("RegisterThread", "fail register ################");
					Message msg = Message.obtain();
					msg.arg1 = 1;
					handler.sendMessageDelayed(msg, 1000);
					LogUtil.e("RegisterThread", "RegisterThread Throwable", e);
				}
			}
		}else{
			LogUtil.d("RegisterThread", "repeat register ################");
		}
	}
	public void stop(){
		if(looper!=null){			
			looper.quit();
			looper = null;
		}
	}

}
