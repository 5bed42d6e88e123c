package com.obratec.game.rxsgz;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenlaren.Activity.zbMainActivity;
import com.zenlaren.util.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dump server of the test's own stands at the URL that webservices.xml names. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final String LOG = "lua: error\n\u00ff\u0000end";
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private int status = 200;
    private HttpServer server;

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
        server.createContext("/dump", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void startUploadsTheLastLuaLog() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamedmp/luaLog.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), LOG.getBytes(ISO_8859_1));
        Robolectric.buildActivity(zbMainActivity.class).setup();
        String body = bodies.poll(10, SECONDS);
        assertTrue(body, body.contains("name=\"file\"; filename=\"luaLog.txt\""));
        assertTrue(body, body.contains("\r\n\r\n" + LOG + "\r\n--"));
    }

    @Test
    public void startWithoutALogSendsNothing() throws Exception {
        Robolectric.buildActivity(zbMainActivity.class).setup();
        assertNull(bodies.poll(2, SECONDS));
    }

    @Test(expected = IOException.class)
    public void anErrorAnswerFailsTheUpload() throws Exception {
        status = 500;
        File log = File.createTempFile("luaLog", ".txt");
        UploadUtil.getInstance().upload("http://localhost:18765/dump", log);
    }
}
