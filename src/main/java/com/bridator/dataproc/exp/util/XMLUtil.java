/*
 * Builds an XML document from the node rows configured for an export file, either writing it to
 * the configured file or appending it to a caller's buffer. Rows from dpExpCfgService are first
 * put into depth-first order with level and leaf flags by iterator, then node walks them
 * recursively, emitting each element's attributes before its children. Values come from fixed
 * text, the system parameter map built by getSysParam, or SQL results. The current row of each SQL
 * config is kept in sqlParam so that descendant nodes can read its columns. Errors are recorded in
 * the shared sbf buffer.
 */
package com.bridator.dataproc.exp.util;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.common.util.GenRdmGUID;
import com.bridator.dataproc.common.util.StringUtil;
import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpXmlFileDtl;
import com.bridator.dataproc.model.DpXmlFileSqlCfg;
import com.bridator.dataproc.service.DpExpCfgService;
import com.bridator.dataproc.service.ProcCommonService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/** 
 * @Description:    XML文件导出工具类
 */


public class XMLUtil {
	/**
	 * Error log shared with CommonUtil.createFile and recordErrMsg, exposed through getSbf.
	 */
	StringBuffer sbf = null;
	DpExpCfgService dpExpCfgService=null;
	ProcCommonService procCommonService=null;
	
	public XMLUtil(StringBuffer sbf,
			DpExpCfgService dpExpCfgService,ProcCommonService procCommonService) {
		this.sbf = sbf;
		this.dpExpCfgService=dpExpCfgService;
		this.procCommonService=procCommonService;
	}
	
	/**
	 * 
	 * xmlHandle  导出xml文件
	 * @param dpExpCfg
	 * @param list_dpExpCfgDtl
	 * @param dpFile
	 * @return
	 * boolean
	 * @exception
	 */
	public boolean xmlHandle(DpExpCfg dpExpCfg,
			List<DpExpCfgDtl> list_dpExpCfgDtl, DpFile dpFile) {
		boolean isSuccess = false;
		String errmsg = "";

		String file_encoding = dpFile.getFileEncoding();

		// 创建文本文件,包含目录
		isSuccess = CommonUtil.createFile(sbf, dpExpCfg);
		
		// If creating the file or its directory fails, nothing is queried or written.
		if(!isSuccess){
			return isSuccess;
		}

		String fullFileName = CommonUtil.getFullFileName(dpExpCfg);
		
		try {
			
			String fileId=dpExpCfg.getFileId();
			/*
			 * 查询这个文件的XML结构
			 */
			List<DpXmlFileDtl> xmlDtlList_=dpExpCfgService.queryDpXmlFileDtlList(fileId);
			List<DpXmlFileDtl> xmlDtlList=new ArrayList<DpXmlFileDtl>();
			
			// Blank parent ids are treated as "ROOT_", so starting at level 1 under "ROOT_"
			// collects the top-level nodes first.
			this.iterator(xmlDtlList_, 1, "ROOT_", xmlDtlList);
			

			
			/*
			 *初始化默认的系统参数 
			 */
			Map<String,Object> sysParam=this.getSysParam(dpExpCfg);
			/*
			 * 初始化sql
			 */
			Map<String,Map<String,Object>> sqlParam=new HashMap<String,Map<String,Object>>();
			StringBuffer xml=new StringBuffer();
			
			// Starts with attribute=false so only top-level element rows are emitted here, and
			// sqlParam begins empty because no SQL row is current yet.
			this.node(xmlDtlList, 1, "ROOT_", sysParam,sqlParam,false,xml);
			
			// The whole document is built in memory before writing; an unknown file_encoding makes
			// getBytes throw, which the catch below records.
			try (FileOutputStream out = new FileOutputStream(new File(fullFileName))) {
				// Encoded in DP_FILE.FILE_ENCODING, like the other writers.
				out.write(xml.toString().getBytes(file_encoding));
			}
		} catch (Exception e) {

			errmsg = new StringBuilder("导出XML失败！fullFileName：")
					.append(fullFileName).append(" file_encoding:")
					.append(file_encoding).toString();

			// The value returned by recordErrMsg becomes this method's result.
			isSuccess = CommonUtil.recordErrMsg(sbf, errmsg, e);
		}
		return isSuccess;
	}
	
	/** 
	 * @Description:指定数据源导出	
	 */
	
	public boolean xmlHandle(DpExpCfg dpExpCfg,
	        StringBuffer sb,Map<String,Object> replaceParam) {
		// Starts true because no file is created here; the XML goes into the caller's sb rather
		// than to disk.
		boolean isSuccess = true;
		String errmsg = "";
		String fullFileName = CommonUtil.getFullFileName(dpExpCfg);
		try {
			String fileId=dpExpCfg.getFileId();
			/*
			 * 查询这个文件的XML结构
			 */
			List<DpXmlFileDtl> xmlDtlList_=dpExpCfgService.queryDpXmlFileDtlList(fileId);
			List<DpXmlFileDtl> xmlDtlList=new ArrayList<DpXmlFileDtl>();
			
			this.iterator(xmlDtlList_, 1, "ROOT_", xmlDtlList);
			

			
			/*
			 *初始化默认的系统参数 
			 */
			Map<String,Object> sysParam=this.getSysParam(dpExpCfg);
			/*
			 * 替换系统参数 
			 */
			sysParam.putAll(replaceParam);
			/*
			 * 初始化sql
			 */
			Map<String,Map<String,Object>> sqlParam=new HashMap<String,Map<String,Object>>();
			// sysParam now holds the defaults with any keys in replaceParam overriding them,
			// because putAll runs after getSysParam.
			this.node(xmlDtlList, 1, "ROOT_", sysParam,sqlParam,false,sb);
		} catch (Exception e) {
			errmsg = new StringBuilder("导出XML失败！fullFileName：")
					.append(fullFileName).toString();

			// Failures are logged to the field sbf, not to the caller's sb.
			isSuccess = CommonUtil.recordErrMsg(sbf, errmsg, e);
		}
		return isSuccess;
	}
	
	
    /** 
     * @Description:    将XML结构数据按树形层级顺序排列，并设置每个节点的层级和是否叶子节点
     *                         
     * @param:@param xmlList_
     * @param:@param level
     * @param:@param p_noteId_
     * @param:@param xmlList
     */
	
	private void iterator(List<DpXmlFileDtl> xmlList_, int level,
			String p_noteId_, List<DpXmlFileDtl> xmlList) {
		// Pre-order traversal: each matching row is added and its subtree is collected
		// immediately, so children follow their parent. For example, with rows A (no parent), B
		// (parent A) and C (no parent), the order is A at level 1, B at level 2, then C at level
		// 1. Rows not reachable from "ROOT_" are left out.
		for (DpXmlFileDtl xml : xmlList_) {
			String p_noteId = StringUtil.isBlank(xml.getpNodeId()) ? "ROOT_"
					: xml.getpNodeId();
			String nodeId = xml.getNodeId();
			if (p_noteId_.equals(p_noteId)) {
				xml.setLevel(level);
				xml.setConnectByIsleaf(checkChild(xmlList_, nodeId));
				xmlList.add(xml);
				this.iterator(xmlList_, level + 1, nodeId, xmlList);
			}
		}
	}

	/**
	 * Returns 0 when some node names nodeId_ as its parent and 1 when it is a leaf, the value
	 * node() tests as isLeaf.
	 */
	private int checkChild(List<DpXmlFileDtl> xmlList_, String nodeId_) {
		int i = 1;
		for (DpXmlFileDtl xml : xmlList_) {
			String p_noteId_ = StringUtil.isBlank(xml.getpNodeId()) ? "ROOT_"
					: xml.getpNodeId();
			if (nodeId_.equals(p_noteId_)) {
				// One child is enough to mark the node as a non-leaf.
				i = 0;
				break;
			}

		}
		return i;
	}
	
	/**
	 * 
	 * node 组装xml
	 * @param xmlDtlList
	 * @param level
	 * @param p_noteId
	 * @param sysParam
	 * @param sqlParam
	 * @param attribute
	 * @param xml
	 * void
	 * @exception
	 */
	@SuppressWarnings("unchecked")
	public void node(List<DpXmlFileDtl> xmlDtlList, int level,String p_noteId,Map<String,Object> sysParam,Map<String,Map<String,Object>> sqlParam,boolean attribute,StringBuffer xml ){
		String nodeId="";
		// Each call scans the whole list and keeps only rows at the given level whose parent is
		// p_noteId. attribute selects attribute rows (isAttribute "1") or element rows.
		for(DpXmlFileDtl xmlDtl:xmlDtlList){
			int level_=xmlDtl.getLevel();
			int isLeaf = xmlDtl.getConnectByIsleaf();
			String isAttribute = xmlDtl.getIsAttribute();
			String p_noteId_ = StringUtil.isBlank(xmlDtl.getpNodeId()) ? "ROOT_"
					: xmlDtl.getpNodeId();
			if(attribute){/*需要遍历属性节点*/
				// Attribute rows are stored one level below their owning element and with it as
				// parent, which is why callers pass level+1 and the element's nodeId.
				if(level_==level&&p_noteId_.equals(p_noteId)&&"1".equals(isAttribute)){
					/*节点ID*/
					nodeId=xmlDtl.getNodeId();
					/*节点值来源  1标准sql 2 固定值 3交易sql 4 内存(像ProjId,WorkNo等)*/
					String nodeSource=xmlDtl.getNodeSource();
					/*节点来源配置*/
					String sourceCfg=xmlDtl.getSourceCfg();
					if("1".equals(nodeSource)){
						/*
						 * 标准sql
						 */
						xml.append(" ").append(nodeId).append("=");
						// sourceCfg has the form config.column. For "ord.amount", the value is
						// sqlParam.get("ord").get("AMOUNT"). That row must already have been put
						// in place by an enclosing source-3 element.
						String[] source=sourceCfg.split("\\.");
						if(source.length==2){
							Map<String,Object> sqlMap=sqlParam.get(source[0]);
							
							if(sqlMap.get(source[1].toUpperCase())==null){
								xml.append("\"\"");
							}else{
								xml.append("\"").append(escapeXml(formatValue(sqlMap.get(source[1].toUpperCase()).toString(), xmlDtl.getFormatMethod()))).append("\"");
							}
						}
					}else if("2".equals(nodeSource)){
						/*
						 * 固定值
						 */
						xml.append(" ").append(nodeId).append("=");
						xml.append("\"").append(sourceCfg).append("\"");
					}else if("3".equals(nodeSource)){
						/*
						 * 交易sql
						 */
						DpXmlFileSqlCfg sqlCfg= dpExpCfgService.getSQL(sourceCfg);
						// The query receives both sysParam and sqlParam, so it can depend on the
						// rows of enclosing elements. Rows are joined with "|" and the columns
						// within a row with ",". For example, rows {a=1} and {a=2} give "1|2".
						List<Map<String,Object>> list=dpExpCfgService.querySqlData(sqlCfg, sysParam, sqlParam);
						String val="";
						for(int i=0;i<list.size();i++){
							Map<String,Object> m=list.get(i);
							if(StringUtils.isNotEmpty(val)){
								val=val+"|"+this.getMapToStr(m);
							}else{
								val=this.getMapToStr(m);
							}
						}
						xml.append(" ").append(nodeId).append("=");
						xml.append("\"").append(escapeXml(val)).append("\"");
					}else if("4".equals(nodeSource)){
						/*
						 * 内存参数
						 */
						xml.append(" ").append(nodeId).append("=");
						// sourceCfg must be a key of sysParam with a non-null value; this value is
						// written without escaping.
						xml.append("\"").append(sysParam.get(sourceCfg).toString()).append( "\"");
					}
				}
			}else{/*遍历元素节点*/
				if(level_==level&&p_noteId_.equals(p_noteId)&&!"1".equals(isAttribute)){
					/*节点ID*/
					nodeId=xmlDtl.getNodeId();
					/*节点值来源  1标准sql 2 固定值 3交易sql 4 内存(像ProjId,WorkNo等)*/
					String nodeSource=xmlDtl.getNodeSource();
					/*节点来源配置*/
					String sourceCfg=xmlDtl.getSourceCfg();
					if("1".equals(nodeSource)){
						/*
						 * 标准sql
						 */
						xml.append(this.getT(level)).append("<")
							.append(nodeId);
						/*遍历当前节点下的属性*/
						node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, true, xml);
						xml.append(">");
						String[] source=sourceCfg.split("\\.");
						if(source.length==2){
							Map<String,Object> sqlMap=sqlParam.get(source[0]);
							if(sqlMap.get(source[1].toUpperCase())==null){
								xml.append("");
							}else{
								xml.append(escapeXml(formatValue(sqlMap.get(source[1].toUpperCase()).toString(), xmlDtl.getFormatMethod())));
							}
						}
					}else if("2".equals(nodeSource)){
						/*
						 * 固定值
						 */
						xml.append(this.getT(level)).append("<")
							.append(nodeId);
						/*遍历当前节点下的属性*/
						node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, true, xml);
						// Fixed values are written as they are, without escaping.
						xml.append(">").append(sourceCfg);
					}else if("3".equals(nodeSource)){
						/*
						 * 交易sql
						 */
						DpXmlFileSqlCfg sqlCfg= dpExpCfgService.getSQL(sourceCfg);
						List<Map<String,Object>> list=dpExpCfgService.querySqlData(sqlCfg, sysParam, sqlParam);
						// With no rows, a non-leaf gets an empty start tag so the shared closing tag
						// below still has a match. A leaf writes its own start tag below.
						if(list.size()==0 && isLeaf==0){
							xml.append(this.getT(level)).append("<")
							.append(nodeId).append(">").append("\n");
						}
						
						
						if(isLeaf==0){/*非叶子节点*/
							// For each row: make it the current row for sourceCfg, then emit an
							// open tag with its attributes and its children. With 3 rows, the
							// first two are closed here, and the last is closed by the shared
							// closing code below. After the loop, sqlParam still holds the last
							// row.
							for(int i=0;i<list.size();i++){
								Map<String,Object> m=list.get(i);
								sqlParam.put(sourceCfg, m);
								xml.append(this.getT(level)).append("<")
									.append(nodeId);
								/*遍历当前节点下的属性*/
								node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, true, xml);
								xml.append(">").append("\n");
								node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, false, xml);
								if(i!=list.size()-1){
									xml.append(this.getT(level)).append("</").append(nodeId).append(">").append("\n");
								}
							}
						}else{
							// A leaf puts all its rows into the text of a single element.
							String val="";
							for(int i=0;i<list.size();i++){
								Map<String,Object> m=list.get(i);
										if(StringUtils.isNotEmpty(val)){
											val=val+"|"+this.getMapToStr(m);
										}else{
											val=this.getMapToStr(m);
										}
							}
							xml.append(this.getT(level)).append("<")
							.append(nodeId).append(">").append(escapeXml(val));
						}
						
					}else if("4".equals(nodeSource)){
						/*
						 * 内存参数
						 */
						xml.append(this.getT(level))
							.append("<").append(nodeId);
						/*遍历当前节点下的属性*/
						node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, true, xml);
						xml.append(">").append(sysParam.get(sourceCfg).toString());
					}else if("5".equals(nodeSource)){//自闭合
						// Source 5 writes sourceCfg verbatim as a whole line, with no generated
						// tag and no closing tag.
						xml.append(sourceCfg).append("\n");
					}else{
						// Any other source produces a container element: attributes and children,
						// but no text of its own.
						xml.append(this.getT(level)).append("<")
							.append(nodeId);
						node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, true, xml);
						xml.append(">").append("\n");
						node(xmlDtlList, level+1, nodeId, sysParam, sqlParam, false, xml);
					}
					// Non-leaf elements end with a newline before their closing tag; getT adds no
					// indentation.
					if(isLeaf==0){/*非叶子节点*/
						xml.append(this.getT(level));
					}
					if(!"5".equals(nodeSource))
						xml.append("</").append(nodeId).append(">").append("\n");
				}
			}
		}
	}
	
	/**
	 * 
	 * getSysParam 系统默认参数
	 * @param dpExpCfg
	 * @return
	 * Map<String,Object>
	 * @exception
	 */
	public Map<String,Object>   getSysParam(DpExpCfg dpExpCfg){
		// Each IN_VAL in dictionary "0001" becomes a key. The key is compared case-insensitively
		// against the constants but stored in its original case, and keys that match no constant
		// map to "".
		List<Map<String,Object>> sys_paraml=dpExpCfgService.queryMapDict("0001");
		Map<String,Object> sysParam=new HashMap<String, Object>();
		for(Map<String,Object> m:sys_paraml){
			String key=m.get("IN_VAL").toString();
			String value="";
			if(key.toUpperCase().equals(DataProcConst.PROJ_ID.toUpperCase())){
				value=dpExpCfg.getProjId();
			}
			if(key.toUpperCase().equals(DataProcConst.BRANCH_ID.toUpperCase())){
				value=dpExpCfg.getBranchId();
			}
			if(key.toUpperCase().equals(DataProcConst.BATCH_NO.toUpperCase())){
				value=String.valueOf(dpExpCfg.getBatchNo());
			}
			if(key.toUpperCase().equals(DataProcConst.SEQ_NO.toUpperCase())){
				value=String.valueOf(dpExpCfg.getSeqNo());
			}
			if(key.toUpperCase().equals(DataProcConst.WORK_DATE.toUpperCase())){
				// The work date is queried again each time this key appears.
				value=procCommonService.queryWorkDate();
			}
			if(key.toUpperCase().equals(DataProcConst.SYSTEM_TIME.toUpperCase())){
				// Yields a 14-digit timestamp taken when the parameters are built, not when each
				// node is written.
				value=DateUtil.getNow("yyyyMMddHHmmss");
			}
			if(key.toUpperCase().equals(DataProcConst.UUID.toUpperCase())){
				// A new GUID is generated for each call, so each export gets its own value.
				value=GenRdmGUID.getGUID();
			}
			sysParam.put(key, value);
		}
		
		return sysParam;
	}
	
	/* 当前不输出缩进 */
	public String getT(int level){
		String t="";
		return t;
	}
	
	
	public String getMapToStr(Map<String,Object> m){
		// Joins the row's values with "," in the map's key iteration order; an empty map gives "".
		// Each value must be non-null.
		String value="";
		Set<String>keys=m.keySet();
		Iterator<String> it=keys.iterator();
		while(it.hasNext()){
			String key=it.next();
			if(StringUtils.isNotEmpty(value)){
				value=value+","+m.get(key).toString();
			}else{
				value=m.get(key).toString();
			}
		}
		return value;
	}
	

	public StringBuffer getSbf() {
		return sbf;
	}
	
	/**
	 * Replaces the five predefined XML entities, so the result fits both element text and
	 * double-quoted attributes. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/** 
	 * @Description:    格式化要写入xml文件的属性值
	 * @param:@param value
	 * @param:@param format_method
	 */
	
	public static String formatValue(String value, String format_method) {

		// 判断是否有格式化方法
		if (format_method == null || "".equals(format_method.trim())) {
			return value;
		}

		try {
			// format_method is a fully qualified class name followed by a method name, split at
			// the last dot.
			String class_name = format_method.substring(0,
					format_method.lastIndexOf("."));
			String method_name = format_method.substring(format_method
					.lastIndexOf(".") + 1);

			Class<?> clazz = Class.forName(class_name);
			Method method = null;
			Method[] methods = clazz.getMethods();

			// Takes the first public method with that name, inherited ones included, regardless of
			// its parameter list.
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method_name)) {
					Class<?>[] argsClass = methods[i].getParameterTypes();
					method = clazz.getMethod(method_name, argsClass);
					break;
				}
			}
			// The method is invoked on a fresh instance made with the no-arg constructor, with
			// value as its only argument. Any failure, such as no dot, an unknown class, no
			// matching method, the wrong arity or a non-String result, falls through to the catch
			// and returns the value unchanged.
			return (String) method.invoke(clazz.newInstance(), value);
		} catch (Exception e) {
			return value;
		}
	}
	
}
