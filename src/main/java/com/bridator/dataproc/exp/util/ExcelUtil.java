/*
 * Exports one configuration as an .xls workbook. excelHandle creates the file and stream and
 * writes the optional report and field title rows. It evaluates each field formula per source
 * record and passes all rows to writeData, then writes the workbook once. The rownum field carries
 * across writeData calls, so title and data rows are consecutive. excelHandle never resets it, so
 * a second call on the same instance starts where the previous one stopped. Errors go to the
 * shared StringBuffer.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;

/**
 * Builds an .xls workbook in memory and writes it to the file at the end.
 */
public class ExcelUtil {
	/**
	 * Error message buffer shared with the caller; CommonUtil appends to it when a step fails.
	 */
	StringBuffer sbf  = null;
    
    DpExpCfgService dpExpCfgService = null;
    
    /**
     * Index of the next row to create in the current sheet; writeData advances it and sets it back
     * to 0 only when it starts a new sheet.
     */
    private int rownum = 0;
    
    public ExcelUtil(StringBuffer sbf,DpExpCfgService dpExpCfgService){
    	this.sbf = sbf;
    	this.dpExpCfgService = dpExpCfgService;
    }
    
	/**
	 * excel操作
	 * @param dpExpCfg			数据导出配置信息
	 * @param list_dpExpCfgDtl	导出明细信息
	 * @param dpFile			导出文件格式对应信息
	 * @param list_DpFileDtl	对应文件明细信息
	 */
	public boolean excelHandle(DpExpCfg dpExpCfg,List<DpExpCfgDtl> list_dpExpCfgDtl,DpFile dpFile,List<DpFileDtl> list_DpFileDtl){
		boolean isSuccess = false;
		String errmsg = "";
		
		List<String[]> list= new ArrayList<String[]>();
		
		//创建文件
		isSuccess = CommonUtil.createFile(sbf,dpExpCfg);
		//创建文件失败系统直接放回
		if(!isSuccess){
			return isSuccess;
		}
		String fullFileName = CommonUtil.getFullFileName(dpExpCfg);
		
		OutputStream os = null;
		
		// HSSF produces the .xls format, which limits a sheet to 65536 rows; writeData goes on to a
		// new sheet past that.
		HSSFWorkbook wb = new HSSFWorkbook();
		
		// excelHandle passes only this first sheet to writeData.
		HSSFSheet sheet = wb.createSheet();
		
		try {
			//指定输出路径
			os = new FileOutputStream(fullFileName);
		}catch(Exception e){
			errmsg = new StringBuilder("获取文件输出流失败！fullFileName：").append(fullFileName).toString();
			// Nothing is open yet, so the in-memory workbook is simply dropped.
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		
		//报表标题
		String fileTitle = dpExpCfg.getFileTitle();
		
		if(StringUtil.isNotEmpty(fileTitle)){
			try{
				String[] strs = new String[1];
				strs[0] = fileTitle;
				list.add(strs);
				writeData(sheet,list);
			}finally{
				list.clear();
			}
		}
		
		//字段标题
		String[] fieldTitle = CommonUtil.getFieldTitleArray(dpExpCfg,dpFile,list_DpFileDtl);
		
		try{
			// Field titles land on the row after the report title: row 1 when a title was written,
			// row 0 otherwise.
			if(StringUtil.isNotEmpty(fieldTitle)){
				list.add(fieldTitle);
				writeData(sheet,list);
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
							CommonUtil.closeStream(os);
							return isSuccess;	
						}
					}
					
					// A field with no formula gets an empty string, so cells stay aligned with the
					// field title columns.
					list_data.add(value);
				}
				list.add(list_data.toArray(new String[list_data.size()]));
				list_data.clear();
			}
		}
		
		try{
			writeData(sheet,list);
			// The whole workbook is kept in memory and serialized here in one write.
			wb.write(os);
		}catch(IOException e){
			errmsg = "写入数据到Excel失败！";
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			CommonUtil.closeStream(os);
			return isSuccess;
		}finally{
			list.clear();
		}
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			errmsg = "关闭输出流失败！";
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		return isSuccess;
	}
	
	public boolean writeData(HSSFSheet sheet,List<String[]> list) {

		if (list != null && list.size() > 0) {
			for (String[] array : list) {
				// 单页写满后续写到新的一页
				if (rownum > SpreadsheetVersion.EXCEL97.getLastRowIndex()) {
					sheet = sheet.getWorkbook().createSheet();
					rownum = 0;
				}
				HSSFRow row = sheet.createRow(rownum);
				for (int i = 0; i < array.length; i++) {
					HSSFCell cell = row.createCell(i);
					// Every cell is typed as a string, so formula results that look numeric are
					// stored as text.
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(array[i]);
					// Only the first row of a sheet sizes its columns. If a file title is present,
					// that row has one cell, so only column 0 of the first sheet is auto-sized.
					if (rownum == 0) {
						sheet.autoSizeColumn(i);
					}
				}
				rownum++;
			}
		}
		// Returns true in every case; exceptions from POI are not caught here and reach the
		// caller.
		return true;
	}
}
