/*
 * Splits the ads stored in the database into planned tasks, own ads, third-party ads and other
 * task ads. It publishes the results, plus ad resources grouped by task id, on MainModuleInstance.
 * loadAdvType replaces the AdvScheduleHandler on each run, quitting the old looper and
 * rescheduling planned tasks on a fresh thread. deleteAdTask removes tasks by id from the
 * published list and from the database.
 */
package com.nd.diandong.mainmodule.advModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于将广告根据类型进行分类。将广告分为任务广告、自有广告、第三方广告
 * 
 */
public class ClassificatedAdvTask {

	private static final String classTag = "ClassificatedAdvTask";

	/**
	 * Created eagerly at class load, and this class never reassigns it, so getInstance never
	 * returns null.
	 */
	private static volatile ClassificatedAdvTask instance = new ClassificatedAdvTask();
		
	/**
	 * 根据广告ID，删除用户无效任务
	 * 
	 * @param idList
	 */
	public static void deleteAdTask(String[] idList) {
		
		// The database delete runs only when the in-memory list is non-empty; an id matching no
		// task still goes into the delete string.
		try{
			MainModuleInstance instance = MainModuleInstance.getInstance();
			List<TaskAdv> taskAdvList = instance.getTaskAdvList();
			
			if (taskAdvList != null && taskAdvList.size() > 0) {
				String idListStr = "";
				for (int i = 0; i < idList.length; i++) {
					LogUtil.d(classTag, "del task==" + idList[i]);
					for (Iterator<TaskAdv> it = taskAdvList.iterator(); it.hasNext();) {
						TaskAdv taskAdv = it.next();
						// Every task with a matching tid is removed, so duplicates go together;
						// the iterator's remove keeps the loop valid while deleting.
						if (taskAdv.getTid().equals(idList[i])){
							it.remove();
							
							LogUtil.d(classTag, "ss__ remove task:"+taskAdv.getUid());
						}
					}	
					
					instance.setTaskAdvList(taskAdvList);
					
					idListStr += idList[i] + ",";
				}
				
				// The trailing comma is dropped, so ids "a","b" become "a,b".
				DBModuleInstance.getInstance().deleteTask(
						idListStr.substring(0, idListStr.length() - 1));					
					
			}
		 } catch (Exception e) {
				LogUtil.e(classTag, "", e);
		 }
	}
	
	public static ClassificatedAdvTask getInstance() {
		return instance;
	}

	/**
	 * 从数据库加载广告，分为任务广告、自有广告、第三方广告，并按任务ID整理广告资源。
	 */
	public synchronized void loadAdvType() {
		
		// The method is synchronized, so two reloads cannot interleave their handler swap and list
		// publishing.
		try{
			
			MainModuleInstance instance =  MainModuleInstance.getInstance();			
			
			List<TaskAdv> taskAdvList = new ArrayList<TaskAdv>(); // 任务广告集合			
			List<TaskAdv> selfAdvList = new ArrayList<TaskAdv>(); // 自有广告集合
			List<TaskAdv> thirdAdvList = new ArrayList<TaskAdv>(); // 第三方广告集合
			
			// 如果广告Handler不为空，则关闭此Handler
			AdvScheduleHandler advHandlerTemp = instance.getAdvHandler();
			
			// The old handler is stopped before its replacement is made; a failure in stop is only
			// logged and does not halt the reload.
			if (advHandlerTemp != null) {
				try {
						advHandlerTemp.stop();						
				} catch (Throwable ex) {
					LogUtil.e(classTag, "advScheduleHandler Exception:", ex);
				}
			}
			
			AdvScheduleHandler advScheduleHandler = new AdvScheduleHandler();
			
			instance.setAdvHandler(advScheduleHandler);
			
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			List<TaskAdv> avList = dbInstance.loadTaskAdv();
			
			LogUtil.i(classTag, "从数据库加载广告！！！");

			/*
			 * 1、feetype含1位为计划任务广告 2、feetype=16为自有广告 3、feetype=64为第三方广告
			 */
			if (avList!=null&&avList.size() > 0) {

				// 重置计时任务列表
				instance.setTaskAdvTimer(new ArrayList<TaskAdv>());							
				
				// The timer list was cleared just above because startTask appends to it, so tasks
				// from the last load are dropped. The bit test comes first, so a feetype such as
				// 17 is scheduled rather than filed as an own ad.
				for (TaskAdv taskAdv : avList) {

					if ((taskAdv.getFeetype() & 0x1) > 0) {

						try{							
							advScheduleHandler.startTask(taskAdv);
						} catch (Throwable t) {
							LogUtil.e(classTag, "send taskADV to Handler",t);
						}
					
					} else if (taskAdv.getFeetype() == 16) {
						selfAdvList.add(taskAdv);
					} else if (taskAdv.getFeetype() == 64) {
						thirdAdvList.add(taskAdv);
					}else{
						
						// stime and etime are multiplied by 1000 before comparing with the
						// millisecond clock; e.g. stime 1,700,000,000 is compared as
						// 1,700,000,000,000 ms. Both bounds are strict.
						long cTime = System.currentTimeMillis();
						
						// 当前时间大于开始时间且小于结束时间
						if(cTime>1000L*taskAdv.getStime()&&cTime<1000L*taskAdv.getEtime())
							taskAdvList.add(taskAdv);
					}					
				}				
				
				List<ResourceAdv> resourceAdvList =dbInstance.loadAllTaskRes();
	
				ConcurrentHashMap<String, List<ResourceAdv>> map = new ConcurrentHashMap<String, List<ResourceAdv>>(100);		
				
				for (ResourceAdv r : resourceAdvList) {
					// Groups resources by task id, keeping database order within each list; the
					// put in the else branch stores the same list again.
					if (map.get(r.getTaskId()) == null) {
						List<ResourceAdv> list = new ArrayList<ResourceAdv>();
						list.add(r);
						map.put(r.getTaskId(), list);
					} else {
						List<ResourceAdv> list = map.get(r.getTaskId());
						list.add(r);
						map.put(r.getTaskId(), list);
					}
				}
				
				LogUtil.e(classTag, "======分类广告结果！！！======");
				LogUtil.e(classTag, "taskAdvList=="+taskAdvList.size()+"===thirdAdv size=="+thirdAdvList.size()+"===selfAdvList size==="+selfAdvList.size()+"======resource map size====="+map.size());
					
				// Lists and map are published only when the database returned ads; with none, the
				// earlier lists stay in place and only the handler has been replaced.
				instance.setTaskAdvList(taskAdvList);
				instance.setSelfAdvList(selfAdvList);
				instance.setThirdAdvList(thirdAdvList);
				instance.setResourceMap(map);
				
			}
		} catch (Exception e) {
			LogUtil.e(classTag, "loadAdvType Exception:", e);
		}		
	}
	
	

}
