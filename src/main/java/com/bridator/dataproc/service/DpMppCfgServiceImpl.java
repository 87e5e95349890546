/*
 * Runs one data-mapping step chosen by task and step id. execute looks up the batch mapping and
 * checks its type. logicHandle then loads the mapping config and dispatches on its processing type
 * to one of four handlers: a stored procedure call, a single SQL statement, a loaded handler
 * class, or the configured column mapping. The column mapping builds a select over the source
 * table, evaluates each target column's formula for every source row, and batches inserts or
 * updates into the target table. All steps share instance fields, with sbf collecting messages, so
 * writeLog must follow execute on the same instance to record the run.
 */
package com.bridator.dataproc.service;

import com.bridator.dataproc.common.base.BaseHander;
import com.bridator.dataproc.common.base.BaseMsg;
import com.bridator.dataproc.common.constants.CommonConst;
import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.GenRdmGUID;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.common.util.StringUtil;
import com.bridator.dataproc.common.util.expression.ExpressionRepository;
import com.bridator.dataproc.model.DpBatMpp;
import com.bridator.dataproc.model.DpExprParaval;
import com.bridator.dataproc.model.DpMppCfg;
import com.bridator.dataproc.model.DpMppCfgDtl;
import com.bridator.dataproc.model.DpMppLog;
import com.bridator.dataproc.model.DpTable;
import com.bridator.dataproc.model.DpTableDtl;
import com.bridator.dataproc.repository.CommonRepository;
import com.bridator.dataproc.repository.DpMppCfgRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据转换映射配置
 * <p/>
 * 方式一、编写好存储过程，调用
 * <p/>
 * 方式二、映射方式,编写映射表
 * <p/>
 * 方法三、单个简单sql更新数据
 *
 */
@Service("procDpMppCfgService")
@Scope("prototype")
public class DpMppCfgServiceImpl implements DpMppCfgService {

    private static final LogUtil log = new LogUtil(DpMppCfgServiceImpl.class);

    @Resource
    private DpMppCfgRepository dpMppCfgRepository;

    @Resource
    private CommonRepository commonRepository;

    @Resource
    private ProcCommonService procCommonService;

    /**
     * 根据taskId 和 stepId 获取处理配置信息，进行处理
     *
     * @param taskId
     * @param stepId
     * @return boolean
     */
    @Transactional
    @Override
    public boolean execute(String taskId, String stepId) {
        String errmsg = "";
        // 根据taskId 和 stepId 获取处理配置信息，存在映射ID
        DpBatMpp dpBatMpp = procCommonService.getDpBatMpp(taskId, stepId);
        // A missing batch mapping ends the step before any mapping config is loaded in this call.
        if (dpBatMpp == null) {
            errmsg = "没有查询到对应的映射配置！taskId:" + taskId + " stepId:" + stepId;
            CommonUtil.recordErrMsg(sbf, errmsg);
            return false;
        }
        // mppId is kept in a field because logicHandle, cfgHandle and the row building all read it
        // rather than taking it as a parameter.
        this.mppId = dpBatMpp.getDpCfgId();
        String mapType = dpBatMpp.getMapType();
        if (!StringUtil.isNotTrimEmpty(mppId)) {
            errmsg = "映射Id为空！";
            CommonUtil.recordErrMsg(sbf, errmsg);
            return false;
        }
        // Only the data-mapping type is handled here; any other map type is refused with its type
        // in the message.
        if (!DataProcConst.MPP_TYPE_MPP.equals(mapType)) {
            errmsg = "当前获取的映射配置非数据映射转换类型！taskId:" + taskId + " stepId:" + stepId + " mapType:"
                    + mapType;
            CommonUtil.recordErrMsg(sbf, errmsg);
            return false;
        }
        return logicHandle();
    }

    // -----------------------------------------------------------------
    // 业务处理分支
    // -----------------------------------------------------------------
    private boolean logicHandle() {
        // Any exception thrown by a branch, including from spHandle, is caught below and recorded
        // in sbf with the exception, and the recorder's return value becomes the result.
        boolean isSuccess = false;
        String errmsg = "";
        String procType = null;
        try {
            // 映射ID无效
            if (!StringUtil.isNotTrimEmpty(mppId)) {
                errmsg = "映射Id为空！";
                isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
                return isSuccess;
            }
            // 初始化
            sbf = new StringBuffer();
            // sbf is replaced just above only once the id check passes, so messages of an earlier
            // run on this instance are dropped from here on.
            dpMppCfg = dpMppCfgRepository.queryDpMppCfg(mppId);
            if (dpMppCfg == null) {
                errmsg = "没有查询到对应的映射配置！";
                isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
                return isSuccess;
            }
            // procType picks one of four handlers; an unknown or null value falls to the final
            // else branch.
            procType = dpMppCfg.getProcType();
            // 调用存储过程
            if (DataProcConst.PROC_TYPE_SP.equals(procType)) {
                isSuccess = spHandle();
                return isSuccess;
            } else if (DataProcConst.PROC_TYPE_SQL.equals(procType)) {
                // 调用单SQL
                isSuccess = sqlHandle();
                return isSuccess;
            } else if (DataProcConst.PROC_TYPE_CFG.equals(procType)) {
                // 配置方式
                isSuccess = cfgHandle();
                return isSuccess;
            } else if (DataProcConst.PROC_TYPE_CLASS.equals(procType)) {
                // CLASS处理器
                isSuccess = classHandle();
                return isSuccess;
            } else {
                errmsg = "暂不支持的处理类型！";
                isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
                return isSuccess;
            }

        } catch (Exception e) {
            errmsg = " 出现异常，终止！ ";
            isSuccess = CommonUtil.recordErrMsg(sbf, errmsg, e);
            return isSuccess;
        }
    }

    // 调用存储过程
    @Transactional
    private boolean spHandle() {
        // procCfg holds the procedure text for this type; success is reported whenever executeSp
        // returns, and any exception reaches the catch in logicHandle.
        String sp = dpMppCfg.getProcCfg();
        commonRepository.executeSp(sp);
        return true;

    }

    // 调用单SQL
    @Transactional
    private boolean sqlHandle() {
        // 处理sql中的表达式
        String sql = dpMppCfg.getProcCfg();
        // The statement text is passed through sqlExpressionHandle together with the mapping
        // config before it runs.
        sql = CommonUtil.sqlExpressionHandle(sql, dpMppCfg);
        boolean isSucess = false;
        // Exceptions from the statement are swallowed here; only the failing SQL text is recorded,
        // without the exception.
        try {
            commonRepository.executeSql(sql);
            isSucess = true;
        } catch (Exception e) {
            isSucess = false;
        }
        if (!isSucess) {
            String errmsg = "执行失败:" + sql;
            CommonUtil.recordErrMsg(sbf, errmsg);
        }
        return isSucess;
    }

    // 配置方式
    @Transactional
    private boolean cfgHandle() {
        boolean isSuccess = false;
        // 每次执行重新拼接源数据SQL、重新收集新增更新参数
        sql_slctSource = new StringBuffer();
        // The batches are replaced before each run, so rows queued by an earlier run on this
        // instance are not executed again.
        list_insert = new ArrayList<Object[]>();
        list_update = new ArrayList<Object[]>();
        srcTable = dpMppCfg.getSrcTable();
        destTable = dpMppCfg.getDestTable();
        // map_paraval holds the expression parameters of this mapping id; it is passed to every
        // formula parse, both in the source WHERE and in the column values.
        map_paraval = ExpressionRepository.queryDpExprParaval(mppId, DataProcConst.MPP_TYPE_MPP);
        // 源表信息
        DpTable dpTable = dpMppCfgRepository.queryDpTable(srcTable);
        // 拼接获取源数据SQL
        isSuccess = piecedSrcDataSql(dpTable);
        // A WHERE formula that fails to parse stops here, before any source data is read.
        if (!isSuccess) {
            return isSuccess;
        }
        // 将源数据更新至目标表
        isSuccess = insertSrcDataToTagt();
        return isSuccess;
    }

    // 调用CLASS处理
    @Transactional
    private boolean classHandle() {
        boolean isSuccess = false;
        String className = dpMppCfg.getProcCfg();
        try {
            // 根据完全包路径名加载类
            Class<?> classType = Class.forName(className);
            // The class named by procCfg must have a public no-argument constructor; a missing
            // class or constructor throws and is handled in the catch below.
            Object object = classType.getConstructor().newInstance();
            // Instances that are not BaseHander are refused without running; for handlers, the
            // message they return is appended to sbf and their success flag is the result.
            if (object instanceof BaseHander) {
                BaseHander hander = (BaseHander) object;
                BaseMsg baseMsg = hander.execute();
                isSuccess = baseMsg.isSucess();
                sbf.append(baseMsg.getMsg());
            } else {
                sbf.append(className + "不是可执行的处理类！");
                isSuccess = false;
            }

        } catch (Exception e) {
            String errmsg = "执行失败" + className;
            isSuccess = CommonUtil.recordErrMsg(sbf, errmsg, e);
            return isSuccess;
        }
        return isSuccess;
    }

    // -----------------------------------------------------------------
    // 配置方式相关方法
    // -----------------------------------------------------------------
    // 拼接查询源数据SQL
    private boolean piecedSrcDataSql(DpTable dpTable) {
        // map maps each source column name to itself and is the variable set handed to the WHERE
        // formula parser.
        Map<String, Object> map = new HashMap<String, Object>();
        String tableId = dpTable.getTableId();
        // Columns come from the definition rows of the source table id, not from the database
        // catalog.
        List<DpTableDtl> list_dpTableDtl = dpMppCfgRepository.queryDpTableList(tableId);
        // cfgHandle starts each run with an empty sql_slctSource.
        sql_slctSource.append("select ");
        for (DpTableDtl dpTableDtl : list_dpTableDtl) {
            String colName = dpTableDtl.getColName();
            sql_slctSource.append(" " + colName + ",");
            map.put(colName, colName);
        }
        // The loop leaves a comma after the last column, so for columns A and B the buffer reads
        // select  A, B, before cutComma is applied and the FROM part is added.
        CommonUtil.cutComma(sql_slctSource);
        sql_slctSource.append(" from ");
        sql_slctSource.append(" " + srcTable + " ");
        // 配置---WHERE公式库
        String procCfg = dpMppCfg.getProcCfg();
        String where = "";
        // An empty procCfg means no WHERE. A formula that throws is logged and ends the run with
        // false, while a formula yielding blank text also leaves the query unfiltered.
        if (StringUtil.isNotEmpty(procCfg)) {
            try {
                where = CommonUtil.parseHandlerToStr(procCfg, map, map_paraval);
            } catch (Exception e) {
                log.error("调用解析公式方法出错！公式为：" + procCfg, e);
                return false;
            }
        }
        if (StringUtil.isNotTrimEmpty(where)) {
            sql_slctSource.append(" where ");
            sql_slctSource.append(where);
        }
        return true;
    }

    // 将源数据更新至目标表
    private boolean insertSrcDataToTagt() {
        boolean isSuccess = false;
        // 查询源数据
        List<Map<String, Object>> list_srcdata = dpMppCfgRepository.queryList(sql_slctSource.toString());
        // A null result or no source rows ends the run with false, so an empty source counts as a
        // failed step.
        if (list_srcdata == null || list_srcdata.size() <= 0) {
            return isSuccess;
        } else {
            // Detail rows are read once for the whole run, not per source row.
            List<DpMppCfgDtl> list_dpMppCfgDtl = dpMppCfgRepository.queryDpMppCfgDtlList(mppId);
            for (Map<String, Object> map : list_srcdata) {
                // Each call rebuilds the SQL buffers for that row. The statements used below come
                // from the last row's buffers. This works because every row uses the same detail
                // list. A column formula that fails stops the run before anything is written.
                if (this.piecedInsertUpdateSql(list_dpMppCfgDtl, map) == null) {
                    return isSuccess;
                }
            }
            String sql_insert = sql_insertColumn.toString() + sql_insertValue.toString();
            String sql_update = sql_updateTarget.toString();
            // 执行新增
            boolean hasInsert = list_insert != null && list_insert.size() > 0;
            if (hasInsert) {
                int[] count_execute = commonRepository.batchUpdate(sql_insert, list_insert);
                // The batches are emptied after use, whatever the outcome.
                list_insert = new ArrayList<Object[]>();
                // A null count array is taken as failure, and the statement text is added to sbf.
                if (count_execute == null) {
                    sbf.append("数据转换映射新增记录失败！" + sql_insert);
                    isSuccess = false;
                } else {
                    isSuccess = true;
                }
            }
            // 执行更新
            if (list_update != null && list_update.size() > 0) {
                // A successful update keeps an earlier insert failure: with a failed insert, false
                // || false stays false; with no inserts, false || true gives true.
                int[] count_execute = commonRepository.batchUpdate(sql_update, list_update);
                list_update = new ArrayList<Object[]>();
                if (count_execute == null) {
                    sbf.append("数据转换映射更新记录失败！" + sql_update);
                    isSuccess = false;
                } else {
                    // 新增失败时保持失败
                    isSuccess = isSuccess || !hasInsert;
                }
            }

        }
        return isSuccess;
    }

    /**
     * 拼接新增更新SQL
     *
     * @param list_dpMppCfgDtl
     * @param map
     * @return String
     */
    private String piecedInsertUpdateSql(List<DpMppCfgDtl> list_dpMppCfgDtl, Map<String, Object> map) {
        this.sql_insertColumn = new StringBuffer();
        this.sql_insertValue = new StringBuffer();
        this.sql_selectTarget = new StringBuffer();
        this.sql_updateTarget = new StringBuffer();
        this.pks = new StringBuffer();
        // This return value is YES when the row was queued for insert, NO when it was queued for
        // update, and null when a column formula failed; the failure is recorded in sbf.
        String excuteInsert = CommonConst.YES;
        sql_insertColumn.append("insert into ");
        sql_insertColumn.append(destTable);
        sql_insertColumn.append(" ( ");
        sql_insertValue.append(" values( ");
        sql_selectTarget.append("select count(*) from ");
        sql_selectTarget.append(destTable);
        sql_updateTarget.append("update ");
        sql_updateTarget.append(destTable);
        sql_updateTarget.append(" set ");
        // pks starts with 1=1 so that each key column can add an and clause. With no key column
        // the WHERE is just 1=1, so the count covers the whole target table and the update has no
        // key filter.
        this.pks.append(" 1=1 ");

        // 动态参数
        List<Object> list_currentInsert = new ArrayList<Object>();
        List<Object> list_currentUpdate = new ArrayList<Object>();
        List<Object> list_currentPK = new ArrayList<Object>();
        for (DpMppCfgDtl dpMppCfgDtl : list_dpMppCfgDtl) {
            // Every detail row becomes an insert column; its flags add the key and update roles on
            // top.
            String destColName = dpMppCfgDtl.getDestColName();
            // Insert列
            sql_insertColumn.append(destColName + ",");
            String colFormula = dpMppCfgDtl.getColFormula();
            // If the formula throws, the row is not queued and null is returned.
            String current_value = "";
            try {
                current_value = CommonUtil.parseHandlerToStr(colFormula, map, map_paraval);
                sql_insertValue.append(" ?");
                sql_insertValue.append(",");
                list_currentInsert.add(current_value);
            } catch (Exception e) {
                CommonUtil.recordErrMsg(sbf, "调用解析公式方法出错！原始公式为：" + colFormula + "执行公式为：" + colFormula, e);
                return null;
            }
            // 配置主键
            if (DataProcConst.UK_FLAG_YES.equals(dpMppCfgDtl.getUkFlag())) {
                pks.append(" and ");
                pks.append(destColName);
                pks.append(" =? ");
                list_currentPK.add(current_value);
            }
            // UPDATE
            if (CommonConst.YES.equals(dpMppCfgDtl.getDupProcType())) {
                sql_updateTarget.append(destColName);
                sql_updateTarget.append(" =?");
                sql_updateTarget.append(",");
                list_currentUpdate.add(current_value);
            }
        }

        // 新增SQL
        CommonUtil.cutComma(sql_insertColumn);
        CommonUtil.cutComma(sql_insertValue);
        CommonUtil.cutComma(sql_updateTarget);
        sql_insertColumn.append(" ) ");
        sql_insertValue.append(" ) ");
        // UPDATE SQL
        sql_updateTarget.append(" where ");
        sql_updateTarget.append(this.pks.toString());
        // SELECT SQL
        String sql_select = sql_selectTarget.toString() + " where " + this.pks.toString();
        // 分支处理
        // 1、重复时忽略，即新增；2、重复时更新，判断是否有重复记录
        if (DataProcConst.DUP_PROC_TYPE_IGNORE.equals(dpMppCfg.getDupProcType())) {
            // Ignore mode queues every row for insert without querying the target table.
            excuteInsert = CommonConst.YES;
            this.list_insert.add(list_currentInsert.toArray(new Object[list_currentInsert.size()]));
        } else {
            // Otherwise one count query runs per source row with the key values: zero matches
            // queues an insert, and any match queues an update.
            int count = commonRepository.queryForObject(sql_select,
                    list_currentPK.toArray(new Object[list_currentPK.size()]), Integer.class);
            if (count < 1) {
                // 新增记录
                excuteInsert = CommonConst.YES;
                this.list_insert.add(list_currentInsert.toArray(new Object[list_currentInsert.size()]));
            } else {
                // 更新参数与主键参数合为一行，对应更新SQL的占位符顺序
                excuteInsert = CommonConst.NO;
                // SET parameters come before key parameters because the update text places its
                // where clause after the set list.
                List<Object> list_currentUpdatePK = new ArrayList<Object>(list_currentUpdate);
                list_currentUpdatePK.addAll(list_currentPK);
                this.list_update.add(list_currentUpdatePK.toArray(new Object[list_currentUpdatePK.size()]));
            }
        }

        return excuteInsert;
    }

    /**
     * REQUIRES_NEW gives the log insert its own transaction, so the log row commits independently
     * of the caller's transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void writeLog(String starttime, String endtime, boolean isSuccess, long runtimeId, String stepId) {
        String mppResult = isSuccess ? CommonConst.YES : CommonConst.NO;
        DpMppLog dpMppLog = new DpMppLog();
        String mppLogId = GenRdmGUID.getGUID();
        // workDate comes from the batch control table, or today's date when that table is empty.
        String workDate = procCommonService.queryWorkDate();

        dpMppLog.setMppLogId(mppLogId);
        dpMppLog.setWorkDate(workDate);
        // If no config was loaded on this instance, the first getter throws NullPointerException;
        // the config fields then stay unset, and the error is added to sbf before it is written.
        try {
            dpMppLog.setMppId(dpMppCfg.getMppId());
            dpMppLog.setProjId(dpMppCfg.getProjId());
            dpMppLog.setBranchId(dpMppCfg.getBranchId());
            dpMppLog.setBatchNo(dpMppCfg.getBatchNo());
            dpMppLog.setSeqNo(dpMppCfg.getSeqNo());
            dpMppLog.setDestTable(dpMppCfg.getDestTable());
            dpMppLog.setSrcTalbe(dpMppCfg.getSrcTable());
            dpMppLog.setProcType(dpMppCfg.getProcType());
            dpMppLog.setProcCfg(dpMppCfg.getProcCfg());
        } catch (NullPointerException e) {
            String errmsg = "映射配置为空！";
            CommonUtil.recordErrMsg(sbf, errmsg, e);
        }
        dpMppLog.setMppResult(mppResult);
        // sbf, holding every message of the run, becomes the error info even on success.
        dpMppLog.setMppErrInfo(sbf.toString());
        dpMppLog.setBeginTime(starttime);
        dpMppLog.setEndTime(endtime);

        dpMppLog.setComments("");
        // The run id and step id go into the spare columns rsv1 and rsv2.
        dpMppLog.setRsv1(String.valueOf(runtimeId));
        dpMppLog.setRsv2(stepId);
        dpMppLog.setRsv3(null);
        dpMppLog.setRsv4(null);
        dpMppLog.setRsv5(null);

        dpMppCfgRepository.insertDpMppLog(dpMppLog);
        log.info(sbf);
    }

    /**
     * Collects error and handler messages across execute and writeLog; logicHandle replaces it
     * once the id check passes.
     */
    private StringBuffer sbf = new StringBuffer();
    /**
     * Set by logicHandle and read by every handler and by writeLog.
     */
    private DpMppCfg dpMppCfg;
    private String mppId;
    private String srcTable;
    private String destTable;
    // 查询源数据sql
    private StringBuffer sql_slctSource = new StringBuffer();
    // 拼目标表sql
    private StringBuffer sql_insertColumn = new StringBuffer();
    private StringBuffer sql_insertValue = new StringBuffer();
    // 拼接UPDATE SQL
    private StringBuffer sql_selectTarget = new StringBuffer();
    private StringBuffer sql_updateTarget = new StringBuffer();
    private StringBuffer pks = new StringBuffer();

    /**
     * Each array in list_insert matches the placeholders of the insert text; each array in
     * list_update holds the SET values followed by the key values.
     */
    private List<Object[]> list_insert = new ArrayList<Object[]>();
    private List<Object[]> list_update = new ArrayList<Object[]>();
    /**
     * Formula parameters for the current mppId, reloaded by each cfgHandle run.
     */
    private Map<String, DpExprParaval> map_paraval = new HashMap<String, DpExprParaval>();


}
