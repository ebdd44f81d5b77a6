package com.nd.diandong.mainmodule.registerModule;

import com.nd.diandong.android.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SAXReaderUtils {
	
	private static String tag = "SAXReaderUtils";
	
	/**节点及值放入HashMap并返回**/
	public static ConcurrentHashMap getHashMapByXml(InputStream ins, String[] str){
		ConcurrentHashMap hm = new ConcurrentHashMap(100);
		try{
			
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();// 获得pull解析器对象
            pullParser.setInput(ins, "UTF-8");// 输入流
            // 获得事件类型
            int eventType = pullParser.getEventType();
          
            boolean flag = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName(); // 获得当前标签的名称
                
                switch (eventType) {
	                case XmlPullParser.START_TAG:
	                if ("register".equals(tagName)) {
	                    flag = true;
	                }
	                if ("code".equals(tagName)) {
	                    flag = true;
	                }
	                   
	            if (flag == true) {
		                for(int i=0;i<str.length;i++){
		            	if (str[i].equals(tagName)) {
		            		hm.put(tagName, pullParser.nextText());
			                   
		                }
		            	}
		                }
		                break;
	
	                case XmlPullParser.END_TAG:
	                    if ("register".equals(tagName)) {
	                    	flag = false;
	                    }
	                    if ("sec".equals(tagName)) {
	                        flag = false;
	                    }
	                    break;
                	}
                eventType = pullParser.next();
            }
		}catch(Exception e){
			LogUtil.e(tag , "getHashMapByXmlException:", e);
		}
		return hm;
	}
	/**用来处理结构较为复杂的字符串**/
	public static List getListByXml(InputStream ins, String[] str, String listTag){
		List al = null;
		try{
			
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();// 获得pull解析器对象
            pullParser.setInput(ins, "UTF-8");// 输入流
            // 获得事件类型
            int eventType = pullParser.getEventType();
            ConcurrentHashMap hm = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = pullParser.getName(); // 获得当前标签的名称
                switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:
	                    al = new ArrayList(); // 初始化list集合
	                    break;
	
	                case XmlPullParser.START_TAG:
	                	if(listTag.equals(tagName)){
	                		hm = new ConcurrentHashMap(100); // 初始化ConcurrentHashMap集合
	                	}else{
	                		for(int i=0;i<str.length;i++){
			            	if (str[i].equals(tagName)) {
			            		hm.put(tagName, pullParser.nextText());
				                   
			                }
			            	}
	                	}
	            		break;
		            case XmlPullParser.END_TAG:  
		            	// 将ConcurrentHashMap存入list
		                if( listTag.equals(tagName)){
		                	al.add(hm);
		                }
	                    break;
	                }
	                eventType = pullParser.next(); // 下一个事件
            }
		}catch(Exception e){
			LogUtil.e(tag , "getHashMapByXmlException:", e);
		}
		return al;
	}

}
