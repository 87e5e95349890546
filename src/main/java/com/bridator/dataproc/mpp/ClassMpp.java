/*
 * Handler that copies every row of txttest into MPPTEST with one insert-select through the
 * procCommonService bean and reports the outcome and a message in a BaseMsg.
 */
package com.bridator.dataproc.mpp;

import com.bridator.dataproc.common.base.BaseHander;
import com.bridator.dataproc.common.base.BaseMsg;
import com.bridator.dataproc.common.util.SpringUtil;
import com.bridator.dataproc.service.ProcCommonService;

/**
 * @功能   普通类接口映射实体类
 */
public class ClassMpp implements BaseHander{
	
	//数据库访问Service
	private ProcCommonService procCommonService;

	@Override
	public BaseMsg execute(){
		
		// The service is looked up from the Spring context on each call instead of being injected.
		procCommonService = (ProcCommonService) SpringUtil.getBean("procCommonService");
		
		String errmsg = "";
		BaseMsg baseMsg = new BaseMsg();		
		
		String sql = "insert into MPPTEST select * from txttest";
		
		// A result of 0 or less counts as failure, and the message then carries the SQL text.
		boolean isSucess = procCommonService.update(sql)>0?true:false;
		if(!isSucess){
			errmsg = "执行失败:" + sql;
		}else{
			errmsg = "执行成功！";
		}

		baseMsg.setMsg(errmsg);
		baseMsg.setSucess(isSucess);
		return baseMsg;
	}
}
