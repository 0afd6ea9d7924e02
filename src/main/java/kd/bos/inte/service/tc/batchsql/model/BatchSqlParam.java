/*
 * Parses a multilingual batch SQL script file name into version, domain product, cloud, app and
 * language. The constructor calls validateAndInitParam, which matches the name against a pattern
 * and splits it on underscores. It reads four fields at fixed positions and takes the language
 * from the remainder before the extension. Any failed check is logged and thrown as a KDException
 * with code 2001; otherwise init stores the values, which the setters can overwrite later.
 */
package kd.bos.inte.service.tc.batchsql.model;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 多语言批量脚本执行参数
 **/
public class BatchSqlParam {


    private Log LOGGER = LogFactory.getLog(BatchSqlParam.class);





    /**
     * Any malformed name throws from here, so no instance is built from it.
     */
    public BatchSqlParam(String sqlFileName) {
        validateAndInitParam(sqlFileName);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDomainProduct() {
        return domainProduct;
    }

    public void setDomainProduct(String domainProduct) {
        this.domainProduct = domainProduct;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    String version;

    String domainProduct;

    String cloud;

    String app;

    String lang;

    /**
     * matches() needs the whole name to fit, and the unescaped dot before sql accepts any single
     * character.
     */
    private final Pattern pattern_split = Pattern.compile(".*_trans_batch_sql_.*.sql");

    private void validateAndInitParam(String sqlFileName){
        Matcher matcher = pattern_split.matcher(sqlFileName);
        if(!matcher.matches()){
            String log = "TCMultiBatchSqlExecute param validate fail!, sqlFileName is format error";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        String[] nameParts = sqlFileName.split("_");
        // Nine or more parts are needed so that indexes 1, 5, 6 and 7 exist and at least one part
        // follows them for the language.
        if (nameParts.length <= 8){
            String log = "TCMultiBatchSqlExecute param validate fail!, sqlFileName is format error";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        // Parts 2 to 4 are not read, and the name is split again for each field.
        String version = sqlFileName.split("_")[1];
        String domainProduct = sqlFileName.split("_")[5];
        String cloud= sqlFileName.split("_")[6];
        String app = sqlFileName.split("_")[7];
        //获取 起始位置
        int start = String.join("_", Arrays.copyOf(nameParts, 8)).length() + 1;
        // The language runs from just after the first eight parts and their joining underscore up
        // to the last dot, so it may contain underscores. For
        // x_1.0_trans_batch_sql_dp_cl_ap_zh_CN.sql the joined prefix is 30 characters long, start
        // is 31, end is 36 and lang is zh_CN.
        int end = sqlFileName.lastIndexOf(".");
        String lang =  sqlFileName.substring(start, end);
        // A part is empty when two underscores are adjacent. The checks run in field order, so
        // only the first blank field is reported.
        if(StringUtils.isBlank(version)){
            String log = "TCMultiBatchSqlExecute param validate fail, version is null!";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        if(StringUtils.isBlank(domainProduct)){
            String log = "TCMultiBatchSqlExecute param validate fail, domainProduct is null!";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        if(StringUtils.isBlank(cloud)){
            String log = "TCMultiBatchSqlExecute param validate fail, cloud is null!";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        if(StringUtils.isBlank(app)){
            String log = "TCMultiBatchSqlExecute param validate fail, app is null!";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        if(StringUtils.isBlank(lang)){
            String log = "TCMultiBatchSqlExecute param validate fail, lang is null!";
            LOGGER.error(log);
            throw new KDException(new ErrorCode("2001", log));
        }
        init(version,domainProduct, cloud, app, lang);

    }

    /**
     * Runs only after every check has passed.
     */
    private void init(String version,String domainProduct, String cloud,String app, String lang){
        this.version = version;
        this.domainProduct = domainProduct;
        this.cloud = cloud;
        this.app = app;
        this.lang = lang;
    }

}
