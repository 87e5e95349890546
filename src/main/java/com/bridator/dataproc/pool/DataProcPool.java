/*
 * Keeps a growing pool of positions, each a PooledDataProc holding one DataProcSuper job with a
 * busy flag and a last-claim timestamp. occupyPosition builds the pool on first use and starts the
 * ThreadPool dispatcher and the MonitorPool sweeper. It then claims a free position and swaps the
 * caller's job into it. ThreadPool polls searchNeedRunDataProc for busy positions whose job is
 * needRun, and finished jobs free their position through returnDataProcs, which refills it with a
 * placeholder. monitorDataProcPool trims long-idle positions and reclaims long-busy ones. All
 * state is static, and each operation takes its own lock object, so different operations do not
 * exclude one another.
 */
package com.bridator.dataproc.pool;

import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.common.util.LogUtil;

import java.util.Enumeration;
import java.util.Vector;

public class DataProcPool {

	//日志
	private static final LogUtil log = new LogUtil(DataProcPool.class);
	//对象池初始对象数，默认值
	private static int initialDataProcs = 10;
	//对象池增长对象数，默认值
	private static int incrementalDataProcs = 5;
	//对象池最多对象数，默认值
	private static int maxDataProcs = 30;
	//对象池长时间运行的最多时间，默认值(单位:分钟,默认24小时)
	private static int minuteMax_busy = 1440;
	//对象池长时间空闲的最多时间，默认值(单位:分钟)
	private static int minuteMax_idle = 3;
	//对象池状态改变时报告等待毫秒时间，默认值(单位:毫秒)
	private static Long msWait_achieve = 500L;
	//对象池状态常规报告等待毫秒时间，默认值(单位:毫秒)
	private static Long msWait_general = 5000L;
	
	//对象池中对象集合
	private static Vector<PooledDataProc> dataProcs = null;
	
	//位置占用独有对象，限制同一时间只有一个线程在占用位置！
	private static byte[] onlyThread_posit = new byte[0];
	//找一个准备运行的数据集操作独有对象，限制同一时间只有一个线程在执行找准备运行的数据集操作
	private static byte[] onlyThread_waitrun = new byte[0];
	//监控数据集池操作独有对象，限制同一时间只有一个线程在执行监控池操作
	private static byte[] onlyThread_monitor = new byte[0];
	//修改（添加、移除、替换）数据集池操作独有对象，限制同一时间只有一个线程在执行修改（添加、移除、替换）池中的数据集
	private static byte[] onlyThread_replace = new byte[0];
	
	//数据集池操作对象（静态变量）
	private static DataProcPool pool = null;
	
	/**
	 * 占用数据集池的位置
	 * @param dataProcParam
	 */
	public static void occupyPosition(DataProcSuper dataProcParam){
		//同一时间只有同一线程在操作此处
		synchronized (onlyThread_posit) {
			// The first caller builds the positions and starts both background threads; later
			// callers go straight to claiming. The pool instance exists so that getDataProc and
			// the sleeping wait(Long) can be called on it.
			if(pool==null){
				pool = new DataProcPool();
				//第一次占用数据集池位置时创建池
				createPool();
				//第一次占用数据集池位置时创建线程池，启动线程池
				ThreadPool.startThreadPool();
				//第一次占用数据集池位置时创建监控池，启动监控池
				MonitorPool.startMonitorPool();
			}
			
			//独占一个对象位置
			DataProcSuper dataProc = pool.getDataProc();
			//将传递的数据集替换已独占的对象位置
			replaceDataProcs(dataProc, dataProcParam);
		}
	}
	
	/**
	 * 查找需要运行的数据集
	 * @return
	 */
	static DataProcSuper searchNeedRunDataProc(){
		//同一时间只有同一线程在操作此处
		synchronized (onlyThread_waitrun) {
			// Returns the job at the first busy position, in vector order, whose status is
			// needRun, or null when the pool is missing or no position matches. Free positions are
			// skipped, so a placeholder left in a free position is never returned.
			DataProcSuper dataProc = null;
			//如果连池都没存在，就没必要找了
			if(pool==null){
				return dataProc;
			}
			
			try {
				//无数据集池，直接返回
				if(dataProcs==null){
					return null;
				}
				
				DataProcSuper temp_dataProc = null;
				PooledDataProc pDataProc = null;
		            
				for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
					pDataProc = enumerate.nextElement();
		            	
					//无数据或未被占用
					if(pDataProc==null || !pDataProc.isBusy()){
						continue;
					}
					temp_dataProc = pDataProc.getDataProc();
					// Enum compareTo compares declaration order, so 0 means exactly needRun.
					// ThreadPool sets running before dispatch, which keeps a job from being
					// returned here twice.
					if(RunStatus.needRun.compareTo(temp_dataProc.getRunStatus())==0){
						dataProc = temp_dataProc;
						break;
					}
				}
			} catch (Exception e) {
				log.info(e, e);
			}
		    
			return dataProc;
		}
	}
	
	/**
	 * 获取一个数据集占用位置
	 * @return
	 */
	@SuppressWarnings("unused")
	private static DataProcSuper getPosition(){
		//同一时间只有同一线程在操作此处
		synchronized (onlyThread_posit) {
			// Same lazy creation as occupyPosition, but it starts neither background thread and
			// returns the claimed position's placeholder without swapping a job in.
			if(pool==null){
				pool = new DataProcPool();
				//第一次占用数据集池位置时创建池
				createPool();
			}
			
			//独占一个对象位置
			return pool.getDataProc();
		}
	}
	
	/**
	 * 此类的构造函数
	 */
	private DataProcPool(){
		
	}
	
	/**
	 * 创建数据集池
	 */
	private static void createPool(){
		// The null check makes creation idempotent: a second call keeps the existing positions.
		if(dataProcs!=null){
			return;
		}
		
		dataProcs = new Vector<PooledDataProc>();
		// Starts with initialDataProcs (10) free positions, each holding a new init placeholder.
		createDataProcs(initialDataProcs);
		log.info("对象池创建成功！ ");
	}
	
	/**
	 * 获取一个空闲的数据集位置，无空闲时一直等待
	 * @return
	 */
	private DataProcSuper getDataProc(){
		
		// Blocks until a position frees. When all 30 are busy, only returnDataProcs or the monitor
		// can end the wait, or an interrupt, which gives null.
		if(dataProcs==null){
			// Returns null when createPool has not run yet.
			return null;
		}
		
		DataProcSuper dataProc = getFreeDataProc();
        
        //如果对象池满，就一直等待
        while(dataProc==null && !Thread.currentThread().isInterrupted()){
            // The Long argument binds to the private wait(Long) overload, which sleeps 500 ms, and
            // not to Object.wait(long). The caller keeps holding onlyThread_posit while it sleeps,
            // so other occupyPosition callers queue behind it.
            wait(msWait_achieve);
            dataProc = getFreeDataProc();
        }
        
        return dataProc;
	}
	
	/**
	 * 创建一定数量的数据集
	 * @param numDataProcs
	 */
	private static void createDataProcs(int numDataProcs){
		// Adds up to numDataProcs positions but stops once the vector holds maxDataProcs; a max of
		// 0 or less removes the cap. Example: at 28 positions a request for 5 adds only 2, and at
		// 30 it adds none.
		for (int x = 0; x < numDataProcs && (maxDataProcs<=0||dataProcs.size() < maxDataProcs); x++) {
			dataProcs.addElement(new PooledDataProc(newDataProc()));
            log.info(" 对象DataProcs[" + (dataProcs.size()-1) + "]创建成功！......");
	    }
	}
	
	/**
	 * 创建新的数据集操作对象
	 * @return
	 */
	private static DataProcSuper newDataProc(){
        DataProcSuper dataProc = null;
        
        try {
        	// Each new position and each refill gets a CommonDataProc in init status. If
        	// construction throws, null is stored, and judgeDataProcs fills the slot on a later
        	// claim.
        	dataProc = new CommonDataProc();
        } catch (Exception e) {
        	log.error(" 创建对象失败！ ", e);
            return null;
        }
        
        return dataProc;
	}
	
	/**
	 * 获取一个空闲的数据集
	 * @return
	 */
	private static DataProcSuper getFreeDataProc(){
        
        // Grows the pool only when no position is free, then retries once; null means the cap has
        // been reached and getDataProc keeps polling. Trace on a fresh pool: the 11th claim finds
        // all 10 positions busy, adds 5 to reach 15, and takes the position at index 10.
        DataProcSuper dataProc = findFreeDataProc();
        
        if(dataProc==null){
        	//说明无空闲数据集，需要创建一组
        	createDataProcs(incrementalDataProcs);
        	//创建成功后再找一次空闲数据集
        	dataProc = findFreeDataProc();
        	//如果还是没找到，那就算了
        	if(dataProc==null){
        		return null;
        	}
        }
        
        return dataProc;
	}
	
	/**
     * 查找数据集池中空闲可用数据集
     * @return
     */
	private static DataProcSuper findFreeDataProc(){
        // Claims the first free position in vector order. Every caller runs under
        // onlyThread_posit, which stops two threads from passing the busy check and claiming the
        // same position.
        DataProcSuper dataProc = null;
        PooledDataProc pDataProc = null;
        
        // 看看是否有空闲可用的数据集
        for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
        	pDataProc = enumerate.nextElement();
            
            if(pDataProc==null || pDataProc.isBusy()){
            	//已无数据或已被使用
        		continue;
        	}
        	//获取数据集池中可用数据集操作
            dataProc = pDataProc.getDataProc();
        	//占用一个位置就得计时、记录、标注
        	pDataProc.setBusy(true);
        	// lastUseDatetime is written only here and at construction, not on return, so the
        	// monitor measures both the idle and busy limits from the last claim.
        	pDataProc.setLastUseDatetime(DateUtil.getNow("yyyy-MM-dd HH:mm:ss"));
        	//位置上没有数据集时补一个新的
        	judgeDataProcs(pDataProc, dataProc);
        	//获取到了一个空闲可用数据集操作后需要跳出循环
        	break;
        }
        
        return dataProc;
	}
	
	/**
	 * 判断位置上的数据集是否为空，为空则创建一个新的数据集放入该位置
	 * @param pDataProc
	 * @param dataProc
	 */
	private static void judgeDataProcs(PooledDataProc pDataProc, DataProcSuper dataProc) {
		try {
        	// Tests the argument, not the slot: passing null always installs a fresh placeholder
        	// and overwrites whatever job the position held. That is how returnDataProcs and the
        	// monitor clear a position.
        	if(dataProc==null){
        		//创建一个新的数据集操作
    			dataProc = newDataProc();
    			//放入位置中
    			pDataProc.setDataProc(dataProc);
        	}
		} catch (Exception e) {
			log.info(e, e);
		}
	}

	/**
	 * 监控数据集池	
	 */
	static void monitorDataProcPool(){
		//同一时间只有同一线程在操作此处
        synchronized (onlyThread_monitor) {
        	try{
        		//如果连数据集池都没有存在，那也别闲着
            	if(dataProcs==null){
            		return;
            	}
            	
            	DataProcSuper dataProc = null;
                PooledDataProc pDataProc = null;
                
                // 检查池中每个数据集的空闲与忙碌时长
                for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
                	pDataProc = enumerate.nextElement();
                	
                	if(pDataProc==null){
                		continue;
                	}
                	
                	//获取数据集池中数据集操作
                	dataProc = pDataProc.getDataProc();
                	//取得当前的时间
                	String nowDatetime = DateUtil.getNow("yyyy-MM-dd HH:mm:ss");
                	
                	if(!pDataProc.isBusy()){
                		//不忙的时间长了，就得踢掉
                		if(DateUtil.isAllowExecute(pDataProc.getLastUseDatetime(), minuteMax_idle, nowDatetime)){
                			// Idle positions expire after 3 minutes, but removal never takes the
                			// pool below 10 positions. Removal holds the position lock and checks
                			// again, so a position just claimed by occupyPosition stays.
                			synchronized (onlyThread_posit) {
                				if(dataProcs.size()>initialDataProcs && !pDataProc.isBusy()){
                					closeDataProcs(pDataProc.getDataProc());
                					int index = dataProcs.indexOf(pDataProc);
                					dataProcs.removeElement(pDataProc);
                					log.info(" 对象DataProcs[" + index + "]移除成功！......");
                				}
                			}
                		}
                	}else{
                		//忙的时间长了，也得踢掉
                		if(DateUtil.isAllowExecute(pDataProc.getLastUseDatetime(), minuteMax_busy, nowDatetime)){
                			// A position busy past minuteMax_busy (1440 minutes) since its claim
                			// gets a new placeholder and is freed. Nothing here stops a job that
                			// is still executing.
                			dataProc = null;
                			judgeDataProcs(pDataProc, dataProc);
                			//释放这个位置
                        	pDataProc.setBusy(false);
                		}
                	}
                }
        	}catch(Exception e){
        		log.info(e, e);
        	}
        }
	}
	
	/**
	 * 返回资源<br>
	 * 1、更新数据集池对象状态<br>
	 * 2、更新数据集操作对象状态<br>
	 * @param dataProc
	 */
	public static void returnDataProcs(DataProcSuper dataProc){
		// The job is marked ran before the lookup, so searchNeedRunDataProc will not pick it again
		// even if no position holds it. This method takes none of the pool's locks.
		if(dataProc!=null){
			//如果已经返还则改为已经运行状态
			dataProc.setRunStatus(RunStatus.ran);
		}
		
		if(dataProcs==null){
			log.info(" 对象池不存在，无法返回此对象到对象池中 !");
			return;
		}
		
		PooledDataProc pDataProc = null;
		for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
        	pDataProc = enumerate.nextElement();
        	
        	//无数据不找
        	if(pDataProc==null){
        		continue;
        	}
        	
    		DataProcSuper currentDataProc = pDataProc.getDataProc();
        	//判断是否为返还的数据集，一切属实方可返还
        	if(dataProc==null){
        		// With a null argument, every position whose slot is null gets a placeholder and
        		// is freed, and the loop does not break. With a job, only the first position
        		// holding an equal job is refilled and freed.
        		if(currentDataProc==null){
        			judgeDataProcs(pDataProc, dataProc);
        			//标记为可以再用
                	pDataProc.setBusy(false);
        		}
        	}else{
        		if(dataProc.equals(currentDataProc)){
        			dataProc = null;
        			judgeDataProcs(pDataProc, dataProc);
        			//标记为可以再用
                	pDataProc.setBusy(false);
                	break;
        		}
        	}
		}
	}
	
	/**
	 * 替换一个数据集操作
	 * @param sourceDataProc
	 * @param targetDataProc
	 */
	private static void replaceDataProcs(DataProcSuper sourceDataProc, DataProcSuper targetDataProc){
		//同一时间只有同一线程在操作此处
        synchronized (onlyThread_replace) {
        	// Puts targetDataProc into the position whose slot equals sourceDataProc and leaves
        	// the busy flag and timestamp as findFreeDataProc set them. A null source instead
        	// fills the first empty slot. If no position matches, nothing changes and the target
        	// is never placed.
        	if(dataProcs==null){
            	log.info(" 对象池不存在，暂时不能做替换数据集操作!");
        		return;
        	}
        	
        	DataProcSuper currentDataProc = null;
    		PooledDataProc pDataProc = null;
    		for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
            	pDataProc = enumerate.nextElement();
            	
            	//无数据不找
            	if(pDataProc==null){
            		continue;
            	}
            	
            	currentDataProc = pDataProc.getDataProc();
            	//判断是否为原数据集
            	if(sourceDataProc==null){
            		if(currentDataProc==null){
            			//找到空位置，放入目标数据集
            			pDataProc.setDataProc(targetDataProc);
                    	break;
            		}
            	}else{
            		if(sourceDataProc.equals(currentDataProc)){
            			//找到了目标替换数据集
    	        		currentDataProc = null;
    	        		//替换
    	        		pDataProc.setDataProc(targetDataProc);
    	        		//此处无需再设置状态了，因为只是替换数据集
                    	break;
            		}
            	}
        	}
		}
	}
	
	/**
	 * 刷新数据集池中的所有数据集，此处不管忙不忙、时间不时间的
	 */
	private static synchronized void refreshDataProcs(){
		// Replaces every position's job with a new placeholder and frees the position. A busy
		// position gets one 5 s sleep (msWait_general) first and is then refreshed anyway. static
		// synchronized locks DataProcPool.class, a lock shared only with closeDataProcsPool.
		if(dataProcs==null){
			log.info(" 对象池不存在，无法刷新 !");
			return;
		}
		
		PooledDataProc pDataProc = null;
		for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
        	pDataProc = enumerate.nextElement();
        	
        	//无数据不找
        	if(pDataProc==null){
        		continue;
        	}
        	
        	//如果正在使用则需要等待
        	if(pDataProc.isBusy()){
    			pool.wait(msWait_general);
        	}
        	
        	//刷新
    		closeDataProcs(pDataProc.getDataProc());
    		pDataProc.setDataProc(newDataProc());
    		pDataProc.setBusy(false);
		}
	}
	
	/**
	 * 关闭数据集池中的所有数据集
	 */
	@SuppressWarnings("unused")
	private static synchronized void closeDataProcsPool(){
		// Removes every position, sleeping 5 s once before each busy one, then sets dataProcs to
		// null. pool stays set, so a later occupyPosition does not rebuild the vector.
		if(dataProcs==null){
			log.info(" 对象池不存在，无法关闭 !");
			return;
		}
		
		PooledDataProc pDataProc = null;
		for (Enumeration<PooledDataProc> enumerate = dataProcs.elements() ; enumerate.hasMoreElements() ;) {
        	pDataProc = enumerate.nextElement();
        	
        	//无数据不管
        	if(pDataProc==null){
        		continue;
        	}
        	
        	//如果正在使用则需要等待
        	if(pDataProc.isBusy()){
    			pool.wait(msWait_general);
        	}
        	
        	//移除
    		closeDataProcs(pDataProc.getDataProc());
    		dataProcs.removeElement(pDataProc);
		}
		
		dataProcs = null;
	}
	
	/**
	 * 关闭数据集
	 */
	private static void closeDataProcs(DataProcSuper dataProc){
		//目前处理为清空
		dataProc = null;
	}
	
	/**
	 * 等待
	 * @param mSeconds
	 */
	private void wait(Long mSeconds){
		// Sleeps without releasing any monitor the caller holds. An interrupt is logged and the
		// interrupt flag set again, so the caller can stop waiting.
		try {
			Thread.sleep(mSeconds);
		} catch (InterruptedException e) {
			log.error(e, e);
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * 数据集池内对象
	 *
	 */
	static class PooledDataProc {
		//数据集操作对象
		DataProcSuper dataProc = null;
		//是否忙碌，默认否（是否已被使用）
		boolean busy = false;
		//记录上次使用时间，初始化为当前时间
		String lastUseDatetime = DateUtil.getNow("yyyy-MM-dd HH:mm:ss");

		/**
		 * lastUseDatetime is set when the wrapper is built, so a position that has never been
		 * claimed counts its idle time from its creation.
		 */
		public PooledDataProc(DataProcSuper dataProc) {
			this.dataProc = dataProc;
		}
	
		public DataProcSuper getDataProc() {
			return dataProc;
		}
	
		public void setDataProc(DataProcSuper dataProc) {
			this.dataProc = dataProc;
		}
	
		public boolean isBusy() {
			return busy;
		}
	
		public void setBusy(boolean busy) {
			this.busy = busy;
		}
	
		public String getLastUseDatetime() {
			return lastUseDatetime;
		}
	
		public void setLastUseDatetime(String lastUseDatetime) {
			this.lastUseDatetime = lastUseDatetime;
		}
	}
}
