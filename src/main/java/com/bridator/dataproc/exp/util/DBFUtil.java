/*
 * Writes one configured export as a DBF table. dbfHandle creates the file, opens the stream and
 * has CommonUtil define the DBF columns on a DBFWriter. It then evaluates each field formula per
 * source record, adds the rows and writes the whole table to the stream in one call. Unlike the
 * CSV and Excel paths there is no report or field title row; column names come only from the field
 * definitions. main builds fields and records directly, passing a Double for the numeric column.
 */
package com.bridator.dataproc.exp.util;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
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

/**
 * 读写dbf文件帮助类
 *
 */
public class DBFUtil{

	/**
	 * Error message buffer shared with the caller; CommonUtil appends to it when a step fails.
	 */
	StringBuffer sbf  = null;
    
    DpExpCfgService dpExpCfgService = null;
    
    public DBFUtil(StringBuffer sbf,DpExpCfgService dpExpCfgService){
    	this.sbf = sbf;
    	this.dpExpCfgService = dpExpCfgService;
    }
    
	/**
	 * dbf操作
	 * @param dpExpCfg			数据导出配置信息
	 * @param list_dpExpCfgDtl	导出明细信息
	 * @param dpFile			导出文件格式对应信息
	 * @param list_DpFileDtl	对应文件明细信息
	 */
	public boolean dbfHandle(DpExpCfg dpExpCfg,List<DpExpCfgDtl> list_dpExpCfgDtl,DpFile dpFile,List<DpFileDtl> list_DpFileDtl){
		// True after createFile succeeds, and returned as the result when no later step fails.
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
		// The DBFWriter keeps fields and records in memory; nothing reaches the file until
		// write(os).
		DBFWriter writer = new DBFWriter();
		//字符型字段按文件编码写出
		writer.setCharactersetName(file_encoding);
		
		try {
			//指定输出路径
			os = new FileOutputStream(fullFileName);
		}catch(Exception e){
			errmsg = new StringBuilder("获取文件输出流失败！fullFileName：").append(fullFileName).append(" file_encoding:").append(file_encoding).toString();
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			return isSuccess;
		}
		
		try{
			//将列明和列字段长度、类型等信息写入到dbf writer中
			CommonUtil.setDBFFieldTitle(dpExpCfg,dpFile,list_DpFileDtl,writer);
		}catch(DBFException e){
			errmsg = new StringBuilder("DBF字段标题输出失败！fullFileName：").append(fullFileName).toString();
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			CommonUtil.closeStream(os);
			return isSuccess;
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
				// Record values are positional, in list_DpFileDtl order; a field without a formula
				// gets an empty string.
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
							// Only the stream needs closing; the DBFWriter holds no external
							// resource.
							CommonUtil.closeStream(os);
							return isSuccess;	
						}
					}
					
					list_data.add(value);
				}
				list.add(list_data.toArray(new String[list_data.size()]));
				list_data.clear();
			}
		}
		
		try{
			writeDBFData(writer,list);
			// write emits the header and all records in one pass; failures from addRecord and from
			// write both arrive as DBFException.
			writer.write(os);
		}catch(DBFException e){
			errmsg = new StringBuilder("将数据写入到流中失败！fullFileName：").append(fullFileName).toString();
			isSuccess = CommonUtil.recordErrMsg(sbf,errmsg,e);
			CommonUtil.closeStream(os);
			return isSuccess;
		}finally{
			// Clears the buffered rows whether writing succeeded or not.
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
	
	/**
	 * 将数据写入到DBFWRITE中
	 * 注意这里只写入了数据，没有写入列标题等信息
	 * @param writer
	 */
	public static void writeDBFData(DBFWriter writer,List<String[]> list) throws DBFException{
		// A null list adds nothing; each array becomes one record, its elements matched by
		// position to the writer's fields.
		if(list!=null){
			for(String[] array : list){
				writer.addRecord(array);
			}
		}
	}
    
	public static void main(String[] args) throws IOException{
		String path = "F:\\temp\\test.dbf";
		OutputStream fos = null;
		
		DBFField fields[] = new DBFField[3];
        fields[0] = new DBFField();
        fields[0].setName("semp_code");
        fields[0].setDataType(DBFField.FIELD_TYPE_C);
        fields[0].setFieldLength(10);

        fields[1] = new DBFField();
        fields[1].setName("emp_name");
        fields[1].setDataType(DBFField.FIELD_TYPE_C);
        fields[1].setFieldLength(20);

        fields[2] = new DBFField();
        fields[2].setName("salary");
        fields[2].setDataType(DBFField.FIELD_TYPE_N);
        fields[2].setFieldLength(12);
        // Numeric column 12 characters wide with 2 decimals; 50000.00 takes 8 of them.
        fields[2].setDecimalCount(2);

        DBFWriter writer = new DBFWriter();
        // Character fields are encoded as GBK when the table is written.
        writer.setCharactersetName("GBK");
        writer.setFields(fields);
        
        //注意对于数值类型的字段，直接传Double类型，使用String类型会造成dbf文件打开时乱码
        Object rowData[] = new Object[3];
        rowData[0] = "001";
        rowData[1] = "miceking";
        rowData[2] = new Double(50000.00d);

        writer.addRecord(rowData);

        rowData = new Object[3];
        rowData[0] = "002";
        rowData[1] = "sking";
        rowData[2] = new Double(60000000002.059d);

        writer.addRecord(rowData);

        fos = new FileOutputStream(path);
        writer.write(fos);

        fos.flush();
        fos.close();
	}
}
