/*
 * Declares the lookup of a prompt file by name, md5, language number and project.
 */
package kd.bos.inte.service.helper;

import kd.bos.entity.api.ApiResult;

/*
 * 获取提示语文件
 */
public interface GetPromptService {

  ApiResult getPrompt(String fileName, String md5,String lanNum,String projectName);
}
