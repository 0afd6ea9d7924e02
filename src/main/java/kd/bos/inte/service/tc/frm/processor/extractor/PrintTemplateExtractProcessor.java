/*
 * Pulls translatable entries out of every print template of a business application. The scope's
 * module identifier is resolved to a business application, and the print service lists its
 * templates. For each template, multi-language data is loaded for the source language, plus the
 * target languages when translation extraction is on. The source-language JSON becomes word
 * entities, and getTargetLangMap and getTargetTranslations attach any non-blank translations found
 * under the same keys. Templates that fail are reported with a failure status, while successful
 * templates with no entries are left out.
 */
package kd.bos.inte.service.tc.frm.processor.extractor;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tongtech.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.utils.TCFrameUtils;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceScope;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileEntity;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileResult;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractWordEntity;
import kd.bos.inte.service.tc.frm.dto.extract.response.TargetTranslation;
import kd.bos.inte.service.tc.frm.service.ExtractWordService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.service.webapi.PrintMultiLangData;
import kd.bos.print.service.webapi.PrintMultiLangParam;
import kd.bos.print.service.webapi.PrintTplInfo;
import kd.bos.print.service.webapi.PrintTplMultiLang;
import kd.bos.print.service.webapi.service.PrintMultiLangService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description  打印模板词条提取
 */
public class PrintTemplateExtractProcessor implements ExtractWordService {

    private static final Log LOGGER = LogFactory.getLog(PrintTemplateExtractProcessor.class);

    private final PrintMultiLangService service = new PrintMultiLangService();

    @Override
    public List<ExtractFileResult> extractWords(ExtractResourceScope scope) {
        String appNumber = scope.getModuleIdentifier();
        String bizApp = TCFrameUtils.queryBizAppInfo(appNumber);
        String srcLang = scope.getSrcLang();
        // A null application yields a single BIZAPP_ISNULL result, and no template is queried.
        if(bizApp == null){
            ExtractFileResult file = new ExtractFileResult();
            file.setStatus(ExecuteStateEnum.BIZAPP_ISNULL.getCode());
            file.setFailMsg(ExecuteStateEnum.BIZAPP_ISNULL.getDescription());
            return Arrays.asList(file);
        }
        List<ExtractFileResult> fileResults = new ArrayList<>(16);
        try {
            List<String> langs = new ArrayList<>(16);
            langs.add(scope.getSrcLang());
            // Target languages join the list only when the scope asks for translations. For
            // example, source zh_CN with targets en_US and ja_JP gives "zh_CN,en_US,ja_JP" when
            // the flag is on and "zh_CN" when it is off.
            if (scope.getExtractTrans()) {
                for (String targetLang : scope.getTargetLang()) {
                    langs.add(targetLang);
                }
            }
            String allLang = String.join(",", langs);
            Map<String, List<PrintTplInfo>> tplsMap = service.queryTplIds(bizApp);
            for (Map.Entry<String, List<PrintTplInfo>> pair : tplsMap.entrySet()) {
                List<PrintTplInfo> prints = pair.getValue();
                for (PrintTplInfo print : prints) {
                    PrintMultiLangParam param = new PrintMultiLangParam();
                    param.setTplIds(print.getId());
                    param.setLangs(allLang);
                    param.setAllLang(false);
                    ExtractFileResult file = new ExtractFileResult();
                    file.setFileCode(print.getId());
                    try {
                        PrintMultiLangData printLang = service.loadMultiLangData(param);
                        // A template without multi-language data is logged and skipped through
                        // continue, which bypasses the status assignment and the filter below, so
                        // it produces no result at all.
                        if (printLang == null || ObjectUtils.isEmpty(printLang.getTplLangs())) {
                            LOGGER.error("PrintTemplateExtractProcessor null ", param.getTplIds());
                            continue;
                        }
                        // Each pass builds a new file entity and sets it on the same file result,
                        // so when several entries come back, the result keeps the last one.
                        for (PrintTplMultiLang tpl : printLang.getTplLangs()) {
                            ExtractFileEntity fileEntity = new ExtractFileEntity();
                            // 设置文件名
                            fileEntity.setFileName(print.getName());
                            // 设置文件code
                            fileEntity.setFileCode(print.getId());
                            // 文件编码
                            fileEntity.setFileDependence(print.getNumber());
                            // 源代码主语种
                            String wordsStr = tpl.getLocaleInfos().get(scope.getSrcLang());
                            // The target map is built from scope.getTargetLang() even when
                            // translation extraction is off; languages absent from the loaded
                            // locale infos contribute nothing.
                            HashMap<String, Map<String, String>> targetLangMap = getTargetLangMap(scope.getTargetLang(), tpl.getLocaleInfos());
                            JSONObject wordJson = JSONObject.parseObject(wordsStr);
                            // A missing or empty source-language JSON leaves the entity without a
                            // word list, which the filter below treats as nothing to report.
                            if (wordJson != null && !wordJson.isEmpty()) {
                                List<ExtractWordEntity> wordEntitys = new ArrayList<>(16);
                                for (Map.Entry<String, Object> entry : wordJson.entrySet()) {
                                    ExtractWordEntity entity = new ExtractWordEntity();
                                    // 词条key
                                    String key = entry.getKey();
                                    entity.setWordKey(key);
                                    // 词条value
                                    entity.setSrcText(entry.getValue().toString());
                                    // 源代码语种
                                    entity.setSrcLang(srcLang);
                                    entity.setTargetTranslations(getTargetTranslations(key, targetLangMap));
                                    wordEntitys.add(entity);
                                }
                                fileEntity.setExtractWordEntities(wordEntitys);
                            }
                            file.setExtractFileEntity(fileEntity);
                        }
                        file.setStatus(ExecuteStateEnum.EXECUTION_SUCCESS.getCode());
                    } catch (Exception e) {
                        LOGGER.error("PrintTemplateExtractProcessor extractWords ", e);
                        file.setStatus(ExecuteStateEnum.EXECUTION_FAIL.getCode());
                        file.setFailMsg(e.getMessage());
                    }
                    // A result is kept when it failed, or when it succeeded with a file entity
                    // holding at least one word; a successful template with no words is dropped.
                    if (!ExecuteStateEnum.EXECUTION_SUCCESS.getCode().equals(file.getStatus())
                            || !(ObjectUtils.isEmpty(file.getExtractFileEntity()) || CollectionUtils.isEmpty(file.getExtractFileEntity().getExtractWordEntities()))) {
                        fileResults.add(file);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("PrintTemplateExtractProcessor", e);
            ExtractFileResult file = new ExtractFileResult();
            file.setStatus(ExecuteStateEnum.EXECUTION_FAIL.getCode());
            file.setFailMsg(e.getMessage());
            fileResults.add(file);
        }
        return fileResults;
    }

    /**
     * 获取词条信息:Map<k,v>中的v是个JSON串
     *
     * @return <targetLang,<wordKey, targetText>>
     */
    private HashMap<String, Map<String, String>> getTargetLangMap(List<String> targetAllLang, Map<String, String> localeInfo) {
        // Parses each target language's locale string into a key-to-text map and skips blank
        // entries. A language whose JSON cannot be read is logged and left out without stopping
        // the others. For example, en_US mapped to {"title":"Name"} gives en_US to {title: Name}.
        HashMap<String, Map<String, String>> targetLangMap = new HashMap<>(16);
        for (String lang : targetAllLang) {
            try {
                String targetWordsStr = localeInfo.get(lang);
                if (StringUtils.isNotBlank(targetWordsStr)) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    Map<String, String> keyMap = objectMapper.readValue(targetWordsStr, Map.class);
                    targetLangMap.put(lang, keyMap);
                }
            } catch (Exception e) {
                LOGGER.error("getTargetLangMap", e);
            }
        }
        return targetLangMap;
    }

    /**
     * 获取targetTranslations
     */
    private List<TargetTranslation> getTargetTranslations(String key, HashMap<String, Map<String, String>> targetLangMap) {
        // Produces one translation per language whose map holds non-blank text for the key. The
        // order follows HashMap iteration, not the order of the target languages. For example,
        // en_US {title: Name} and ja_JP {title: ""} give only the en_US translation for title.
        List<TargetTranslation> targetList = new ArrayList<>(16);
        for (Map.Entry<String, Map<String, String>> entry : targetLangMap.entrySet()) {
            if (StringUtils.isNotBlank(entry.getValue().get(key))) {
                TargetTranslation translation = new TargetTranslation();
                translation.setTargetLang(entry.getKey());
                translation.setTargetText(entry.getValue().get(key));
                targetList.add(translation);
            }
        }
        return targetList;
    }

}
