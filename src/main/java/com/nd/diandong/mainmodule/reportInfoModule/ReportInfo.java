/*
 * Runs one statistics report pass on its own thread. It loads pending StatData rows, builds the
 * XML with CountAdvStat, deflates it, AES-encrypts it with the registered secret as key and posts
 * it with its md5 and length in the URL, then decrypts and inflates the reply. Afterwards it uses
 * the tid and id strings CountAdvStat left in ReportInfoInstance to add the tids to the main
 * module's report map, delete their report tasks and delete the reported stat rows. The start flag
 * set by ReportInfoInstance.startReportInfo is cleared in finally, so every exit path resets it.
 */
package com.nd.diandong.mainmodule.reportInfoModule;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.android.config.ModuleConfig;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.connectionModule.ConnectionModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.trafficmonitor.NetTrafficMointor;
import com.nd.diandong.mainmodule.utils.AESUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class ReportInfo implements Runnable {
    /**
     * Static, so the sequence is shared by all runs in the process; it is incremented before use,
     * so the first request sends seq=1.
     */
    private static int requestSeq = 0;

    /**
     * Reads in 4096-byte chunks until read returns -1 and returns every byte; the stream is left
     * open.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    @Override
    public void run() {
        String statXml = ""; // 汇报数据的XML格式类
        SecretKeySpec sks; // AES算法的钥匙

        try {
            LogUtil.e("ReportInfo", "===开始汇报数据！！！===");
            MainModuleInstance mmi = MainModuleInstance.getInstance();
            DBModuleInstance dbinstance = DBModuleInstance.getInstance();
            // 先从数据库中加载需要上报的统计记录数量
            List slist = dbinstance.loadStatData();
            if (slist.size() > 0) {
                CountAdvStat casObj = new CountAdvStat();
                // 生成一个xml格式数据
                statXml = casObj.statDataXml(slist);
                // Nothing to report; the flag is cleared here and again by finally.
                if (statXml.equals("")) {
                    LogUtil.e("ReportInfo", "statXml is null===");
                    ReportInfoInstance.getInstance().setStartFlag(false);
                    return;
                }

                // AES密钥
                sks = new SecretKeySpec(mmi.getRegister().getSec().getBytes(), "AES");

                // zip压缩传输
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 压缩流
                DeflaterOutputStream dos = new DeflaterOutputStream(baos);
                PrintWriter out = new PrintWriter(new OutputStreamWriter(dos));
                out.print(statXml);

                // Closing the writer finishes the deflate stream, so baos holds complete
                // compressed data before it is encrypted below.
                out.close();
                dos.close();
                // 日志中不输出密钥
                LogUtil.e("ReportInfo", "汇报数据的xml信息：" + statXml.replace(
                        "<sec>" + mmi.getRegister().getSec() + "</sec>", "<sec>***</sec>"));
                // 对Zip后的数据进行AES加密
                byte[] data = AESUtils.encodeAsByteArray(baos.toByteArray(), sks);
                // 获取MD5
                String md5 = AESUtils.toMd5(data);
                // 记录流量:
                // cmd:3003;
                // 请求类型:1传出
                NetTrafficMointor.getInstance().addRow(NetTrafficMointor.OPERA_UP, NetTrafficMointor.NODE_REPORTADV, data.length);

                // 拼装URL地址
                StringBuilder repUrl = new StringBuilder();
                repUrl.append(ModuleConfig.STATDATA_URL);// 请求URL
                repUrl.append("?seq=" + (++requestSeq));// 请求序列号
                repUrl.append("&md5=").append(md5);// MD5码
                repUrl.append("&len=").append(data.length);// 数据加密后的大小
                repUrl.append("&t=1");// 请求类型
                repUrl.append("&did=").append(mmi.getRegister().getDrivesId());// 设备ID号
                repUrl.append("&appsec=").append(mmi.getAppsec());// appsec
                repUrl.append("&sv=91");// 服务器协议版本

                ConnectionModuleInstance cmi = ConnectionModuleInstance.getInstance();// 连接器
                LogUtil.e("ReportInfo", "汇报数据的url以及参数：" + repUrl.toString());
                // 向服务器发送数据
                HttpEntity entity = cmi.sendDataToServer(repUrl.toString(), data);
                // 返回返回数据信息
                InputStream is = entity.getContent();
                BufferedInputStream bf = new BufferedInputStream(is);
                byte[] repData = readAll(bf);
                // 对返回的数据进行zip解压缩
                InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(repData, sks)));
                // 获取解压缩的数据，并输出
                BufferedReader in = new BufferedReader(new InputStreamReader(iis));
                StringBuilder reXmlData = new StringBuilder();
                while (true) {
                    String t = in.readLine();
                    if (t == null) {
                        break;
                    }
                    // Lines are joined without their line breaks.
                    reXmlData.append(new String(t.getBytes()));
                }
                LogUtil.e("ReportInfo", "汇报数据返回的信息：" + reXmlData.toString());
                ReportInfoInstance rif = ReportInfoInstance.getInstance();
                // Both strings were stored by statXmlByList during this run's statDataXml call.
                String statIdStr = rif.getStatIdString();
                String tidStr = rif.getTidString();
                LogUtil.d("ReportInfo", "statIdString===" + statIdStr + "===tidString===" + tidStr);

                if (!"".equals(tidStr)) {
                    // 把数据的Tid放回报告map中
                    String tmpStr = tidStr.replaceAll("'", "");
                    String[] statArr = tmpStr.split(",");
                    ConcurrentHashMap reMap = mmi.getReportMap();
                    for (String s : statArr) {
                        if (!"".equals(s)) {
                            LogUtil.d("ReportInfo", "===put string to report map===" + s);
                            reMap.put(s, s);
                        }
                    }
                    // 添入Report Map
                    mmi.setReportMap(reMap);
                    // 删除已完成汇报的任务
                    dbinstance.deleteTaskFromReport(tmpStr);
                }

                // 汇报完要把汇报的统计信息删除
                if (!"".equals(statIdStr)) {
                    // Rows are deleted only after the reply has been read and inflated; an
                    // exception earlier leaves them in the database for a later pass.
                    dbinstance.deleteStat(statIdStr);
                }
            } else {
                LogUtil.e("ReportInfo", "statlist is null===");
                ReportInfoInstance.getInstance().setStartFlag(false);
                return;
            }
        } catch (Exception e) {
            LogUtil.e("ReportInfo", "Exception:",e);
        }finally{
            ReportInfoInstance.getInstance().setStartFlag(false);
        }
    }
}
