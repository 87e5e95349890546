/*
 * Batch step that runs the data-conversion mapping for one task and step. The constructor copies
 * the task, step and runtime IDs from BatchParameters and fetches the procDpMppCfgService bean
 * from AppCtxUtil. execute hands the work to that service, then passes the start and end times and
 * the outcome to its writeLog. main first initializes the bean through SpringUtil and only then
 * builds the step.
 */
package com.bridator.dataproc.mpp;

import cn.com.bridator.jsynframe.batch.batch.BatchParameters;
import cn.com.bridator.jsynframe.batch.batch.BatchServerBase;
import cn.com.bridator.jsynframe.util.ExceptionBase;

import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.common.util.SpringUtil;
import com.bridator.dataproc.service.DpMppCfgService;

/**
 * @功能 数据转换、表间映射
 */
public class MppTable extends BatchServerBase{
	//日志
	private static final LogUtil log = new LogUtil(MppTable.class);
	//数据转换映射配置Service
	private DpMppCfgService procDpMppCfgService;
	//任务ID
	private String taskId;
	//步骤ID
	private String stepId;
	//任务运行ID
	private long runtimeId;
	
	public MppTable(BatchParameters batchParameters) throws ExceptionBase {
		super(batchParameters);
		
		taskId = batchParameters.getTaskId();
		stepId = batchParameters.getStepId();
		runtimeId = batchParameters.getRuntimeId();
		
		procDpMppCfgService 
			= (DpMppCfgService) AppCtxUtil.getCtx().getBean("procDpMppCfgService");
	}

    protected boolean execute() throws ExceptionBase {
        boolean isSuccess = false;
        try{
        	// Both timestamps use the pattern yyyyMMddHHmmss, so a run that ends at 14:05:09
        	// yields an end string ending in 140509.
        	String starttime = DateUtil.getNow("yyyyMMddHHmmss");
            isSuccess = procDpMppCfgService.execute(taskId, stepId);
        	String endtime = DateUtil.getNow("yyyyMMddHHmmss");
        	procDpMppCfgService.writeLog(starttime, endtime, isSuccess, runtimeId, stepId);
        	return isSuccess;
        } catch(Exception e){
            // An exception from the service's execute skips writeLog, so that run records no start
            // and end times, and the step reports failure.
            log.error("数据转换映射出现未知异常！", e);
            return false;
        }
    }

    public static void main(String[] args) throws Exception{
        //先初始化Spring中的procDpMppCfgService，再执行数据转换、表间映射功能
    	SpringUtil.getBean("procDpMppCfgService");
        BatchParameters batchParameters = new BatchParameters("", 0L, "T022", "S001", 0L, "20131211", "");
        MppTable mpp = new MppTable(batchParameters);
        mpp.execute();
    }
}
