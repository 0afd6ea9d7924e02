/*
 * Serves prompt-word translations as a JSON map from key to text, preferring a bundled properties
 * file under /resources/. When that file is absent, it falls back to the t_int_promptwordtran_l
 * table for the given project and locale. If the caller's md5 matches the file's md5 hex, an empty
 * map is returned with sameMd5 true, so the caller can keep its copy. Otherwise readProperties
 * parses the file and returns it with its md5. Errors while reading are logged and returned as an
 * exception result rather than thrown.
 */
package kd.bos.inte.service.helper;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.entity.GetPromptApiResult;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

import org.apache.commons.codec.digest.DigestUtils;

public class GetPromptServiceImpl implements GetPromptService {

  private static final Log logger = LogFactory.getLog(GetPromptServiceImpl.class);

  @Override
  public ApiResult getPrompt(String fileName, String md5,String lanNum,String projectName) {
    if (fileName == null) {
      return ApiResult.fail(ResManager.loadKDString("参数错误:fileName为空",
        "GetPromptApiService_0", "bos-mservice-int", new Object[0]));
    }
    String md5InFile = "";
    // 读取资源文件
    try (InputStream inputStream = this.getClass().getResourceAsStream("/resources/" + fileName)) {
      if (inputStream == null) {
        // With no file, a zh_CN request fails outright and a null lanNum fails as a parameter
        // error. Any other locale reads its translations from the database, and the md5 in that
        // result stays empty.
        if (Lang.zh_CN.name().equals(lanNum)) {
          return ApiResult.fail(String.format(ResManager.loadKDString("资源文件%s不存在。",
              "GetPromptApiService_1", "bos-mservice-int", new Object[0]), fileName));
        } else if (lanNum == null) {
          return ApiResult.fail(ResManager.loadKDString("参数错误:lanNum为空",
            "GetPromptApiService_2", "bos-mservice-int", new Object[0]));
        }
        Map<String, String> promptWordMap = this.getPromptWordTran(projectName, lanNum);
        final GetPromptApiResult apiResult = GetPromptApiResult.success(JSON.toJSONString(promptWordMap));
        apiResult.setMd5(md5InFile);
        apiResult.setSameMd5(false);
        return apiResult;
      }
      // 计算资源文件的md5，与请求的md5相同时不返回内容
      if (md5 != null) {
        // Hashing consumes the stream, so the mismatch branch below opens the resource a second
        // time before parsing it.
        md5InFile = DigestUtils.md5Hex(inputStream);
        if (md5InFile.equals(md5)) {
          final GetPromptApiResult apiResult = GetPromptApiResult.success(JSON.toJSONString(Collections.emptyMap()));
          apiResult.setSameMd5(true);
          return apiResult;
        } else {
          try (InputStream inputStream2 = this.getClass().getResourceAsStream("/resources/" + fileName);) {
            return readProperties(inputStream2, md5InFile);
          }
        }
      }
      // This path is reached only when no md5 was sent, so md5InFile is still empty in the result.
      return readProperties(inputStream, md5InFile);
    } catch (Exception e) {
      logger.error("GetPromptServiceImplError", e);
      return ApiResult.ex(e);
    }
  }

  private Map<String, String> getPromptWordTran(String number, String lanNum) {
    String sql = "SELECT fresid, ftranslation FROM t_int_promptwordtran_l WHERE fprojectnumber = ? AND flocaleid = ?";
    return DB.query(DBRoute.base,
      sql,
        new Object[]{number,lanNum},
        rs -> {
          Map<String, String> result = new HashMap<>(16);
          while (rs.next()) {
            String trans = rs.getString(2);
            // Rows with an empty translation are skipped, and a resource id that appears twice
            // keeps the last row read.
            if (StringUtils.isNotEmpty(trans)) {
              result.put(rs.getString(1), trans);
            }
          }
          return result;
        });
  }

  private static GetPromptApiResult readProperties(InputStream inputStream, String md5InFile) throws IOException {
    Map<String, String> result = new HashMap<>(16);
    try (BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))){
      // 将流中的内容集合到 properties文件对象中
      Properties p = new Properties();
      // Loading through a UTF-8 reader lets the file hold non-Latin text directly, not only as
      // escape sequences.
      p.load(bf);
      Enumeration<Object> enu = p.keys();

      while (enu.hasMoreElements()) {
        Object key = enu.nextElement();
        Object value = p.get(key);
        // Every value from Properties.load is a String, so the cast holds for each key read from
        // the file.
        result.put(key.toString(), (String) value);
      }
      final GetPromptApiResult apiResult = GetPromptApiResult.success(JSON.toJSONString(result));
      apiResult.setMd5(md5InFile);
      apiResult.setSameMd5(false);
      return apiResult;
    }
  }

}
