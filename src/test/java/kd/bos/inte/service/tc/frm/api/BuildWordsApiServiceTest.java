/*
 * Builds words for the print-template scope from the seed in example/print-seed.json, which is
 * loaded once before the test, and checks the single file that comes back: its name, its package
 * path and the en_US text of key k1. The request reuses ExtractWordsApiServiceTest.scope, so
 * changing that helper changes this request too.
 */
package kd.bos.inte.service.tc.frm.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileEntity;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileResult;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildResponse;

public class BuildWordsApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/print-seed.json");
    }

    @Test
    public void buildsFilesOfTemplatesWithContent() {
        BuildRequest request = JSON.parseObject("{\"lang\":\"en_US\",\"buildResourceEntities\":[{\"resourceFileType\":\"config_file\","
                + "\"buildResourceScopes\":[" + ExtractWordsApiServiceTest.scope("print_app", "printtpl", "print_tpl_json") + "]}]}",
                BuildRequest.class);
        BuildResponse response = (BuildResponse) new BuildWordsApiService().buildWords(request).getData();
        List<BuildFileResult> files = response.getBuildResourceEntities().get(0).getBuildResourceScopes().get(0).getBuildFileResults();
        // print_tpl2 has no en_US words: left out
        assertEquals(1, files.size());
        BuildFileEntity file = files.get(0).getBuildFileEntity();
        assertEquals("print_bd_tpl1.json", file.getName());
        assertEquals("/MetaData", file.getPackagePath());
        // The file content is JSON keyed first by language and then by word key, so en_US.k1 holds
        // the translated text.
        assertEquals("Name", JSON.parseObject(file.getContent()).getJSONObject("en_US").getString("k1"));
    }
}
