/*
 * Calls ApplyWordsApiService.applyWords with ja_JP translations for print templates, then checks
 * the per-file statuses and re-extracts to see the written text. The request JSON is built around
 * the scope string from ExtractWordsApiServiceTest. A request with no resource entities gets error
 * code "1002", and each file is judged on its own: one with an empty srcKey gets "1005" while the
 * next still gets "0000".
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyRequest;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyFileResult;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyResponse;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileResult;

public class ApplyWordsApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/print-seed.json");
    }

    /**
     * files is one or more applyFileEntities objects. They are spliced into the scope by replacing
     * "}" with the entities list plus the closing brace.
     */
    private static List<ApplyFileResult> apply(String files) {
        ApplyRequest request = JSON.parseObject("{\"lang\":\"ja_JP\",\"applyResourceEntities\":[{\"resourceFileType\":\"config_file\","
                + "\"applyResourceScopes\":[" + ExtractWordsApiServiceTest.scope("print_app", "printtpl", "print_tpl_json")
                .replace("}", ",\"applyFileEntities\":[" + files + "]}") + "]}]}", ApplyRequest.class);
        ApplyResponse response = (ApplyResponse) new ApplyWordsApiService().applyWords(request).getData();
        // Gives the file results of the first scope of the first resource.
        return response.getApplyResourceEntities().get(0).getApplyResourceScopes().get(0).getApplyFileResults();
    }

    @Test
    public void writesTranslationsIntoTemplates() {
        List<ApplyFileResult> results = apply("{\"fileCode\":\"print_tpl2\",\"applyWordEntities\":[{\"srcKey\":\"k1\",\"targetText\":\"単価\"}]}");
        // "0000" marks a file as applied.
        assertEquals("0000", results.get(0).getStatus());
        // A fresh ja_JP extract must show the applied text.
        List<ExtractFileResult> files = ExtractWordsApiServiceTest.extract("ja_JP",
                ExtractWordsApiServiceTest.scope("print_app", "printtpl", "print_tpl_json")).get(0).getExtractFileResults();
        // The second extracted file is print_tpl2, and its first word now holds 単価.
        assertEquals("単価", files.get(1).getExtractFileEntity().getExtractWordEntities().get(0).getTargetTranslations().get(0).getTargetText());
    }

    @Test
    public void checksRequestAndFiles() {
        // An empty applyResourceEntities list is refused as a whole with "1002".
        assertEquals("1002", new ApplyWordsApiService().applyWords(
                JSON.parseObject("{\"lang\":\"ja_JP\",\"applyResourceEntities\":[]}", ApplyRequest.class)).getErrorCode());
        List<ApplyFileResult> results = apply("{\"fileCode\":\"print_tpl1\",\"applyWordEntities\":[{\"srcKey\":\"\",\"targetText\":\"x\"}]},"
                + "{\"fileCode\":\"print_tpl1\",\"applyWordEntities\":[]}");
        // An empty srcKey fails its file with "1005".
        assertEquals("1005", results.get(0).getStatus());
        // The second entry for the same file, with no words, still succeeds.
        assertEquals("0000", results.get(1).getStatus());
    }
}
