/*
 * Picks one ad to show for a requested show type and, for show type 8, a display size number,
 * drawing on ad lists held by MainModuleInstance. getTaskByApp tries the self-defined list (gated
 * by a random roll against the configured switch rate), then the head of the timed list, then the
 * master list, then the third-party list, and stops at the first that yields an ad with a
 * non-empty tid. Candidate lists are filtered and narrowed to one priority group by
 * getTaskAdvByList, which calls joinToList and matchSizeNo for each candidate. matchSizeNo fills
 * the shared resourceInfo cache, which getTaskByApp reads and then clears for show type 8. The
 * per-tid show counter map in MainModuleInstance is read by joinToList and incremented by
 * getTaskByApp.
 */
package com.nd.diandong.mainmodule.embeded.advModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.getConfig.GetConfigInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EmbededAdvModuleInstance {

	/**
	 * Eagerly created single instance. The private constructor keeps getInstance the only way to
	 * reach it.
	 */
	private static EmbededAdvModuleInstance sInstance = new EmbededAdvModuleInstance();

	/**
	 * Two generators, both seeded from the clock: one for the random pick among equal-priority
	 * ads, one for the self-ad switch roll.
	 */
	private static final Random
			pickRandom = new Random(System.currentTimeMillis()),
			switchRandom = new Random(System.currentTimeMillis());

	private String
			appid = null,
			title = null,
			content = null,
			tid = null;

	private int showtype = 0;

	/**
	 * Maps a task id to a map holding imagePath, width and height. matchSizeNo fills it, and
	 * getTaskByApp reads it and resets it to null after a show-type-8 pick, so entries build up
	 * across filter calls until then.
	 */
	private HashMap resourceInfo;

	private boolean reportFlag = false;

	private EmbededAdvModuleInstance() {
		// Hide
	}

	public static EmbededAdvModuleInstance getInstance() {
		return sInstance;
	}

	public String getAppid() {
		return appid;
	}

	public String getContent() {
		return content;
	}

	public int getShowtype() {
		return showtype;
	}

	/**
	 * Keeps the ads in list whose show type equals showtype_local and, for type 8, whose size
	 * entry matches display_size_no. It sorts them and returns a random one from the leading
	 * priority group. When nothing qualifies, a freshly constructed TaskAdv is returned, so
	 * callers test its tid to tell a real pick from the default. Show types other than 1, 2 and 8
	 * never qualify.
	 */
	public TaskAdv getTaskAdvByList(List list, int showtype_local, int display_size_no) {

		TaskAdv adv = new TaskAdv();
		List tempList = new ArrayList();
		List advInfo = new ArrayList();
		MainModuleInstance handle = MainModuleInstance.getInstance();

		for (Iterator it = list.iterator(); it.hasNext(); ) {
			TaskAdv temp_adv = (TaskAdv) it.next();
			if (showtype_local == 1) {
				if (temp_adv.getShowType() == 1 && joinToList(temp_adv.getTid(), temp_adv.getViewCount())) {
					tempList.add(temp_adv);
				}
			} else if (showtype_local == 2) {
				if (temp_adv.getShowType() == 2 && joinToList(temp_adv.getTid(), temp_adv.getViewCount())) {
					tempList.add(temp_adv);
				}
			} else if (showtype_local == 8) {

				if (temp_adv.getShowType() == 8 && joinToList(temp_adv.getTid(), temp_adv.getViewCount())) {

					// The size table value for a key is "width,height" text. For example, "320,50"
					// leads to matchSizeNo(320, 50, tid). If no key equals display_size_no, the ad
					// is dropped without a log line.
					for (Iterator it1 = handle.getSizeNoHashMap().entrySet().iterator(); it1.hasNext(); ) {

						Map.Entry entry = (Map.Entry) it1.next();
						int sizeNo = (Integer) entry.getKey();
						if (sizeNo == display_size_no) {

							String value = (String) entry.getValue();
							String[] strArray = value.split(",");
							if (matchSizeNo(Integer.parseInt(strArray[0]), Integer.parseInt(strArray[1]), temp_adv.getTid())) {
								tempList.add(temp_adv);
							} else {
								LogUtil.d("EmbededAdvModuleInstance", "matchSizeNo()==false");
							}
							// Only the first key equal to display_size_no is used.
							break;
						}
					}
				}
			}
		}

		// Ordering comes from TaskAdv's own natural ordering.
		Collections.sort(tempList);
		// -100 marks that no entry has been taken yet, so the first sorted entry always starts the
		// group.
		int pre_pri = -100;
		for (Iterator it = tempList.iterator(); it.hasNext(); ) {
			TaskAdv temp_adv = (TaskAdv) it.next();
			if (pre_pri == -100) {
				advInfo.add(temp_adv);
				pre_pri = temp_adv.getPriValue();
			} else {
				// Entries with the same priority as the first join the group. Entries with a
				// higher value are passed over without ending the loop. For example, sorted
				// priorities 5,5,3 give a group of the two 5s.
				if (pre_pri == temp_adv.getPriValue()) {
					advInfo.add(temp_adv);
				} else if (pre_pri > temp_adv.getPriValue()) {
					break;
				}
			}
		}

		if (advInfo.size() > 0) {
			// Uniform pick among the tied entries.
			adv = (TaskAdv) advInfo.get(pickRandom.nextInt(advInfo.size()));
		}

		return adv;
	}

	/**
	 * Returns a map describing the chosen ad, but fills it only for show type 8; for other types
	 * the map stays empty even though an ad is picked and counted. It is synchronized on this
	 * instance, the same lock joinToList takes. An exception is logged, and whatever the map holds
	 * by then is returned.
	 */
	public synchronized HashMap getTaskByApp(int showtype_local, int display_size_no) {

		HashMap map = new HashMap();
		TaskAdv taskAdv = null;
		LogUtil.e("EmbededAdvModuleInstance", "======开始筛选广告！！！======");
		MainModuleInstance handle = MainModuleInstance.getInstance();
		boolean exit = true;
		List tempList = handle.getTaskAdvTimer();
		List selfDefList = handle.getSelfAdvList();
		List masterList = handle.getTaskAdvList();
		List thirdList = handle.getThirdAdvList();
		GetConfigInstance getConfigInstance = GetConfigInstance.getInstance();

		try {
			int switchAdvRate = handle.getsdkconfigswitchadrate();
			// -1 means the rate has not been loaded. The call below reloads it from the stored
			// config and leaves -1 if none is stored, in which case the self-ad step is skipped.
			if (switchAdvRate == -1) {
				getConfigInstance.getsdkconfigswtichRate();
				switchAdvRate = handle.getsdkconfigswitchadrate();
			}

			/**
			 * 第一步：
			 * 这里做个判断，如果主列表和定时列表同时为空，并且没有自有广告，第三方广告，就返回空。
			 * 只要有一组有广告，就要继续执行
			 */
			if ((masterList != null && masterList.size() > 0) || (tempList != null && tempList.size() > 0) ||
					(selfDefList != null && selfDefList.size() > 0)|| (thirdList != null && thirdList.size() > 0)) {

				/**
				 * 第二步：这一步是 sdk开关 开启了自有广告的展现
				 * 如果自有广告的list为空，则继续筛选其他的广告
				 */
				if (switchAdvRate > 0 && selfDefList != null && selfDefList.size() > 0) {
					// nextInt(100) gives 0..99, so the chance is rate/100. A rate of 30 gives 30%,
					// and 100 or more always passes.
					int switchFlag = switchRandom.nextInt(100);
					if (switchFlag < switchAdvRate) {
						taskAdv = getTaskAdvByList(selfDefList, showtype_local, display_size_no);
						// A pick counts only with a non-empty tid, because getTaskAdvByList's
						// default object may carry none.
						if(taskAdv!=null&&taskAdv.getTid()!=null&&!"".equals(taskAdv.getTid())){
							exit = false;
						}
					}
				}

				/**
				 * 第三步：在前一步没有筛选到自有广告的时候，会走到这
				 * 定时列表不用再进行 挑选和匹配，直接取第一条广告即可
				 */
				if (exit && tempList != null && tempList.size() > 0) {
					// The head of the timed list is taken as is, without show-type or size
					// matching; its resource entry is filled for the lookup below.
					taskAdv = (TaskAdv) tempList.get(0);
					// Fills resourceInfo for this tid so a show-type-8 request can find its image.
					matchSizeNo(0, 0, taskAdv.getTid());
					exit = false;
				}

				/**
				 * 第四步：
				 * 走到这一步，说明没有筛选到自有广告和定时广告，从主列表中筛选。
				 */
				if (exit && masterList != null && masterList.size() > 0) {
					taskAdv = getTaskAdvByList(masterList, showtype_local, display_size_no);
					if(taskAdv!=null&&taskAdv.getTid()!=null&&!"".equals(taskAdv.getTid())){
						exit = false;
					}
				}

				/**
				 * 第五步：最后从第三方广告列表中筛选
				 */
				if (exit && thirdList != null && thirdList.size() > 0) {
					taskAdv = getTaskAdvByList(thirdList, showtype_local, display_size_no);
					if(taskAdv!=null&&taskAdv.getTid()!=null&&!"".equals(taskAdv.getTid())){
						exit = false;
					}
				}

				if (exit) {
					LogUtil.e("EmbededAdvModuleInstance", "======没有筛选到广告！！！======");
				}

				if (taskAdv != null && taskAdv.getTid() != null) {
					if(showtype_local==8){
						// The resource entry for this tid comes from the matchSizeNo call made during
						// this selection.
						HashMap adResource = (HashMap) resourceInfo.get(taskAdv.getTid());
						// If no resource entry was cached for the tid, adResource is null and the
						// exception handler ends the call.
						map.put("resPath", adResource.get("imagePath"));
						// Show time is scaled by 1000, e.g. 5 becomes 5000 as a long.
						map.put("time", taskAdv.getShowtime() * 1000L);
						map.put("width", adResource.get("width"));
						map.put("height", adResource.get("height"));
						map.put("tid", taskAdv.getTid());
						map.put("showtype", taskAdv.getShowType());
						// Cleared so the next selection starts with an empty resource cache.
						resourceInfo = null;
					}

					/**
					 * 统计每个广告展现次数的signCount
					 */
					AtomicInteger taskSignCount = new AtomicInteger();
					ConcurrentHashMap signCount = handle.getTaskStatMap();
					if (signCount.get(taskAdv.getTid()) != null) {
						taskSignCount = (AtomicInteger) signCount.get(taskAdv.getTid());
					} else {
						// A new counter is stored before the increment, so an ad's first counted
						// show leaves it at 1.
						signCount.put(taskAdv.getTid(), taskSignCount);
						handle.setTaskStatMap(signCount);
					}
					taskSignCount.incrementAndGet();
				}
			} else {
				LogUtil.e("EmbededAdvModuleInstance", "======所有广告的list为空！！！======");
			}
		} catch (Exception e) {
			LogUtil.e("EmbededAdvModuleInstance", "getTaskByApp Exception:", e);
		}
		return map;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isReportFlag() {
		return reportFlag;
	}

	/*
	 * 读取并缓存该广告的展示计数，始终返回true
	 * */
	public boolean joinToList(String tid, int tSignCount) {

		// Ensures the tid's show count is loaded into the shared stat map, using the database when
		// no counter is cached.
		MainModuleInstance handle = MainModuleInstance.getInstance();
		ConcurrentHashMap taskStatMap = handle.getTaskStatMap();
		AtomicInteger sign = new AtomicInteger();

		synchronized (this) {
			if (taskStatMap.get(tid) != null) {
				sign = (AtomicInteger) taskStatMap.get(tid);
			} else {
				//这里做一次读取DB更新
				String countSql = "select count(*) from statdata where tid='" + String.valueOf(tid).replace("'", "''") + "' and click_count=0";
				DBModuleInstance databaseHandle = DBModuleInstance.getInstance();
				int shownCount = databaseHandle.countData(countSql);
				sign = new AtomicInteger(shownCount);
				// A zero count is not cached, so a tid with no such rows queries the database
				// again on every call.
				if(sign.get()!=0){
					taskStatMap.put(tid, sign);
				}
			}

			LogUtil.d("EmbededAdvModuleInstance", "tid===" + tid + "===count===" + sign.get() + "====totalCount====" + tSignCount);

			handle.setTaskStatMap(taskStatMap);
		}
		return true;
	}

	//自适应物料
	public boolean matchSizeNo(int width, int height, String tid) {

		boolean flag = false;
		if (resourceInfo == null) {
			// Created on demand because getTaskByApp sets the field to null after use.
			resourceInfo = new HashMap();
		}
		try {
			MainModuleInstance handle = MainModuleInstance.getInstance();
			ConcurrentHashMap resourceMap = handle.getResourceMap();

			if (resourceMap != null && resourceMap.size() > 0) {
				List resourceList = (List) resourceMap.get(tid);
				if (resourceList != null) {
					for (Iterator it = resourceList.iterator(); it.hasNext(); ) {
						ResourceAdv resource = (ResourceAdv) it.next();
						flag = true;
						HashMap map = new HashMap();
						map.put("imagePath", resource.getImagePath());
						map.put("width", resource.getWidth());
						map.put("height", resource.getHeight());
						// Keyed by the resource's own task id, and a later resource with the same
						// id replaces the earlier one.
						resourceInfo.put(resource.getTaskId(), map);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("EmbededAdvModuleInstance", "error", e);
		}
		return flag;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReportFlag(boolean reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
