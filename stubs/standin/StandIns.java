// Starts all local stand-ins for the servers the app talks to (BackendStandIn: backend API, stats host and
// web files; HivoiceStandIn: hivoice evaluation WebSocket; SpeechServiceStandIn: speech recognition service;
// WechatAsrStandIn: WeChat voice recognition API), each on 127.0.0.1 with a free port, and names the
// "flavor" preferences settings that point the app at them (AppSettings writes them). main() starts them and prints their URLs.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class StandIns {

    public final BackendStandIn backend = new BackendStandIn();
    public final HivoiceStandIn hivoice = new HivoiceStandIn();
    public final SpeechServiceStandIn speechService = new SpeechServiceStandIn();
    public final WechatAsrStandIn wechatAsr = new WechatAsrStandIn();

    private StandIns() {
    }

    public static StandIns start() throws Exception {
        StandIns s = new StandIns();
        s.backend.start();
        s.hivoice.start();
        s.speechService.start();
        s.wechatAsr.start();
        return s;
    }

    public void stop() throws InterruptedException {
        backend.stop();
        hivoice.stop();
        speechService.stop();
        wechatAsr.stop();
    }

    /** "flavor" preferences key -> URL of the stand-in it points at. */
    public Map<String, String> settings() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("config_url", backend.url());
        map.put("stats_url", backend.statsUrl());
        map.put("hivoice_url", hivoice.url());
        map.put("asr_url", speechService.serviceUrl());
        map.put("wechat_asr_url", wechatAsr.apiUrl());
        return map;
    }

    /**
     * Usage: StandIns [--config FILE] [--manifest FILE] [--www DIR]. The backend serves FILE as the
     * config, FILE as the Tonic manifest and every file under DIR at its relative path (index.html also
     * at "/"). Runs until killed.
     */
    public static void main(String[] args) throws Exception {
        StandIns s = start();
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path path = Paths.get(args[i + 1]);
            switch (args[i]) {
                case "--config":
                    s.backend.setConfig(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
                    break;
                case "--manifest":
                    s.backend.setManifest(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
                    break;
                case "--www":
                    serveDir(s.backend, path);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.out.println("backend   " + s.backend.url() + "  (config " + s.backend.url("api/config")
                + ", manifest " + s.backend.manifestUrl() + ")");
        System.out.println("stats     " + s.backend.statsUrl());
        System.out.println("hivoice   " + s.hivoice.url());
        System.out.println("asr       " + s.speechService.serviceUrl());
        System.out.println("wechatAsr " + s.wechatAsr.apiUrl());
        for (Map.Entry<String, String> e : s.settings().entrySet()) {
            System.out.println("flavor " + e.getKey() + "=" + e.getValue());
        }
        Thread.currentThread().join();
    }

    private static void serveDir(BackendStandIn backend, Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String rel = dir.relativize(p).toString().replace('\\', '/');
                String type = Files.probeContentType(p);
                byte[] bytes = Files.readAllBytes(p);
                backend.putFile(rel, bytes, type == null ? "application/octet-stream" : type);
                if (rel.equals("index.html")) backend.putFile("/", bytes, "text/html; charset=UTF-8");
            }
        }
    }
}
