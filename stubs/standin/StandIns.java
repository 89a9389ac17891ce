// Starts all local stand-ins for the servers the app talks to (BackendStandIn: backend API, stats host and
// web files; HivoiceStandIn: hivoice evaluation WebSocket; SpeechServiceStandIn: speech recognition service;
// WechatAsrStandIn: WeChat voice recognition API), each on 127.0.0.1 with a free port, and names the
// "flavor" preferences settings that point the app at them (AppSettings writes them).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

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
}
