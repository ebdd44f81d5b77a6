package com.nd.diandong.mainmodule.downloadModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.entity.ResourceAdv;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.advModule.ClassificatedAdvTask;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.registerModule.SAXReaderUtils;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.FileUtils;
import com.nd.diandong.mainmodule.utils.ObjectUtils;
import com.nd.diandong.mainmodule.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载模块：读取请求广告保存的xml，下载并解压每条广告的zip，保存任务与资源，然后重新分类广告
 */
public class DownloadModuleInstance {

	private static DownloadModuleInstance instance = new DownloadModuleInstance();

	/**
	 * 广告xml中读取的节点：taskadv与resourceadv的列名，以及zip地址url
	 */
	private static final String[] AD_TAGS = { "tid", "app_id", "applimit", "pri_value", "pstime", "petime", "stime",
			"etime", "viewCount", "title", "shwo_type", "feetype", "showtime", "uid", "click_url", "res_type", "width",
			"height", "animation", "size", "position", "adtext", "url" };

	public static DownloadModuleInstance getInstance() {
		return instance;
	}

	private static int intOf(Map ad, String tag) {
		return Integer.parseInt(ObjectUtils.getValue(ad.get(tag), "0"));
	}

	private static long longOf(Map ad, String tag) {
		return Long.parseLong(ObjectUtils.getValue(ad.get(tag), "0"));
	}

	/**
	 * 在调用线程上下载所有已保存xml中的广告
	 */
	public void startDownload() {
		DBModuleInstance db = DBModuleInstance.getInstance();
		List paths = db.loadXmlPath();
		for (Object path : paths) {
			List taskList = new ArrayList();
			List resourceList = new ArrayList();
			try {
				InputStream in = new FileInputStream((String) path);
				List ads = SAXReaderUtils.getListByXml(in, AD_TAGS, "ad");
				in.close();
				for (Object obj : ads) {
					Map ad = (Map) obj;
					try {
						String dir = download((String) ad.get("url"));
						TaskAdv taskAdv = new TaskAdv();
						taskAdv.setTid((String) ad.get("tid"));
						taskAdv.setAppId((String) ad.get("app_id"));
						taskAdv.setApplimit(intOf(ad, "applimit"));
						taskAdv.setPriValue(intOf(ad, "pri_value"));
						taskAdv.setPstime(longOf(ad, "pstime"));
						taskAdv.setPetime(longOf(ad, "petime"));
						taskAdv.setStime(longOf(ad, "stime"));
						taskAdv.setEtime(longOf(ad, "etime"));
						taskAdv.setViewCount(intOf(ad, "viewCount"));
						taskAdv.setTitle((String) ad.get("title"));
						taskAdv.setShowType(intOf(ad, "shwo_type"));
						taskAdv.setFeetype(intOf(ad, "feetype"));
						taskAdv.setShowtime(longOf(ad, "showtime"));
						taskAdv.setUid((String) ad.get("uid"));
						ResourceAdv resourceAdv = new ResourceAdv();
						resourceAdv.setTaskId(taskAdv.getTid());
						resourceAdv.setImagePath(dir);
						resourceAdv.setClickUrl((String) ad.get("click_url"));
						resourceAdv.setResType(intOf(ad, "res_type"));
						resourceAdv.setWidth(intOf(ad, "width"));
						resourceAdv.setHeight(intOf(ad, "height"));
						resourceAdv.setAnimation(intOf(ad, "animation"));
						resourceAdv.setSize(intOf(ad, "size"));
						resourceAdv.setPosition(intOf(ad, "position"));
						resourceAdv.setAdtext((String) ad.get("adtext"));
						taskList.add(taskAdv);
						resourceList.add(resourceAdv);
					} catch (Exception e) {
						LogUtil.e("DownloadModuleInstance", "download failed:" + ad.get("url"), e);
					}
				}
				db.saveTaskAndResource(taskList, resourceList);
			} catch (Exception e) {
				LogUtil.e("DownloadModuleInstance", "read xml Exception:", e);
			}
			db.deleteXmlPath("xml_path=?", new String[] { (String) path });
			new File((String) path).delete();
		}
		ClassificatedAdvTask.getInstance().loadAdvType();
	}

	/**
	 * 下载zip并解压到同名(去掉.zip)文件夹，返回该文件夹路径
	 */
	private String download(String url) throws Exception {
		File zip = new File(FileUtils.createDireForSD() + FileUtils.getFileName(url));
		InputStream in = new URL(url).openStream();
		FileOutputStream out = new FileOutputStream(zip);
		long total = 0;
		try {
			byte[] buff = new byte[8196];
			int n;
			while ((n = in.read(buff)) != -1) {
				out.write(buff, 0, n);
				total += n;
			}
		} finally {
			out.close();
			in.close();
		}
		NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_DOWN, NetTrafficMointor.NODE_DOWNLOAD, total);
		String dirPath = zip.getPath().substring(0, zip.getPath().length() - ".zip".length());
		File dir = new File(dirPath);
		dir.mkdir();
		ZipUtil.doExtract(zip, dir);
		zip.delete();
		return dirPath;
	}
}
