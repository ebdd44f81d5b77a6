/*
 * Builds the XML for a statistics report from a list of StatData records. statXmlByList splits the
 * records by tid into show records (click count zero) and click records, appends each tid's clicks
 * to its show list, and writes one item element per tid. As a side effect it stores the reported
 * record ids and the quoted tid list in the ReportInfoInstance singleton, which ReportInfo reads
 * after sending. statDataXml wraps that body in a request carrying the registered device id and
 * secret.
 */
package com.nd.diandong.mainmodule.reportInfoModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.Register;
import com.nd.diandong.android.entity.StatData;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountAdvStat {
	/**
	 * 返回要汇报数据的发送XML字符串
	 */
	public String statDataXml(List slist)  {
		LogUtil.e("reportInfoModule","数据库中需汇报的statData size："+slist.size());
        MainModuleInstance mmi = MainModuleInstance.getInstance();
		Register reg = mmi.getRegister();
		StringBuilder repData = new StringBuilder();
		String did = reg.getDrivesId();
		String sec = reg.getSec();
		repData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		repData.append("<request>");
		repData.append("<device>");
		repData.append("<did>").append(did).append("</did>");
		repData.append("<sec>").append(sec).append("</sec>");
		repData.append("</device>");
		repData.append("<report>");
		String xmlBody = statXmlByList(slist);
		// An empty body means no item was written (empty list, or a failure before the first
		// item), so no request is built and the caller takes "" as nothing to report.
		if(xmlBody.equals("")){
			return "";
		}
		repData.append(xmlBody);
		
		repData.append("</report>");
		repData.append("</request>");
		// 日志中不输出密钥
		LogUtil.d("reportInfoModule", "report data xml==="+repData.toString().replace("<sec>" + sec + "</sec>", "<sec>***</sec>"));
		return repData.toString();
	}
	
	/**
	 * 组装成为需要汇报的XML格式
	 */
	public String statXmlByList(List slist)  {
		StringBuilder statSb = new StringBuilder();
		//数据库中需要上报的数据集合
		ConcurrentHashMap <String ,List<StatData>> needReportData = new ConcurrentHashMap <String ,List<StatData>>(100); 
		try {
			//按tid分组的展示记录和点击记录
			HashMap <String ,List<StatData>> showMap = new HashMap <String ,List<StatData>>();
			HashMap <String ,List<StatData>> clickMap = new HashMap <String ,List<StatData>>();
			List<StatData> dataList;
			StatData data = null;
			for(int i=0;i<slist.size();i++){
				data = (StatData) slist.get(i);
				// Only a click count of exactly zero marks a show record; any other value goes to
				// the click map.
				if(data.getClickCount()==0){
					//加入到show MAP中
					if(showMap.get(data.getTid())==null){
						//实例化列表
						dataList = new ArrayList<StatData>();
						dataList.add(data);
						showMap.put(data.getTid(), dataList);
					}else{
						dataList = showMap.get(data.getTid());
						dataList.add(data);
						showMap.put(data.getTid(), dataList);
					}
				}else{
					//加入到click map中
					if(clickMap.get(data.getTid())==null){
						//实例化列表
						dataList = new ArrayList<StatData>();
						dataList.add(data);
						clickMap.put(data.getTid(), dataList);
					}else{
						dataList = clickMap.get(data.getTid());
						dataList.add(data);
						clickMap.put(data.getTid(), dataList);
					}
				}
			}
			//调试相关日志
			LogUtil.e("reportInfoModule","show map size=="+showMap.size()+"===click map size==="+clickMap.size());
			// For tids a and b this becomes "'a','b',"; the trailing comma is cut off before
			// storing.
			String tidstr = "";  //上报的tid信息，需要用单引号括起来
			String statIdStr = ""; //上报的信息的统计ID
			// A tid's click records are reported with its show records; a tid with clicks but no
			// show record in this batch is reported with its clicks alone.
			for (Map.Entry<String, List<StatData>> c : clickMap.entrySet()) {
				if (showMap.get(c.getKey()) == null) {
					showMap.put(c.getKey(), new ArrayList<StatData>());
				}
			}
			Iterator<Map.Entry<String, List<StatData>>> ite = showMap.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry<String, List<StatData>> s = ite.next();
				String tid = s.getKey();
				List<StatData> vlist = s.getValue();
				if(clickMap.get(tid)!=null){
					// addAll changes the list held in showMap itself, and that same list is what
					// is put into needReportData.
					vlist.addAll(clickMap.get(tid));
				}
				
				tidstr +="'"+tid+"',";
				//添加需要上报的信息
				needReportData.put(tid, vlist);
			}
			//调试相关日志
			LogUtil.e("reportInfoModule", "===needReportData zise==="+needReportData.size());
			// ConcurrentHashMap iteration order is not insertion order, so items may come out in
			// any tid order.
			Iterator<Map.Entry<String, List<StatData>>> needRepIte = needReportData.entrySet().iterator();
			while(needRepIte.hasNext()){
				Map.Entry<String, List<StatData>> s = needRepIte.next();
				List<StatData> vlist = s.getValue();
				//汇报一个完整的item
				int showCount = 0;  //多少次展示
				int clickCount = 0; //多少次点击
				statSb.append("<item>");
				//item的概要信息
				boolean firstItem = true;
				StringBuilder viewSb = new StringBuilder();
				StringBuilder clickSb = new StringBuilder();
				// vlist always holds at least one record here, so every item gets a tid and an
				// opening view tag to match the closing one below; a clicks-only item has count 0.
				for(int i=0;i<vlist.size();i++){
					StatData statData = vlist.get(i);
					//加入需要上报的ID信息
					statIdStr +=statData.getId()+",";
					if(firstItem){
						statSb.append("<tid>").append(statData.getTid()).append("</tid>");
						statSb.append("<view>");
						firstItem = false;
					}
					//展示统计信息
					showCount +=statData.getShowCount();
					if(statData.getClickCount()==0){
						viewSb.append("<vitem>");
						viewSb.append("<showtype>").append(statData.getShowType()).append("</showtype>");
						viewSb.append("<time>").append(statData.getShowTime()).append("</time>");
						viewSb.append("</vitem>");
					}else{
						//加入点击信息
						clickSb.append("<citem>");
						clickSb.append("<time>").append(statData.getClickTime()).append("</time>");
						clickSb.append("<showtype>").append(statData.getShowType()).append("</showtype>");
						clickSb.append("</citem>");
						clickCount+=statData.getClickCount();
					}
				}
				//把展示量和内容加入到相应的xml中
				statSb.append("<count>").append(showCount).append("</count>");
				statSb.append(viewSb.toString());
				statSb.append("</view>");
				//加入点击信息
				if(!"".equals(clickSb.toString())){
					statSb.append("<click>");
					statSb.append("<ccount>").append(clickCount).append("</ccount>");
					statSb.append(clickSb.toString());
					statSb.append("</click>");
				}
				statSb.append("</item>");
			}
			ReportInfoInstance rif = ReportInfoInstance.getInstance();
			if(!"".equals(statIdStr)){
				rif.setStatIdString(statIdStr.substring(0,statIdStr.length()-1)); //把数据库中上报的统计记录  ID存储起来
			}
			if(!"".equals(tidstr)){
				rif.setTidString(tidstr.substring(0,tidstr.length()-1));
			}
		} catch (Exception e) {
			LogUtil.d("reportInfoModule", "report xml Error:", e);
		}
		return statSb.toString();
		
	}
}
