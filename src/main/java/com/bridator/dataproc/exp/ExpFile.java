/*
 * Runs one step of a batch export job. The constructor reads the task, step and runtime ids from
 * the batch parameters and fetches the export service bean. execute hands the task and step to
 * that service, then records start time, end time and outcome through the same service. Any
 * exception is logged and reported as a failed step rather than thrown.
 */
package com.bridator.dataproc.exp;

import cn.com.bridator.jsynframe.batch.batch.BatchParameters;
import cn.com.bridator.jsynframe.batch.batch.BatchServerBase;
import cn.com.bridator.jsynframe.util.ExceptionBase;

import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.common.util.SpringUtil;
import com.bridator.dataproc.service.DpExpCfgService;

/**
 * 文件导出处理类
 * 入口，调用DpExpCfgService类中的execute
 */
public class ExpFile extends BatchServerBase {
	
	private static final LogUtil log = new LogUtil(ExpFile.class);
	
    private DpExpCfgService procDpExpCfgService ;
    private String taskId;
    private String stepId;
    private long runtimeId;
    
    public ExpFile(BatchParameters batchParameters) throws ExceptionBase {
        super(batchParameters);
        
        taskId = batchParameters.getTaskId();
        stepId = batchParameters.getStepId();
        runtimeId = batchParameters.getRuntimeId();
        
        // The bean is looked up by name at construction, so the application context must be ready
        // before an ExpFile is built.
        procDpExpCfgService = (DpExpCfgService)AppCtxUtil.getCtx().getBean("procDpExpCfgService");
    }
    
    @Override
    protected boolean execute() throws ExceptionBase {
    	// An exception from writeLog also lands in the catch, so a successful export still returns
    	// false if writing its log entry fails.
    	try {
	    	String starttime = DateUtil.getNow("yyyyMMddHHmmss");
	    	boolean isSuccess = procDpExpCfgService.execute(taskId, stepId);
	    	String endtime = DateUtil.getNow("yyyyMMddHHmmss");
	    	//写入文件导出日志表
	    	procDpExpCfgService.writeLog(starttime, endtime, isSuccess, runtimeId, stepId);
	    	return isSuccess;
    	}catch(Exception e){
    		log.error("报表导出出现未知异常！",e);
    		return false;
    	}
    }
    
    public static void main(String args[]) throws Exception{
    	
    	SpringUtil.getBean("procDpExpCfgService");
    	// Fixed parameters for a manual run; the constructor reads only the task id, step id and
    	// runtime id from them.
    	BatchParameters batchParameters = new BatchParameters("", 0, "00001", "00003", 0, "20131220", "");
		ExpFile exp = new ExpFile(batchParameters);
		exp.execute();
    }
}
