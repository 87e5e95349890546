/*
 * Exports configured source rows to a text file, either as fixed-width columns or as
 * delimiter-separated values. Both public methods follow the same order: create the file, open a
 * writer in the file's configured encoding, write an optional file title line and field title
 * line, query the source rows, build every data line in memory, then write it all at once and
 * close. Every failure is recorded into the shared message buffer and ends the export early. The
 * methods return the result of that recording call.
 */
package com.bridator.dataproc.exp.util;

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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

/**
 * 打印txt文件.
 */
public class TxtUtil {

	/**
	 * Message buffer handed to createFile and to every recordErrMsg call. It is kept for the life
	 * of the instance, so messages from several exports on one instance accumulate in it.
	 */
	StringBuffer sbf = null;
	/**
	 * Supplies the source rows for each export through querySrcDataByDpExpCfg.
	 */
	DpExpCfgService dpExpCfgService = null;
	
	public TxtUtil(StringBuffer sbf,DpExpCfgService dpExpCfgService){
		this.sbf=sbf;
		this.dpExpCfgService=dpExpCfgService;
	}
	
	/**
	 * 固定字节数文件输出
	 * @param dpExpCfg 导出参数
	 * @param list_dpExpCfgDtl 导出明细参数
	 * @param dpFile 文件配置
	 * @param list_DpFileDtl 文件配置明细
	 * @return 是否成功
	 */
	public boolean fixedTxtHandle(DpExpCfg dpExpCfg,List<DpExpCfgDtl> list_dpExpCfgDtl,DpFile dpFile,List<DpFileDtl> list_DpFileDtl){
		// Set from createFile and replaced only by recordErrMsg on a failure, so a run with no
		// failures returns createFile's result.
		boolean isSuccess=false;
		String errmsg="";
		
		String file_encoding=dpFile.getFileEncoding();
		
		//创建输出文件
		isSuccess=CommonUtil.createFile(sbf,dpExpCfg);
		if(!isSuccess){
			return isSuccess;
		}
		
		// FileOutputStream opened on this name overwrites any existing content, so the file
		// createFile prepared starts empty.
		String fullFileName=CommonUtil.getFullFileName(dpExpCfg);
		//获取文件输出流
		OutputStreamWriter os=null;
		FileOutputStream fos=null;
		try{
			// If the encoding is unsupported, the writer constructor throws after fos is already
			// open, which is why the catch closes fos and not os.
			fos=new FileOutputStream(fullFileName);
			os = new OutputStreamWriter(fos,file_encoding);
		}catch(Exception e){
			CommonUtil.closeStream(fos);
			errmsg="获取文件输出流失败！fullFileName："+fullFileName+" file_encoding:"+file_encoding;
			isSuccess= CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		
		//文件标题
		String fileTitle=dpExpCfg.getFileTitle();
		// Only a non-empty check is made here, so a title of spaces is still written. The field
		// title below uses the trimmed check instead.
		if(StringUtil.isNotEmpty(fileTitle)){
			try {
				os.write(fileTitle);
				os.write("\r\n");
			} catch (IOException e) {
				errmsg=fullFileName+"文件头写入出错："+fileTitle;
				isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
				CommonUtil.closeStream(os);
				return isSuccess;
			} 
		}
				
		//打印字段标题
		String fieldTitle=CommonUtil.getFieldTitle(dpExpCfg, dpFile, list_DpFileDtl);
		if(StringUtil.isNotTrimEmpty(fieldTitle)){
			try {
				os.write(fieldTitle);
				os.write("\r\n");
			} catch (IOException e) {
				errmsg=fullFileName+"字段标题写入出错："+fieldTitle;
				isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
				CommonUtil.closeStream(os);
				return isSuccess;
			} 
		}
		
		//获取源数据
		Map<String, DpExprParaval> map_paraval = ExpressionRepository.queryDpExprParaval(dpExpCfg.getExpId(), DataProcConst.MPP_TYPE_EXP);
		List<Map<String,Object>> list_srcdata=dpExpCfgService.querySrcDataByDpExpCfg(dpExpCfg,map_paraval);
		StringBuffer content=new StringBuffer();		
		
		// Maps a field name to its export formula. A file field with no formula, or a blank one,
		// is output as an empty string.
		Map<String,String> map_expDtl=CommonUtil.listToMap(list_dpExpCfgDtl);
		//开始写入字段
		if(list_srcdata!=null&&list_srcdata.size()>0){
			for(Map<String,Object> map:list_srcdata){
				for(DpFileDtl dpFileDtl:list_DpFileDtl){
					String value="";
					String fieldName=dpFileDtl.getFieldName();
					// The configured length is narrowed to a short before widening back to int.
					// For example, 70000 becomes 4464.
					int len_field=dpFileDtl.getFieldLen().shortValue();
					//根据字段与导出的转换公式,转换值
					String fieldFormula=map_expDtl.get(fieldName);
					if(StringUtil.isNotTrimEmpty(fieldFormula)){
						try {
							// Each formula is evaluated against the current row map. A null result
							// becomes "" so that padding always receives a string.
							value=CommonUtil.parseHandlerToStr(fieldFormula, map, map_paraval);
							if(value==null){
								value="";
							}
						} catch (Exception e) {
							// One failing formula aborts the whole export. Rows already built in
							// content are never written, although the title lines may already be
							// in the file.
							errmsg="公式转换失败："+fieldFormula;
							isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
							CommonUtil.closeStream(os);
							return isSuccess;
						}
					}
					//按照字段长度，默认进行空格填充处理	
					value=StringUtil.subOrAddStr(value, len_field, " ");
					content.append(value);
				}
				//换行
				content.append("\r\n");
			}
		}
		
		// All data lines are written in one call. With no source rows, content is empty and the
		// file holds only the title lines.
		try {
			os.write(content.toString());
		} catch (IOException e) {
			errmsg="写入文件失败："+content.toString();
			isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
			CommonUtil.closeStream(os);
			return isSuccess;
		}
		
		// Closing flushes the writer's buffer, so a failure here is reported even after the write
		// call succeeded.
		try {
			os.close();
		} catch (IOException e) {
			errmsg="关闭输出流失败！";
			isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
			return isSuccess;
		}
		return isSuccess;
	}
	
	/**
	 * 输出分隔符文件
	 * @param dpExpCfg 导出参数
	 * @param list_dpExpCfgDtl 导出明细参数
	 * @param dpFile 文件配置
	 * @param list_DpFileDtl 文件配置明细
	 * @return 是否成功
	 */
	public boolean txtHandle(DpExpCfg dpExpCfg,List<DpExpCfgDtl> list_dpExpCfgDtl,DpFile dpFile,List<DpFileDtl> list_DpFileDtl){
		boolean isSuccess=false;
		String errmsg="";
		String file_encoding=dpFile.getFileEncoding();
		String delimiter=dpFile.getDelimiter();
		
		//创建输出文件
		isSuccess=CommonUtil.createFile(sbf,dpExpCfg);
		if(!isSuccess){
			return isSuccess;
		}
		
		String fullFileName=CommonUtil.getFullFileName(dpExpCfg);
		//获取文件输出流
		OutputStreamWriter os=null;
		FileOutputStream fos=null;
		try{
			fos=new FileOutputStream(fullFileName);
			os = new OutputStreamWriter(fos,file_encoding);
		}catch(Exception e){
			CommonUtil.closeStream(fos);
			errmsg="获取文件输出流失败！fullFileName："+fullFileName+" file_encoding:"+file_encoding;
			isSuccess= CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		
		//文件标题
		String fileTitle=dpExpCfg.getFileTitle();
		if(StringUtil.isNotEmpty(fileTitle)){
			try {
				os.write(fileTitle);
				os.write("\r\n");
			} catch (IOException e) {
				errmsg=fullFileName+"文件头写入出错："+fileTitle;
				isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
				CommonUtil.closeStream(os);
				return isSuccess;
			} 
		}
				
		//打印字段标题
		String fieldTitle=CommonUtil.getFieldTitle(dpExpCfg, dpFile, list_DpFileDtl);
		if(StringUtil.isNotTrimEmpty(fieldTitle)){
			try {
				// The field title is passed through cutComma with this file's delimiter before it
				// is written. Only the trimmed-empty check guards it.
				fieldTitle=CommonUtil.cutComma(fieldTitle,delimiter);
				os.write(fieldTitle);
				os.write("\r\n");
			} catch (IOException e) {
				errmsg=fullFileName+"字段标题写入出错："+fieldTitle;
				isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
				CommonUtil.closeStream(os);
				return isSuccess;
			} 
		}
		
		//获取源数据
		Map<String, DpExprParaval> map_paraval = ExpressionRepository.queryDpExprParaval(dpExpCfg.getExpId(), DataProcConst.MPP_TYPE_EXP);
		List<Map<String,Object>> list_srcdata=dpExpCfgService.querySrcDataByDpExpCfg(dpExpCfg,map_paraval);
		StringBuffer content=new StringBuffer();	
		
		Map<String,String> map_expDtl=CommonUtil.listToMap(list_dpExpCfgDtl);
		//开始写入字段
		if(list_srcdata!=null&&list_srcdata.size()>0){
			for(Map<String,Object> map:list_srcdata){
				StringBuffer value_line=new StringBuffer();
				for(DpFileDtl dpFileDtl:list_DpFileDtl){
					String value="";
					String fieldName=dpFileDtl.getFieldName();
					//根据字段与导出的转换公式,转换值
					String fieldFormula=map_expDtl.get(fieldName);
					if(StringUtil.isNotTrimEmpty(fieldFormula)){
						try {
							value=CommonUtil.parseHandlerToStr(fieldFormula, map, map_paraval);
							if(value==null){
								value="";
							}
						} catch (Exception e) {
							errmsg="公式转换失败："+fieldFormula;
							isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
							CommonUtil.closeStream(os);
							return isSuccess;
						}
					}
					//追加分隔符	
					value=value+delimiter;
					value_line.append(value);
				}
				// The return value is discarded, so only a change that cutComma makes to
				// value_line itself reaches the output.
				CommonUtil.cutComma(value_line,delimiter);
				content.append(value_line);
				//换行
				content.append("\r\n");
			}
		}
		
		try {
			os.write(content.toString());
		} catch (IOException e) {
			errmsg="写入文件失败："+content.toString();
			isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
			CommonUtil.closeStream(os);
			return isSuccess;
		}
		
		try {
			// As in the fixed-width export, closing flushes the buffered data, and a close failure
			// is recorded as the result.
			os.close();
		} catch (IOException e) {
			errmsg="关闭输出流失败！";
			isSuccess=CommonUtil.recordErrMsg(sbf, errmsg, e);
			return isSuccess;
		}
		return isSuccess;
	}
}
