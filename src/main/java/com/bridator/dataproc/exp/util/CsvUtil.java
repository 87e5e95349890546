/*
 * Writes one configured export as a CSV file. csvHandle creates the target file and writes an
 * optional report title row and a field title row. It then queries the source rows and evaluates
 * each field's formula to build one text row per source record, writes them all and closes the
 * stream. The shared StringBuffer collects error messages through CommonUtil.recordErrMsg, and on
 * an early return that call's result becomes the return value. main writes two fixed rows to
 * exercise the writer settings.
 */
package com.bridator.dataproc.exp.util;

import au.com.bytecode.opencsv.CSVWriter;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.StringUtil;
import com.bridator.dataproc.common.util.expression.ExpressionRepository;
import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpExprParaval;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.service.DpExpCfgService;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 读写csv文件帮助类
 *
 */
public class CsvUtil{

	/** 转义字符，默认为引号（"） */
    public static final char DEFAULT_ESCAPE_CHARACTER = '"';

    /** 默认字段分隔符，默认为半角逗号(,) */
    public static final char DEFAULT_SEPARATOR = ',';

    /** 默认单元格内引用的内容，默认为引号（"） */
    public static final char DEFAULT_QUOTE_CHARACTER = '"';

    /**
     * Error message buffer shared with the caller; CommonUtil appends to it when a step fails.
     */
    StringBuffer sbf  = null;
    
    DpExpCfgService dpExpCfgService = null;
    
    public CsvUtil(StringBuffer sbf,DpExpCfgService dpExpCfgService){
    	this.sbf = sbf;
    	this.dpExpCfgService = dpExpCfgService;
    }
    
	/**
	 * csv操作
	 * @param dpExpCfg			数据导出配置信息
	 * @param list_dpExpCfgDtl	导出明细信息
	 * @param dpFile			导出文件格式对应信息
	 * @param list_DpFileDtl	对应文件明细信息
	 */
	public boolean csvHandle(DpExpCfg dpExpCfg,List<DpExpCfgDtl> list_dpExpCfgDtl,DpFile dpFile,List<DpFileDtl> list_DpFileDtl){
		// Holds true once createFile succeeds and is returned unchanged at the end unless a
		// failure path returns early.
		boolean isSuccess = false;
		String errmsg = "";
		
		String file_encoding = dpFile.getFileEncoding();
		
		List<String[]> list= new ArrayList<String[]>();
		
		//创建文件
		isSuccess = CommonUtil.createFile(sbf,dpExpCfg);
		//创建文件失败系统直接放回
		if(!isSuccess){
			return isSuccess;
		}
		String fullFileName = CommonUtil.getFullFileName(dpExpCfg);
		
		OutputStream os = null;
		OutputStreamWriter oswWrite = null;
		BufferedWriter fileWriter = null;
		CSVWriter writer = null;
		try {
			//指定输出路径
			os = new FileOutputStream(fullFileName);
			oswWrite = new OutputStreamWriter(os, file_encoding);
			//存入缓存
			fileWriter = new BufferedWriter(oswWrite);
			// Quote and escape are both '"', so opencsv doubles a quote inside a value; lines end
			// with CRLF whatever the platform.
			writer = new CSVWriter(fileWriter, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER, DEFAULT_ESCAPE_CHARACTER, "\r\n");
		}catch(Exception e){
			// Only the raw stream is closed, because the wrappers may not exist yet when the
			// exception is thrown.
			CommonUtil.closeStream(os);
			errmsg = new StringBuilder("获取文件输出流失败！fullFileName：").append(fullFileName).append(" file_encoding:").append(file_encoding).toString();
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		
		//报表标题
		String fileTitle = dpExpCfg.getFileTitle();
		
		// list is a scratch buffer reused for every write, and each finally clears it so earlier
		// rows are not written again with the next batch.
		if(StringUtil.isNotEmpty(fileTitle)){
			try{
				String[] strs = new String[1];
				strs[0] = fileTitle;
				list.add(strs);
				writer.writeAll(list);
			}finally{
				list.clear();
			}
		}
		
		//字段标题
		String[] fieldTitle = CommonUtil.getFieldTitleArray(dpExpCfg,dpFile,list_DpFileDtl);
		
		try{
			if(StringUtil.isNotEmpty(fieldTitle)){
				list.add(fieldTitle);
				writer.writeAll(list);
			}
		}finally{
			list.clear();
		}
		
		//查询数据源明细表中生成SQL的相关参数
		Map<String,DpExprParaval> map_paraval = ExpressionRepository.queryDpExprParaval(dpExpCfg.getExpId(), DataProcConst.MPP_TYPE_EXP);
 		
		//查询数据源机构数据
		List<Map<String, Object>> list_srcdata = dpExpCfgService.querySrcDataByDpExpCfg(dpExpCfg, map_paraval);
		
		//将list转换为map
		Map<String,String> map_expDtl = CommonUtil.listToMap(list_dpExpCfgDtl);
		
		//写入单元格行
		List<String> list_data = new ArrayList<String>();
		if(list_srcdata!=null && list_srcdata.size()>0){
			for(Map<String, Object> map :list_srcdata){
				// Cells follow list_DpFileDtl order, so a field with no formula in map_expDtl
				// becomes an empty string and columns stay aligned with the field titles; fields
				// A, B, C with formulas only for A and C give rows like {a, "", c}.
				for(DpFileDtl dpFileDtl : list_DpFileDtl){
					String value = "";
					String fieldName = dpFileDtl.getFieldName();
					
					//公式map
					String fieldFormula = map_expDtl.get(fieldName);
					
					if(StringUtil.isNotTrimEmpty(fieldFormula)){
						try{
							value = CommonUtil.parseHandlerToStr(fieldFormula,map, map_paraval);
						}catch(Exception e){
							errmsg = new StringBuilder("公式转换失败：").append(fieldFormula).toString();
							isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
							// Closing the CSVWriter also closes the wrapped writers and stream;
							// the title rows already written stay in the file.
							CommonUtil.closeStream(writer);
							return isSuccess;	
						}
					}
					
					list_data.add(value);
				}
				// Rows accumulate in memory and reach the file in one writeAll after every source
				// record is processed.
				list.add(list_data.toArray(new String[list_data.size()]));
				list_data.clear();
			}
		}
		
		try{
			writer.writeAll(list);
		}finally{
			list.clear();
		}
		// Closing the CSVWriter flushes and closes the whole writer chain down to os.
		try {
			writer.flush();
			writer.close();
			
			os.flush();
			os.close();
		} catch (IOException e) {
			errmsg = "关闭输出流失败！";
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		return isSuccess;
	}
	
	public static void main(String[] args) throws IOException{
		
		//指定输出路径
		OutputStream os = new FileOutputStream("F:\\temp\\test.csv");
		List<String[]> list = new ArrayList<String[]>();
		String[] strs = {"123",null,"abc","","汉语"};
		list.add(strs);
		
		List<String[]> list2 = new ArrayList<String[]>();
		String[] strs2 = {"1232",null,"abc2","","汉语2"};
		list2.add(strs2);
		
		try{
			OutputStreamWriter oswWrite = new OutputStreamWriter(os, "UTF-8");
			//存入缓存
			BufferedWriter fileWriter = new BufferedWriter(oswWrite);
		    CSVWriter writer = new CSVWriter(fileWriter, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER, DEFAULT_ESCAPE_CHARACTER, "\r\n");
			
			writer.writeAll(list);
			writer.writeAll(list2);
			writer.flush();
	        writer.close();
	        os.flush();
	        os.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
