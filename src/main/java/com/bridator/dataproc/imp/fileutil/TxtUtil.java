package com.bridator.dataproc.imp.fileutil;

import com.bridator.dataproc.common.constants.ImpFileConfig;
import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.imp.ImpHelper;
import com.bridator.dataproc.service.ProcCommonService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a text file line by line in the configured encoding, turns each line into SQL parameters
 * and commits them in batches. Errors are reported through isReadRight and errMsg.
 */
public class TxtUtil {

    private static LogUtil log = new LogUtil(TxtUtil.class);
    private ImpFileConfig impFileConfig;
    private List<Object[]> insertSqlArray = new ArrayList<Object[]>();//综合SQL参数
    private File file;
    private boolean isReadRight = true;
    private String errMsg = "";
    int row_no = 0;
    int total_count = 0;
    int actual_row_count = 0;//实际提交行数
    int failed_count = 0;
    private ProcCommonService procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");

    public TxtUtil(ImpFileConfig fc) {
        this.impFileConfig = fc;
    }

    /**
     * 读取txt文件，逐行生成SQL参数并批量提交
     */

    public void readFile() {
        //1.检查文件是否存在
        if (!isFileExist()) {
            return;
        }
        String line = null;
        InputStream inputStream = null;
        BufferedReader bufferReader = null;
        //3.循环读取txt文件内容，并提供两种方式
        //每次commit后，sqlarray清空为0，重置行计数器为0

        try {
            inputStream = new FileInputStream(this.file);
            bufferReader = new BufferedReader(new InputStreamReader(inputStream, this.impFileConfig.getDpFile().getFileEncoding()));
            // Counted in a separate first pass because skipping trailing lines needs the total
            // before streaming, so the file is read twice.
            this.total_count = getTotalLines();
            int row_count = 0;
            Long commit_count = this.impFileConfig.getDpFile().getCommitCount();
            String sql = ImpHelper.genInsertSql(this.impFileConfig);
            // Every line is passed on unchanged, including empty ones; field splitting happens in
            // genSqlParams.
            while ((line = bufferReader.readLine()) != null) {
                row_no++;
                if (row_no <= this.impFileConfig.getDpFile().getSrowIgnrNum()) {
                    continue;
                }
                // With 100 lines and erowIgnrNum 2, lines 99 and 100 are skipped.
                if (row_no > this.total_count - this.impFileConfig.getDpFile().getErowIgnrNum()) {
                    continue;
                }
                // A commit count of 0 buffers all lines for a single commit after the loop.
                if (commit_count == 0) {//全量读取
                    insertSqlArray.add(ImpHelper.genSqlParams(line, this.impFileConfig));
                    row_count++;
                    continue;
                }
                if (row_count < commit_count) {
                    insertSqlArray.add(ImpHelper.genSqlParams(line, this.impFileConfig));
                    row_count++;
                }
                // A full batch is committed and the buffer and counter reset, so memory stays
                // bounded by commit_count.
                if (row_count == commit_count) {
                    procCommonService.batchCommitSql(sql, insertSqlArray);
                    row_count = 0;
                    actual_row_count = actual_row_count + insertSqlArray.size();
                    insertSqlArray.clear();
                }
            }
            // Commits whatever remains after the last full batch.
            if (insertSqlArray.size() > 0) {
                procCommonService.batchCommitSql(sql, insertSqlArray);
                row_count = 0;
                actual_row_count = actual_row_count + insertSqlArray.size();
                insertSqlArray.clear();
            }
        } catch (Exception e) {
            // The message carries the 1-based number of the line being processed.
            setErrMsg("解析文件出错,出错行数" + String.valueOf(row_no) + ",出错信息:" + e.getMessage());
            setReadRight(false);
            log.error(e.getMessage());
        } finally {
            try {
                // 打开失败时读取器可能为null
                if (inputStream != null)
                    inputStream.close();
                if (bufferReader != null)
                    bufferReader.close();
            } catch (Exception e) {
                setErrMsg("解析文件出错,出错行数" + String.valueOf(row_no) + ",出错信息:" + e.getMessage());
                setReadRight(false);
                log.error(getErrMsg());
            }
        }
    }

    /**
     * 是否存在
     */
    private boolean isFileExist() {
        String filePath = this.impFileConfig.getDpImpCfg().getFilePath() + this.impFileConfig.getDpImpCfg().getFileName();
        file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return true;
        }
        setErrMsg("找不到指定的文件:" + filePath);
        setReadRight(false);
        log.error(getErrMsg());
        return false;
    }

    /**
     * 获取总行数
     */
    private int getTotalLines() {
        // On an IOException the lines counted so far are returned and the read is marked failed,
        // but readFile still goes on with that count.
        int total_count = 0;
        InputStream inputStream = null;
        BufferedReader bufferReader = null;
        try {
            inputStream = new FileInputStream(this.file);
            bufferReader = new BufferedReader(new InputStreamReader(inputStream, this.impFileConfig.getDpFile().getFileEncoding()));
            while ((bufferReader.readLine()) != null) {
                total_count++;
            }
        } catch (IOException e) {
            setErrMsg("获取文件总行数出错,出错原因:" + e.getMessage());
            setReadRight(false);
            log.error(getErrMsg());
        } finally {
            try {
                // 打开失败时读取器可能为null
                if (inputStream != null)
                    inputStream.close();
                if (bufferReader != null)
                    bufferReader.close();
            } catch (IOException e) {
                setErrMsg("获取文件总行数出错,出错原因:" + e.getMessage());
                setReadRight(false);
                log.error(getErrMsg());
            }
        }
        return total_count;
    }

    /**
     * 获得文件的文本编码
     */
    @SuppressWarnings("unused")
    private String getCharset() {
        // Defaults to GBK when the first bytes match no byte-order mark. FF FE or FE FF give
        // "Unicode", EF BB BF gives UTF-8. Files shorter than the mark keep the default.
        String chars = "GBK";
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(this.file));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return chars;
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                chars = "Unicode";
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                chars = "Unicode";
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
                chars = "UTF-8";
            }
        } catch (Exception e) {
            setErrMsg("获取文件编码出错,出错原因:" + e.getMessage());
            setReadRight(false);
            log.error(getErrMsg());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    setErrMsg("获取文件编码出错,出错原因:" + e.getMessage());
                    setReadRight(false);
                    log.error(getErrMsg());
                }
            }
        }
        return chars;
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
