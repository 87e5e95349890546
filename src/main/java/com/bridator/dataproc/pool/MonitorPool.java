/*
 * Background sweeper thread that calls DataProcPool.monitorDataProcPool in an endless loop,
 * sleeping 30 seconds between passes.
 */
package com.bridator.dataproc.pool;

import com.bridator.dataproc.common.util.LogUtil;

public class MonitorPool extends Thread {

	//日志
	private static final LogUtil log = new LogUtil(MonitorPool.class);
	//循环标志，无条件循环运行
	private static final boolean isContinue = true;
	//等待毫秒时间，默认值(单位:毫秒,默认半分钟)
	private static Long msWait = 30*1000L;
	
	//独有对象，限制同一时间只有一个线程在执行监控操作
    private static byte[] onlyThread = new byte[0];
    
    //监控池操作（静态变量）
    private static MonitorPool monitorPool = null;
    
    /**
     * 此类构造方法
     */
    private MonitorPool(){
    	
    }
    
    /**
     * 启动监控池
     */
    public static void startMonitorPool(){
    	//同一时间只有同一线程在操作此处
        synchronized (onlyThread) {
        	// The null check under onlyThread turns repeated starts into no-ops, so only one
        	// sweeper thread is ever created.
        	if(monitorPool==null){
        		monitorPool = new MonitorPool();
        		monitorPool.start();
        	}
        }
    }
    
	/**
	 * 重写run方法
	 */
	@Override
	public void run(){
		while(isContinue){
			try {
				//循环监控数据集池
				DataProcPool.monitorDataProcPool();
				//休息一会儿
				sleep(msWait);
			} catch (InterruptedException e) {
				// An interrupt during the sleep is logged and the loop goes on, because isContinue
				// is a constant true.
				log.info("监控对象池线程休眠" + msWait + "毫秒出现异常！", e);
			} catch (Exception e) {
				log.info(e, e);
			}
		}
	}

}
