/*
 * Tests that call the app's own HTTP helpers directly against the test server, without any screen.
 * One test fetches the login answer with HttpRequestTask and reads its fields with
 * JsonParserLocal. The other shows that ConstantValues.checkForError turns both a rejected login
 * and a failed call into the same empty JSON list.
 */
package com.tr.melvono.eyotek;

import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's own server call and JSON reading against the stand-in server. */
public class ServerCallTest extends AppTestBase {

    @Test
    public void httpRequestTaskFetchesTheLoginAnswerAndJsonParserReadsIt() throws Exception {
        // get() blocks until the task returns its answer, so the parsing below sees the whole
        // response.
        String answer = new HttpRequestTask().execute("http://" + address()
                + "/api/Login/LoginToSystem?userName=1001&password=Veli1001").get();
        JsonParserLocal parser = new JsonParserLocal(answer);
        // Only the first letter of UserType is compared, and it is upper-cased, so the letter's
        // case in the answer does not matter.
        assertEquals("V", parser.jsonParserToString("UserType").substring(0, 1).toUpperCase());
        assertEquals(1001, parser.jsonParserToInt("userNo"));
        assertEquals(2026, parser.jsonParserToInt("sezon"));
        assertEquals("9.Snf", parser.jsonParserToString("DEVRE"));
    }

    @Test
    public void aRejectedLoginIsAnEmptyListAndAFailedCallIsReportedAsOne() {
        String rejected = ConstantValues.fetchDataFromUri("http://" + address()
                + "/api/Login/LoginToSystem?userName=1001&password=wrong");
        assertEquals("[]", ConstantValues.checkForError(rejected, RuntimeEnvironment.getApplication()));
        String failed = ConstantValues.fetchDataFromUri("http://" + address() + "/api/Parent/HomeWorkService?userNo=1001&userKey=1");
        // A call with a wrong key returns the string "-100" from fetchDataFromUri. checkForError
        // maps it, like the rejected login, to "[]", so callers get an empty list in both cases.
        assertEquals("-100", failed);
        assertEquals("[]", ConstantValues.checkForError(failed, RuntimeEnvironment.getApplication()));
    }
}
