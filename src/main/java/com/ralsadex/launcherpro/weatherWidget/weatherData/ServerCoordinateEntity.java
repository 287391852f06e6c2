/*
 * Bean for a location reply, with plain getters and setters. The encoded data text and the decoded
 * coordinates are kept in separate fields.
 */
package com.ralsadex.launcherpro.weatherWidget.weatherData;

/**
 * Reply of the IP location service: {"status": 0, "data": "<encoded, encrypted DataEntity JSON>"}.
 * The decoded data is {"latitude": .., "longitude": ..}.
 */
public class ServerCoordinateEntity {
    private int status;
    private String data;
    /**
     * Nothing in this class derives this field from data. It changes only through setDataEntity,
     * so it stays null until a caller sets it.
     */
    private DataEntity dataEntity;

    public static class DataEntity {
        public double latitude;
        public double longitude;

        @Override
        public String toString() {
            return "{latitude=" + latitude + ", longitude=" + longitude + "}";
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataEntity getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DataEntity dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public String toString() {
        return "ServerCoordinateEntity{status=" + status + ", data=" + data + ", dataEntity=" + dataEntity + "}";
    }
}
