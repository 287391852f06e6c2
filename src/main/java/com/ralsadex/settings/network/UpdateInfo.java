package com.ralsadex.settings.network;

/**
 * Reply of the upgrade request: status and encrypted data; dataBody holds the decrypted data.
 */
public class UpdateInfo {
    public String status;
    public String data;
    public DataBody dataBody;

    public static class DataBody {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String md5;
        public String description;
    }
}
