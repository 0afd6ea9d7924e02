/*
 * Checks that getPromptWordByTerm returns, for a project and locale, the words whose text contains
 * the term. This holds both for properties-file words and for stored translations.
 */
package kd.bos.inte.service.helper;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.inte.example.HostExample;

public class GetPromptWordServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/prompt-seed.json");
    }

    @Test
    public void answersTheWordsContainingTheTerm() {
        // A Chinese substring finds the properties-file word, and an English one finds a stored
        // translation.
        assertEquals(Collections.singletonMap("ApplyPromptApiService_1", "应用成功"),
                new GetPromptWordService().getPromptWordByTerm("bos-mservice-int", "应用", "zh_CN"));
        assertEquals(Collections.singletonMap("prompt_res2", "Old two"),
                new GetPromptWordService().getPromptWordByTerm("prompt_proj", "two", "en_US"));
    }
}
