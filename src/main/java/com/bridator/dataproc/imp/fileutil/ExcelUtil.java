package com.bridator.dataproc.imp.fileutil;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.constants.ImpFileConfig;
import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.imp.ImpHelper;
import com.bridator.dataproc.model.DpImpCfgDtl;
import com.bridator.dataproc.service.ProcCommonService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads one sheet of an Excel file, joins each row's configured columns with "|" into a line,
 * turns it into SQL parameters with ImpHelper and hands them to procCommonService in batches.
 * Errors are reported through isReadRight and errMsg, never thrown.
 */
@SuppressWarnings("deprecation")
public class ExcelUtil {

    public final static LogUtil log = new LogUtil(ExcelUtil.class);
    private ImpFileConfig impFileConfig;
    private List<Object[]> insertSqlArray = new ArrayList<Object[]>();//综合SQL参数
    private String filePath;
    private boolean isReadRight = true;
    private String errMsg = "";
    int row_no = 0;
    int total_count = 0;//文件总行数
    int actual_row_count = 0;//实际提交行数
    int failed_count = 0;
    private ProcCommonService procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");

    public ExcelUtil(ImpFileConfig fc) {
        this.impFileConfig = fc;
    }

    public void readFile() {
        //1.检查文件是否存在
        if (!isFileExist()) {
            return;
        }

        //2.获得Workbook工作薄对象
        Workbook wb = null;
        try {
            // The .xlsx reader is tried first. Any failure falls back to the .xls reader, and only
            // the second failure is reported, so an unreadable .xlsx shows the .xls reader's
            // message. Read-only, so closing the workbook does not write the file back.
            wb = new XSSFWorkbook(OPCPackage.open(filePath, PackageAccess.READ));
        } catch (Exception e) {
            try {
                wb = new HSSFWorkbook(new FileInputStream(filePath));
            } catch (Exception ex) {
                setErrMsg("读取EXCEL失败,失败原因:" + ex.getMessage());
                setReadRight(false);
                return;
            }
        }

        //3.获得当前sheet工作表
        int sheetNo = this.impFileConfig.getDpFile().getSheetNo().intValue();
        // The configured sheet number counts from 1, which is why one is subtracted. A number
        // outside the workbook gives no sheet.
        Sheet sheet = sheetNo > 0 && sheetNo <= wb.getNumberOfSheets() ? wb.getSheetAt(sheetNo - 1) : null;
        if (sheet == null) {
            setErrMsg("读取EXCEL的sheet失败!");
            setReadRight(false);
            CommonUtil.closeStream(wb);
            return;
        }

        try {
            // getLastRowNum is a zero-based index, so a last index of 9 gives total_count 10,
            // including rows that were never created.
            total_count = sheet.getLastRowNum() + 1;
            int row_count = 0;
            Long commit_count = this.impFileConfig.getDpFile().getCommitCount();
            String sql = ImpHelper.genInsertSql(this.impFileConfig);
            int srowIgnrNum = this.impFileConfig.getDpFile().getSrowIgnrNum();
            int erowIgnrNum = this.impFileConfig.getDpFile().getErowIgnrNum();
            int startColumn = this.impFileConfig.getDpFile().getStartColumn();
            int endColumn = this.impFileConfig.getDpFile().getEndColumn();
            // Runs before the row loop so the CELL and SHEET_NAME values are already in the config
            // when each row's parameters are generated.
            this.initMapCellVal(sheet);//读取指定的单元格
            //4.循环excel行数,读取行
            for (int j = 0; j < total_count; j++) {
                // row_no counts from 1 and is a field so the catch block can report the row being
                // processed.
                row_no++;
                // Skips the first srowIgnrNum rows, e.g. header lines.
                if (row_no <= srowIgnrNum) {
                    continue;
                }
                // Rows above total_count - erowIgnrNum are skipped; with 10 rows and erowIgnrNum
                // 2, rows up to 8 are kept, as in the text and CSV readers.
                if (row_no > this.total_count - erowIgnrNum) {
                    continue;
                }
                Row row = sheet.getRow(j);
                // Rows that do not exist in the sheet add no parameters and do not count toward a
                // batch.
                if (row == null) {
                    continue;
                }
                StringBuffer line = new StringBuffer();
                // A commit count of 0 buffers every row and commits them once, after the loop.
                if (commit_count == 0) {//全量读取
                    // startColumn and endColumn are 1-based and inclusive; 2 to 4 reads cell
                    // indexes 1, 2 and 3.
                    for (int k = startColumn - 1; k < endColumn; k++) {
                        Cell cell = row.getCell(k);
                        if (k != startColumn - 1) {
                            line.append("|");//指定分隔符号
                        }
                        // A missing cell still adds an empty field, so later values keep their
                        // positions between separators.
                        if (cell != null) {
                            line.append(this.getCellValue(cell));
                        } else {
                            line.append("");
                        }
                    }
                    insertSqlArray.add(ImpHelper.genSqlParams(line.toString(), this.impFileConfig));
                    row_count++;
                    continue;
                }
                if (row_count < commit_count) {
                    for (int k = startColumn - 1; k <= endColumn - 1; k++) {
                        Cell cell = row.getCell(k);
                        if (k != startColumn - 1) {
                            line.append("|");
                        }
                        if (cell != null) {
                            line.append(this.getCellValue(cell));
                        } else {
                            line.append("");
                        }
                    }
                    insertSqlArray.add(ImpHelper.genSqlParams(line.toString(), this.impFileConfig));
                    row_count++;
                }
                // A full batch is committed, counted into actual_row_count and cleared, so the
                // buffer never holds more than commit_count rows.
                if (row_count == commit_count) {
                    procCommonService.batchCommitSql(sql, insertSqlArray);
                    row_count = 0;
                    actual_row_count = actual_row_count + insertSqlArray.size();
                    insertSqlArray.clear();
                }
            }
            // Commits the final partial batch, and in full-read mode the whole file.
            if (insertSqlArray.size() > 0) {
                procCommonService.batchCommitSql(sql, insertSqlArray);
                row_count = 0;
                actual_row_count = actual_row_count + insertSqlArray.size();
                insertSqlArray.clear();
            }
        } catch (Exception e) {
            // Batches before the failing row were already passed to batchCommitSql; the message
            // gives the 1-based row_no.
            setErrMsg("解析文件出错,出错行数" + String.valueOf(row_no) + ",出错信息:" + e.getMessage());
            setReadRight(false);
            log.error(e.getMessage());
        } finally {
            CommonUtil.closeStream(wb);
        }
    }

    /**
     * 是否存在
     */
    private boolean isFileExist() {
        String filePath = this.impFileConfig.getDpImpCfg().getFilePath() + this.impFileConfig.getDpImpCfg().getFileName();
        this.setFilePath(filePath);
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return true;
        }
        setErrMsg("找不到指定的文件:" + filePath);
        setReadRight(false);
        log.error(getErrMsg());
        return false;
    }

    /**
     * 获取单元格的值
     */
    public static String getCellValue(Cell cell) {
        // Numbers come back as Double text, so 12 becomes "12.0". Formula cells return the
        // expression, not its result. Error and unknown cells become "".
        Object result = null;
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_NUMERIC:/*数值型*/
                result = cell.getNumericCellValue();
                break;
            case HSSFCell.CELL_TYPE_STRING:/*字符串型*/
                result = cell.getStringCellValue().trim();
                break;
            case HSSFCell.CELL_TYPE_FORMULA:/*公式型，返回公式表达式*/
                result = cell.getCellFormula();
                break;
            case HSSFCell.CELL_TYPE_BLANK:/*空值*/
                result = "";
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:/*布尔型*/
                result = cell.getBooleanCellValue();
                break;
            case HSSFCell.CELL_TYPE_ERROR:/*错误*/
                result = "";
                break;
            default:
                result = "";
                break;
        }
        return result.toString();
    }

    /**
     * 循环读取指定的单元格值
     *
     * @param sheet
     */
    public void initMapCellVal(Sheet sheet) {
        //CELL(x, y)
        Pattern pattern = Pattern.compile(DataProcConst.EXCEL_CELL_PATTERN);
        List<DpImpCfgDtl> ldicd = this.impFileConfig.getlDpImpCfgDtl();
        for (int i = 0; i < ldicd.size(); i++) {
            String field_name = ldicd.get(i).getFieldName().trim().toUpperCase();
            //读取CELL
            if (pattern.matcher(field_name).matches()) {
                // "CELL(3,2)" becomes ["3", "2"]. Row and column both count from 1, so CELL(1,1)
                // is A1.
                String[] arr = field_name.replace("CELL(", "").replace(")", "").split(",");
                int row = Integer.valueOf(arr[0]);
                int col = Integer.valueOf(arr[1]);
                Cell cell = sheet.getRow(row - 1).getCell(col - 1);
                if (cell != null) {
                    // The key is the trimmed, upper-cased field name, so lookups must use the same
                    // form.
                    impFileConfig.getMapCellVal().put(field_name, getCellValue(cell).trim());
                } else {
                    impFileConfig.getMapCellVal().put(field_name, "");
                }
            }
            //读取SHEET_NAME
            if (DataProcConst.EXCEL_SHEET_NAME.equals(field_name)) {
                impFileConfig.getMapCellVal().put(DataProcConst.EXCEL_SHEET_NAME, sheet.getSheetName());
            }
        }
    }

    public boolean isReadRight() {
        return isReadRight;
    }

    public void setReadRight(boolean isReadRight) {
        this.isReadRight = isReadRight;
    }

    public String getErrMsg() {
        return errMsg;
    }


    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getFailed_count() {
        return failed_count;
    }

    public void setFailed_count(int failed_count) {
        this.failed_count = failed_count;
    }

}
