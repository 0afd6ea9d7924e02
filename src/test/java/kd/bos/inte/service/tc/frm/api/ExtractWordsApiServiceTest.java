/*
 * Sends word-extraction requests for print templates against the seeded data and checks the
 * answers. The scope and extract helpers build each request as JSON text, and
 * BuildWordsApiServiceTest reuses scope. extract asserts the overall status and returns only the
 * scopes of the first resource entity. One test covers source words, file dependence and known
 * translations for a child and a grandchild word type; the other covers the error codes.
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceScope;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileResult;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractResponse;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractWordEntity;
import kd.bos.openapi.common.result.CustomApiResult;

public class ExtractWordsApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/print-seed.json");
    }

    /**
     * Domain bos and resource printtemplate are fixed; only module, word type and data type vary
     * per call.
     */
    static String scope(String module, String wordType, String dataType) {
        return "{\"domainIdentifier\":\"bos\",\"moduleIdentifier\":\"" + module + "\",\"resourceIdentifier\":\"printtemplate\","
                + "\"wordType\":\"" + wordType + "\",\"wordDataType\":\"" + dataType + "\"}";
    }

    /**
     * Extracts from zh_CN into one target language with extractTrans on, and puts every given
     * scope into a single config_file resource entity.
     */
    static List<ExtractResourceScope> extract(String target, String... scopes) {
        ExtractRequest request = JSON.parseObject("{\"lang\":\"zh_CN\",\"targetLangs\":[\"" + target + "\"],\"extractTrans\":true,"
                + "\"extractResourceEntities\":[{\"resourceFileType\":\"config_file\",\"extractResourceScopes\":["
                + String.join(",", scopes) + "]}]}", ExtractRequest.class);
        CustomApiResult<Object> result = new ExtractWordsApiService().extractWords(request);
        assertTrue(result.getStatus());
        return ((ExtractResponse) result.getData()).getExtractResourceEntities().get(0).getExtractResourceScopes();
    }

    @Test
    public void extractsSourceWordsWithKnownTranslations() {
        // the request's word type is the child of the processor's type
        List<ExtractFileResult> files = extract("en_US", scope("print_app", "printtpl_label", "print_tpl_json")).get(0).getExtractFileResults();
        assertEquals(2, files.size());
        List<ExtractWordEntity> words = files.get(0).getExtractFileEntity().getExtractWordEntities();
        // The first file belongs to print_bd_tpl1: its first word carries one en_US translation,
        // and its second carries an empty list.
        assertEquals("print_bd_tpl1", files.get(0).getExtractFileEntity().getFileDependence());
        assertEquals("名称", words.get(0).getSrcText());
        assertEquals("Name", words.get(0).getTargetTranslations().get(0).getTargetText());
        assertTrue(words.get(1).getTargetTranslations().isEmpty());
        assertEquals("单价", files.get(1).getExtractFileEntity().getExtractWordEntities().get(0).getSrcText());
        // and of its grandchild
        assertEquals(2, extract("en_US", scope("print_app", "printtpl_label_title", "print_tpl_json")).get(0)
                .getExtractFileResults().size());
    }

    @Test
    public void answersStatusCodesForBadRequests() {
        ExtractWordsApiService service = new ExtractWordsApiService();
        // Request-level failures come back as the result's error code: 1001 for a null request,
        // and 1002 for an empty list of resource entities.
        assertEquals("1001", service.extractWords(null).getErrorCode());
        assertEquals("1002", service.extractWords(JSON.parseObject("{\"lang\":\"zh_CN\",\"extractResourceEntities\":[]}",
                ExtractRequest.class)).getErrorCode());
        // Both scopes share one request and fail separately: module print_noapp puts 1004 on its
        // first file result, and data type print_other puts 1003.
        List<ExtractResourceScope> scopes = extract("en_US", scope("print_noapp", "printtpl", "print_tpl_json"),
                scope("print_app", "printtpl", "print_other"));
        assertEquals("1004", scopes.get(0).getExtractFileResults().get(0).getStatus());
        // the scope without a processor holds a plain ExecuteFileResult (raw list)
        assertEquals("1003", ((ExecuteFileResult) ((List<?>) scopes.get(1).getExtractFileResults()).get(0)).getStatus());
    }
}
