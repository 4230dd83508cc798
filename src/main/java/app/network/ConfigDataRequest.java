/*
 * Fetches a config data document from the rotating URL list in ConfigUrls, decodes it and spreads
 * its domain lists into preferences, DomainStore and the URL detector. sendRequest picks the next
 * URL and enqueues an OkHttp call whose ConfigDataCallback either passes the body to
 * handleConfigData or calls useFallbackConfig. Once every URL has been tried, the manifest's
 * embedded config data is used. Otherwise scheduleRetry posts a DelayedRetryTask on the main
 * handler, and the loop keeps resending until AppInfo.cacheList and AppInfo.pointerDomain are both
 * filled. ConfigUrls.index is shared static state that advances on each send.
 */
package app.network;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.speed.client.CCAppClient;

import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import app.common.AppLog;
import app.common.AppPrefs;
import app.common.DataUtils;
import app.common.DomainStore;
import app.common.PageEvent;
import app.report.ErrorReporter;
import app.state.LoadState;
import app.util.DomainRecorder;
import app.util.IpUtils;
import app.util.UrlDetection;
import app.util.UrlDetector;
import app.web.AppInfo;
import app.web.ConfigUrls;
import app.web.PointerUploadTask;

public final class ConfigDataRequest extends HttpClientProvider {

    // 使用兜底configData数据
    public static void useFallbackConfig(ConfigDataRequest request) {
        // 尝试使用兜底的
        AppLog.d("HttpConfigDataRequest", "检查是否使用兜底configData数据");
        // sendRequest moves index past each URL it uses, so index >= size means every URL in this
        // round has been tried.
        if (ConfigUrls.index >= ConfigUrls.urls.size()) {
            // 所有configData地址都已请求过
            String configData = AppInfo.getMetaString(CCAppClient.appContext, "configData");
            if (!TextUtils.isEmpty(configData)) {
                // The literal "urlMetaConfigData" is passed where a source URL normally goes, and
                // isFallback=true skips the oss_domain and oss_url caches.
                request.handleConfigData("urlMetaConfigData", configData, true);
            } else {
                // With no embedded data the loop goes on: the retry calls sendRequest, which wraps
                // index back to 0 and starts a new round.
                request.scheduleRetry();
            }
        } else {
            request.scheduleRetry();
        }
    }

    /**
     * Mode 0 resends after 1 s while either value is empty. Mode 1 only rechecks after 2 s and
     * returns here if either value has been cleared in the meantime, which then leads to a resend.
     */
    public final void scheduleRetry() {
        // 没有可用域名时重新请求, 否则延迟后再检查
        if (AppInfo.cacheList.isEmpty() || TextUtils.isEmpty(AppInfo.pointerDomain)) {
            CCAppClient.mainHandler.postDelayed(new DelayedRetryTask(this, 0), 1000);
        } else {
            CCAppClient.mainHandler.postDelayed(new DelayedRetryTask(this, 1), 2000);
        }
    }

    // 处理返回的config_data数据
    public final void handleConfigData(String url, String responseStr, boolean isFallback) {
        // delay stays 0 if anything below throws, so the follow-up check runs at once; a normal
        // pass waits 10 s.
        long delay = 0;
        try {
            AppLog.d("HttpConfigDataRequest", "返回数据:" + responseStr);
            if (isFallback) {
                AppLog.d("HttpConfigDataRequest", "返回数据:使用兜底数据");
            }
            if (!TextUtils.isEmpty(responseStr)) {
                // The decoded text, not the raw body, is what gets saved under configData and
                // parsed.
                String data = DataUtils.decode(responseStr);
                AppLog.d("HttpConfigDataRequest", data);
                // 保存数据
                AppPrefs.putString("configData", data);
                // A body that is not a JSON object throws here; the exception is caught below,
                // reported with the URL, and delay stays 0.
                JsonObject obj = JsonParser.parseString(data).getAsJsonObject();
                if (obj != null) {
                    if (obj.has("siteCode")) {
                        String code = obj.get("siteCode").getAsString();
                        // The site code is saved when none is known yet or when it differs from
                        // AppInfo.siteCode.
                        if (TextUtils.isEmpty(AppInfo.siteCode) || !AppInfo.siteCode.equals(code)) {
                            AppPrefs.putString("siteCode", code);
                        }
                    }

                    JsonArray mArray = null;
                    if (obj.has("ma_domain")) {
                        mArray = obj.get("ma_domain").getAsJsonArray();
                    }
                    JsonArray lArray = null;
                    if (obj.has("lobby_domain")) {
                        lArray = obj.get("lobby_domain").getAsJsonArray();
                    }

                    int tempSize1 = 0;
                    // ma_domain entries go to detection first, and the lobby_domain block below
                    // waits for those detections before deciding whether it is needed.
                    if (mArray != null && !mArray.isEmpty()) {
                        // 使用mArray, 开始检查极速包域名
                        List<String> list = GsonUtils.getGson().fromJson(mArray, List.class);
                        tempSize1 = list.size();
                        AppLog.d("HttpConfigDataRequest", "使用极速包域名, 开始检测");
                        DomainRecorder.instance.record(url, list);

                        UrlDetection.detector.detect(list);

                        // 重置不存在的域名缓存
                        String shv = AppPrefs.get().getString("web_domain_2", "").replace("#@#", "");
                        // speedDomains is replaced with the new list, not merged with it.
                        DomainStore.getInstance().speedDomains.clear();
                        DomainStore.getInstance().speedDomains.addAll(list);
                        if (!list.contains(shv)) {
                            AppLog.d("HttpConfigDataRequest", "清除缓存域名");
                            AppPrefs.get().edit().putString("web_domain_2", "").apply();
                        }
                    }

                    int tempSize2 = 0;
                    if (lArray != null && !lArray.isEmpty()) {
                        AppLog.d("HttpConfigDataRequest", "使用lobby_domain兜底, 等待检测");
                        UrlDetector detector = UrlDetection.detector;
                        // Waits on the pendingCount monitor until the detector notifies, but only
                        // if detections are pending. The count is checked under the monitor, so a
                        // notify cannot slip in before the wait. This blocks the caller's thread,
                        // which here is an OkHttp callback thread.
                        synchronized (detector.pendingCount) {
                            if (detector.pendingCount.get() > 0) {
                                try {
                                    AppLog.d("UrlDetect", "wait");
                                    detector.pendingCount.wait();
                                } catch (InterruptedException interrupted) {
                                    interrupted.printStackTrace();
                                }

                            }
                        }

                        tempSize2 = lArray.size();
                        // lobby_domain is only detected when AppInfo.cacheList is still empty
                        // after the wait above.
                        if (AppInfo.cacheList.isEmpty()) {
                            AppLog.d("HttpConfigDataRequest", "使用lobby_domain兜底, 开始检测");
                            List<String> list = GsonUtils.getGson().fromJson(lArray, List.class);
                            DomainRecorder.instance.record(url, list);

                            UrlDetection.detector.detect(list);
                        } else {
                            AppLog.d("HttpConfigDataRequest", "使用lobby_domain兜底, 无需检测");
                        }
                    }

                    // Both array sizes are counted even when lobby_domain was not detected; for
                    // example, 3 ma_domain and 2 lobby_domain entries give 5.
                    ErrorReporter.instance.domainCount = tempSize1 + tempSize2;

                    // A missing api_domain key leaves the previous apiDomains in place.
                    if (obj.has("api_domain")) {
                        JsonArray oArray = obj.get("api_domain").getAsJsonArray();
                        List<String> listApi = GsonUtils.getGson().fromJson(oArray, List.class);
                        DomainStore.getInstance().apiDomains.clear();
                        DomainStore.getInstance().apiDomains.addAll(listApi);
                    }

                    // The pointer upload is posted only while no pointer domain is known.
                    if (TextUtils.isEmpty(AppInfo.pointerDomain)) {
                        CCAppClient.mainHandler.postDelayed(new PointerUploadTask(17), 2000);
                    }

                    // The oss caches are written only from a fetched document, never from the
                    // manifest fallback.
                    if (!isFallback) {
                        // 处理加速包域名
                        if (obj.has("oss_domain")) {
                            List<String> list = GsonUtils.getGson().fromJson(obj.get("oss_domain"), List.class);
                            if (!list.isEmpty()) {
                                StringBuilder validList = new StringBuilder();
                                StringBuilder allList = new StringBuilder();
                                // Each domain becomes a config_data.json URL followed by "#@#";
                                // for example, "a.com" becomes "a.com/cocos/config_data.json#@#".
                                // Entries that are IPs go only into allList.
                                for (String domain : list) {
                                    String builder = domain + "/cocos/config_data.json";
                                    if (!IpUtils.isIp(domain)) {
                                        validList.append(builder);
                                        validList.append("#@#");
                                    } else {
                                        AppLog.d("HttpConfigDataRequest", "过滤ip: " + domain);
                                    }
                                    allList.append(builder);
                                    allList.append("#@#");
                                }

                                // IP hosts are dropped unless every entry is an IP; in that case
                                // the full list is stored, so a non-empty oss_domain list never
                                // produces an empty cache.
                                if (validList.length() != 0) {
                                    AppPrefs.putString("oss_domain_v1", validList.toString());
                                } else {
                                    AppPrefs.putString("oss_domain_v1", allList.toString());
                                }

                                AppLog.d("HttpConfigDataRequest", "加速域名缓存: " + validList.toString());
                            }
                        }
                        // 处理桶路径数据
                        if (obj.has("oss_url")) {
                            // Entries pass through a raw List and toString, so a JSON number is
                            // stored in Gson's double form; for example, 5 becomes "5.0".
                            List list = GsonUtils.getGson().fromJson(obj.get("oss_url"), List.class);
                            if (!list.isEmpty()) {
                                StringBuilder result = new StringBuilder();
                                for (Object node : list) {
                                    result.append(node.toString());
                                    result.append("#@#");
                                }
                                AppPrefs.putString("oss_url_v1", result.toString());
                                AppLog.d("HttpConfigDataRequest", "桶地址缓存: " + result.toString());
                            }
                        }
                    }
                }

            }
            delay = 10 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.instance.reportError(url, "handleConfigData" + e.getMessage());
        }

        // This is posted on every call, success or failure. After the delay it calls scheduleRetry
        // if cacheList or pointerDomain is still empty, which keeps the fetch loop running.
        CCAppClient.mainHandler.postDelayed(new DelayedRetryTask(this, 2), delay);
    }

    /**
     * An entry of ConfigUrls.urls that fails isValidUrl, or an empty list, counts as a failed
     * request: useFallbackConfig applies the manifest's config data once every URL has been
     * passed, and otherwise schedules the next attempt.
     */
    public final void sendRequest() {
        String url = "";
        if (ConfigUrls.urls.size() != 0) {
            // Index wraps to 0 here, so after the fallback path has seen index == size, the next
            // send starts a new round.
            if (ConfigUrls.index >= ConfigUrls.urls.size()) {
                ConfigUrls.index = 0;
            }
            url = (String) ConfigUrls.urls.get(ConfigUrls.index);
            ConfigUrls.index++;
        }
        if (!DataUtils.isValidUrl(url)) {
            AppLog.d("HttpConfigDataRequest", "retrySendRequest");
            useFallbackConfig(this);
            return;
        }
        // Every "s" is removed from the manifest siteCode before it is sent as the bind_site_code
        // header.
        String siteCode = AppInfo.getMetaString(CCAppClient.appContext, "siteCode").replace("s", "");
        LoadState.tracker.report(PageEvent.LOAD_CONFIG);
        AppLog.d("HttpConfigDataRequest", "开始请求configdata: " + url);

        // 请求地址附加时间戳参数
        Request request = (new Request.Builder())
                .url(url + "?time=" + System.currentTimeMillis())
                .addHeader("bind_site_code", siteCode)
                .addHeader("x-request-id", UUID.randomUUID().toString())
                .build();

        // buildClient supplies the client, so the proxy client is used once it exists.
        HttpClientProvider.buildClient().newCall(request).enqueue(new ConfigDataCallback(this));
    }

}
