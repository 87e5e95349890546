/*
 * Single dispatcher thread, started once by startThreadPool. It polls DataProcPool for a needRun
 * job and hands each one to a fixed executor of maxThread (20) workers, and sleeps 5 seconds
 * whenever it finds none.
 */
package com.bridator.dataproc.pool;

import com.bridator.dataproc.common.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool extends Thread {

	//日志
	private static final LogUtil log = new LogUtil(ThreadPool.class);
	//线程池初始线程数，默认值
	private static int initialThread = 10;
	//线程池增长线程数，默认值
	private static int incrementalThread = 5;
	//线程池最多线程数，默认值
	private static int maxThread = 20;
	//循环标志，无条件循环运行
	private static final boolean isContinue = true;
	//等待毫秒时间，默认值(单位:毫秒)
	private static Long msWait = 5*1000L;
	
	//独有对象，限制同一时间只有一个线程在执行线程池操作
    private static byte[] onlyThread = new byte[0];
    
    //线程池
    private static ExecutorService executor = Executors.newFixedThreadPool(maxThread);
    
    //线程池操作（静态变量）
    private static ThreadPool threadPool = null;
    
    /**
     * 此类构造方法
     */
    private ThreadPool(){
    	
    }
    
    /**
     * 启动线程池
     */
    public static void startThreadPool(){
    	//同一时间只有同一线程在操作此处
        synchronized (onlyThread) {
        	if(threadPool==null){
        		threadPool = new ThreadPool();
        		threadPool.start();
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
				DataProcSuper dataProcSuper = DataProcPool.searchNeedRunDataProc();
				
				// There is no sleep after a dispatch, so a backlog of needRun jobs is handed out
				// back to back.
				if(dataProcSuper==null){
					sleep(msWait);
				}else{
					//标记为正在运行后交给线程池执行
					dataProcSuper.setRunStatus(RunStatus.running);
					
					// The status is set to running before submission, so the next poll, which
					// matches only needRun, cannot hand out the same job again while it waits in
					// the executor queue.
					executor.execute(dataProcSuper);
				}
			} catch (InterruptedException e) {
				log.error("数据集处理线程休眠" + msWait + "毫秒出现异常！", e);
			} catch (Exception e) {
				log.error(e, e);
			}
		}
	}

}
