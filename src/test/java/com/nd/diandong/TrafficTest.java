package com.nd.diandong;

import static org.junit.Assert.assertTrue;

import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	@Test
	public void countsBytesUpAndDownWhileRunningAndSummarises() throws Exception {
		NetTrafficMointor monitor = NetTrafficMointor.getInstance();
		long start = System.currentTimeMillis();
		monitor.start();
		monitor.addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_DEVICEREGISTER, 320);
		monitor.addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REQUESTADV, 112);
		monitor.addRow(NetTrafficMointor.OPERA_DOWN, NetTrafficMointor.NODE_DOWNLOAD, 2048);
		monitor.addRow(NetTrafficMointor.OPERA_DOWN, NetTrafficMointor.NODE_DOWNLOAD, 0);
		Thread.sleep(1100);
		String summary = monitor.toString();
		monitor.stop();
		monitor.addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REPORTADV, 500);

		assertTrue(summary, summary.contains("上行数据请求次数:2\n上行数据请求流量总计:432 kb\n"
				+ "下行数据接受次数:1\n下行数据接收流量总计:2048 kb\n"));
		assertTrue(summary, summary.contains("开始测试时间:" + DateUtils.getDatebyLong(start) + "\n"));
		assertTrue(summary, summary.matches("(?s).*已经测试时长:0天0小时0分[1-3]秒\n.*"));
		assertTrue(monitor.toString().contains("上行数据请求次数:2\n"));
	}
}
