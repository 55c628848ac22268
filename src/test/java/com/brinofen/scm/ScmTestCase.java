/*
 * Gives each test a fresh, separately named H2 database in Oracle mode and a temporary work
 * folder, then opens a context through HiServerStart. It also redirects System.out so that tests
 * can search what the code printed. The helpers insert and read rows, write files under the
 * temporary folder, and call module functions. After each test the captured text is echoed to the
 * real stdout and the connection is closed.
 */
package com.brinofen.scm;

import com.brinofen.framework.HiServerStart;
import com.brinofen.message.HiMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Each test gets a new in-memory database with the shipped schema, a work dir, and its printed output. */
public abstract class ScmTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected HiMessageContext ctx;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startServer() throws Exception {
        // The UUID keeps tests from sharing data. NON_KEYWORDS lets the schedule columns use
        // SECOND, MINUTE, HOUR and MONTH as names. DB_CLOSE_DELAY=-1 keeps the in-memory database
        // alive when call closes one connection and opens the next.
        System.setProperty("db.url", "jdbc:h2:mem:" + UUID.randomUUID()
            + ";MODE=Oracle;NON_KEYWORDS=SECOND,MINUTE,HOUR,MONTH;DB_CLOSE_DELAY=-1");
        System.setProperty("workDir", tmp.getRoot().getPath());
        stdout = System.out;
        // Autoflush is on, so printed() holds everything written up to that moment.
        System.setOut(new PrintStream(out, true));
        ctx = HiServerStart.newContext();
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        // Echoes the captured output so that it still shows in the test log.
        System.out.print(out);
        ctx.getDataBaseUtil().close();
    }

    /** Calls a function of com.brinofen.scm.atc on a new context, as the start does. */
    protected int call(String function, String... pairs) throws Exception {
        // ctx is replaced, so after call the test reads the new context, including the body and
        // message codes the function left.
        ctx.getDataBaseUtil().close();
        ctx = HiServerStart.newContext();
        return HiServerStart.call(ctx, function, pairs);
    }

    protected String printed() {
        return out.toString();
    }

    /** Inserts a row given as COLUMN=VALUE pairs. */
    protected void insert(String table, String... pairs) throws Exception {
        List<String> cols = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (String pair : pairs) {
            // Splits at the first '=' only, so a value may itself contain '='. For example,
            // "MON_DIR=/data/in" gives column MON_DIR and value "/data/in". A pair with no '='
            // makes substring throw.
            cols.add(pair.substring(0, pair.indexOf('=')));
            values.add(pair.substring(pair.indexOf('=') + 1));
        }
        String marks = String.join(",", java.util.Collections.nCopies(cols.size(), "?"));
        // Requires exactly one changed row. execUpdateBind returns -1 on an SQL error, so a bad
        // insert fails the test here.
        org.junit.Assert.assertEquals(1, ctx.getDataBaseUtil().execUpdateBind(
            "INSERT INTO " + table + " (" + String.join(",", cols) + ") VALUES (" + marks + ")", values));
        ctx.getDataBaseUtil().commit();
    }

    protected List<HashMap<String, String>> rows(String sql, String... binds) throws Exception {
        return ctx.getDataBaseUtil().execQueryBind(sql, binds);
    }

    protected File file(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        // Creates any missing parent folders. Writing "srv/in/.keep" with empty text is how a test
        // makes an empty folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    protected static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
