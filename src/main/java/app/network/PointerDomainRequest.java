/*
 * Posts a pointer statistics report to a host's /hall/api/statistics/domain/pointer endpoint. The
 * report carries the number of queued entries, not the entries themselves. The list is kept so
 * that ResponseCallback in mode 0 can put those entries back into PointerDomainLogs when the
 * upload fails.
 */
package app.network;

import com.google.gson.JsonObject;
import com.speed.client.CCAppClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.common.DataUtils;
import app.common.DeviceInfo;
import app.web.AppInfo;
import app.web.ClientInfo;

public final class PointerDomainRequest extends HttpClientProvider {
    public String domain = "";
    public int count = 1;
    public final List domains;

    public PointerDomainRequest(String url, ArrayList infoList){
        domain = url;
        domains = infoList;
        // counts is the size of infoList; for example, 4 queued entries send counts 4, and the
        // field default of 1 is always replaced here.
        count = infoList.size();
    }

    public final void reportPointer(Callback callback){
        String url = domain + "/hall/api/statistics/domain/pointer";
        Request request = null;

        // An invalid URL builds no request, so the method returns without enqueuing anything or
        // calling callback.
        if (DataUtils.isValidUrl(url)) {
            String requestId = UUID.randomUUID().toString();
            JsonObject obj = new JsonObject();
            obj.addProperty("kind", 3);
            obj.addProperty("deviceKind", 1);
            obj.addProperty("packKind" , 2);
            obj.addProperty("counts", count);
            obj.addProperty("cid", ClientInfo.getInstance().cid);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
            // Every "s" is removed from the manifest siteCode, as in ConfigDataRequest.
            String siteCode = AppInfo.getMetaString(CCAppClient.appContext,"siteCode").replace("s","");
            request = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", System.getProperty("http.agent"))
                    .addHeader("x-request-id", requestId)
                    .addHeader("siteCode", siteCode)
                    .addHeader("device", DeviceInfo.getDeviceId())
                    .addHeader("deviceType", String.valueOf(2))
                    .post(body)
                    .build();
        }
        if(request==null) return;
        // callback is wrapped rather than enqueued directly, so failed entries are re-queued
        // before callback runs.
        HttpClientProvider.buildClient().newCall(request).enqueue(new ResponseCallback(this, callback, 0));
    }
}
