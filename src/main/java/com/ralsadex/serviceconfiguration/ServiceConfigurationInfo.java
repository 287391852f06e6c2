/*
 * Plain holder for the kvp reply, made only of getters and setters, so the caller or a JSON mapper
 * fills status and data, and dataBody is set on its own once data has been turned into a
 * DataEntity. DataEntity carries a list of ConfigurationEntity items, each a raw key and value
 * string.
 */
package com.ralsadex.serviceconfiguration;

import java.util.List;

/**
 * Reply of the kvp request: status and encrypted data; dataBody holds the decrypted data.
 */
public class ServiceConfigurationInfo {
    private String status;
    private String data;
    /**
     * Not derived from data here; it stays null until setDataBody is called.
     */
    private DataEntity dataBody;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataEntity getDataBody() {
        return dataBody;
    }

    public void setDataBody(DataEntity dataBody) {
        this.dataBody = dataBody;
    }

    public static class DataEntity {
        /**
         * Null until setConfiguration is called, so a caller walking the list must expect null as
         * well as an empty list.
         */
        private List<ConfigurationEntity> configuration;

        public List<ConfigurationEntity> getConfiguration() {
            return configuration;
        }

        public void setConfiguration(List<ConfigurationEntity> configuration) {
            this.configuration = configuration;
        }

        public static class ConfigurationEntity {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
