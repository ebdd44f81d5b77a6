/*
 * Holds SQL text as constants: a database name and version, CREATE TABLE statements for the
 * schema, and a few INSERT statements that load sample rows. Nothing here runs SQL. Callers
 * execute these strings, so each table name and column spelling defined here must match the
 * queries written elsewhere, such as appinfo and its id column. Each table starts with an INTEGER
 * PRIMARY KEY autoincrement id, which SQLite fills in when an INSERT passes null for it, as the
 * sample rows do.
 */
package com.nd.diandong.mainmodule.databaseModule;

public class DBInfo {
	public static final int DATABASE_VERSION = 1;
	public static final String  DATABASE_NAME = "DianDong";
	//init database
	public static final String REGISTER_TABLE = "CREATE TABLE register(id INTEGER PRIMARY KEY autoincrement," +
	                                            "android_id VARCHAR,drives_id VARCHAR," +
	                                            "distributorid VARCHAR,sec VARCHAR,register_time bigint)";
	
	/**
	 * Column names are used as spelled, including shwo_type, so a query naming show_type here
	 * refers to a column this table lacks; the tabs between names and types are ordinary SQL
	 * whitespace.
	 */
	public static final String TASKADV_TABLE = "CREATE TABLE taskadv(id INTEGER	PRIMARY KEY autoincrement," +
	                                            "app_id VARCHAR,tid VARCHAR,applimit INTEGER," +
	                                            "pri_value INTEGER,pstime bigint,petime bigint,stime	bigint," +
	                                            "etime	bigint,viewCount	INTEGER,title	VARCHAR," +
	                                            "shwo_type	INTEGER,feetype	INTEGER,showtime bigint,uid VARCHAR)";
	
	public static final String DESCAPP_TABLE= "CREATE TABLE descapp(id INTEGER	PRIMARY KEY autoincrement," +
	                                            "class_Name VARCHAR,package_name VARCHAR,app_id VARCHAR," +
	                                            "app_name VARCHAR,app_type INTEGER,applimit	INTEGER," +
	                                            "selfadtype INTEGER,selfadrate INTEGER,uid VARCHAR)";
	/**
	 * Backs the table that AppInfoHandlerInstance changes; its deletes use the clause id=? with
	 * the ids given to addToDelete as arguments.
	 */
	public static final String APPINFO = "CREATE TABLE appinfo (id INTEGER PRIMARY KEY autoincrement,eventtype INTEGER,stime bigint,lasttime bigint,count INTEGER)"; 
	
	public static final String RESOURCE_TABLE = "CREATE TABLE resourceadv(id INTEGER PRIMARY KEY autoincrement," +
	                                            "tid VARCHAR,image_path VARCHAR," +
	                                            "click_url VARCHAR,res_type INTEGER," +
	                                            "width INTEGER,height INTEGER," +
	                                            "animation INTEGER,size INTEGER," +
	                                            "position INTEGER, adtext VARCHAR)";
	
	/**
	 * statdata and statdatabak declare the same columns in the same order, so rows can be copied
	 * between them column for column; note shwo_time beside show_type and show_endtime.
	 */
	public static final String STATDATA_TABLE = "CREATE TABLE statdata(id INTEGER PRIMARY KEY autoincrement," +
	                                            "tid VARCHAR,show_type	INTEGER,shwo_time	bigint," +
	                                            "show_endtime bigint,show_count INTEGER," +
	                                            "click_count INTEGER,click_time bigint)";
	public static final String STATDATA_TABLE_BAK = "CREATE TABLE statdatabak(id INTEGER PRIMARY KEY autoincrement," +
    "tid VARCHAR,show_type	INTEGER,shwo_time	bigint," +
    "show_endtime bigint,show_count INTEGER," +
    "click_count INTEGER,click_time bigint)";
	
	public static final String XMLPATH_TABLE = "CREATE TABLE xmlpath(id INTEGER PRIMARY KEY autoincrement," +
	                                            "xml_path VARCHAR)";
	/**
	 * SQLite does not know the type name date_time, so by its affinity rules create_time gets
	 * NUMERIC affinity: text that reads as a number is stored as a number, and other text stays
	 * text.
	 */
	public static final String ERRORLOG_TABLE = "CREATE TABLE errorlog(id INTEGER PRIMARY KEY autoincrement," +
	                                            "method_info TEXT,exception_info TEXT,create_time date_time)";
	
	public static final String UPGRADEINFO = "CREATE TABLE upgradeinfo(id INTEGER PRIMARY KEY autoincrement," +
    "size,BIGINT,version INTEGER,time BIGINT)";
	public static final String CHECKAPPTIME = "CREATE TABLE checkapptime(id INTEGER PRIMARY KEY autoincrement," +
    "time bigint)";
	/**
	 * insertDate is VARCHAR, so the date is stored and compared as text, not as a number.
	 */
	public static final String SDKCONFIG = "CREATE TABLE sdkconfig(id INTEGER PRIMARY KEY autoincrement," +
	                                        "sdkfeature INTEGER,switchadrate INTEGER," +
	                                        "enteradinterval INTEGER,reportinterval INTEGER," +
	                                        "acquireinterval INTEGER,op INTEGER," +
	                                        "name VARCHAR,fileId INTEGER,insertDate VARCHAR)";
	public static final String SIZENO = "CREATE TABLE sizeno(id INTEGER PRIMARY KEY autoincrement," +
	                                    "sizeno INTEGER,width INTEGER,height INTEGER)";
	//test data
	public static final String REGISTERDATA = "insert into register values(null,'fdsfdsfsd'," +
	                                           "'fsdfwere','fdsfsdfew','fdfdsfsd',1283330991278)";
	/**
	 * SQLite table names are case-insensitive, so descApp and taskAdv reach the descapp and
	 * taskadv tables created above.
	 */
	public static final String DESCAPPDATA = "insert into descApp values(null,'Pandareader'," +
	                                          "'com.nd.android.pandareader','test'," +
	                                          "'Pandareader',1,1)";
	public static final String TASKADVDATA = "insert into taskAdv values(null,'test','1',1,3," +
	                                          "42000,67200,1283330991278,1285923267441,8,'aaa'," +
	                                          "2,3000)";
	public static final String TASKRESOURCEDATA = "insert into resourceadv values(null,1," +
	                                              "'data/data/com.energysource.szjframework.android/ad1.png'," +
	                                              "'http://www.163.com/',1,320,60,2,30,'ccc')";
}
