/*
 * Fetches the key-value configuration from the server and passes each returned pair to
 * ConfigurationAnalysis, the same path ServiceConfiguration.init uses for stored values. The outer
 * JSON carries a status and an encoded data field. When the status is "0", the data is decoded,
 * decrypted and parsed as a second JSON body that lists the entries. Request parameters come from
 * the context held by the ServiceConfiguration singleton. onSuccess asks UpdateManager to refresh,
 * and onFailed and cancel do nothing.
 */
package com.ralsadex.serviceconfiguration;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralsadex.mie.launcher.basehttp.HttpRequest;
import com.ralsadex.mie.launcher.basehttp.PayloadCipher;
import com.ralsadex.mie.launcher.basehttp.RequestCallback;
import com.ralsadex.mie.launcher.basehttp.ResponseDecoder;
import com.ralsadex.settings.network.RequestParams;
import com.ralsadex.update.UpdateManager;

import java.util.HashMap;

class ServiceConfigurationRequest {
    public static void request() {
        new HttpRequest(new RequestCallback() {
            @Override
            public boolean isSupportPost() {
                return false;
            }

            @Override
            public boolean parse(String response) {
                // An empty or null response counts as a failed parse.
                if (TextUtils.isEmpty(response)) {
                    return false;
                }
                // Any exception in this block is printed and reported as false. That includes a
                // malformed body, a decode or decrypt failure, or a null data body or
                // configuration list.
                try {
                    ServiceConfigurationInfo serviceConfigurationInfo =
                            JSON.parseObject(response, ServiceConfigurationInfo.class);
                    String status = serviceConfigurationInfo.getStatus();
                    // Any other status skips the payload entirely, yet parse still returns true.
                    if ("0".equals(status)) {
                        String encData = serviceConfigurationInfo.getData();
                        // The order matters: the text is decoded to bytes, those bytes are
                        // decrypted, and the plaintext becomes a String in the platform default
                        // charset before the JSON parse.
                        byte[] decodeData = ResponseDecoder.decode(encData);
                        byte[] decryptedData = PayloadCipher.decrypt(decodeData, PayloadCipher.KEY);
                        serviceConfigurationInfo.setDataBody(JSON.parseObject(new String(decryptedData), ServiceConfigurationInfo.DataEntity.class));
                        for (ServiceConfigurationInfo.DataEntity.ConfigurationEntity configurationEntity : serviceConfigurationInfo.getDataBody().getConfiguration()) {
                            // Each entry's key and value are handed over as strings. Converting
                            // them into typed values is left to ConfigurationAnalysis.
                            ConfigurationAnalysis.addServicesConfiguration(configurationEntity.getKey(), configurationEntity.getValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public String getUrl() {
                return "https://api.example/launcher-api/api/kvp";
            }

            @Override
            public void onSuccess() {
                UpdateManager.refresh();
            }

            @Override
            public void onFailed() {
            }

            @Override
            public HashMap<String, String> getParams() {
                // Uses the context stored by ServiceConfiguration.init. Before init it is null.
                return RequestParams.buildPackageParams(ServiceConfiguration.getInstance().getContext(), true, false);
            }

            @Override
            public void cancel(int cancelType) {

            }
        }).execute();
    }
}
