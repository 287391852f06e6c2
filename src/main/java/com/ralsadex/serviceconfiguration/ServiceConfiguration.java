/*
 * Keeps the registry of configuration value types and the parsed values for them in one lazily
 * created shared instance. The constructor registers five value classes and, through reflection on
 * each class's static getKey, maps key strings to classes. init stores the application context
 * and, for each mapped key, passes the raw value from ServiceConfigurationProvider to
 * ConfigurationAnalysis. addValue files a value under the class registered for its key, and the
 * getValue overloads read it back by key or by class. request starts a network fetch that feeds
 * the same ConfigurationAnalysis path.
 */
package com.ralsadex.serviceconfiguration;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceConfiguration {
    private List<Class<? extends AConfigurationValue>> mAConfigurationValueList;
    //Key和value映射表
    private Map<String, Class<? extends AConfigurationValue>> mKeyMap;
    //配置类和值映射表
    private Map<Class<?>, Object> mServiceConfigurationMap;

    private Context mContext;

    private static int INIT_NUMBER = 6;


    private ServiceConfiguration() {
        mAConfigurationValueList = new ArrayList<Class<? extends AConfigurationValue>>();
        //注册
        mAConfigurationValueList.add(OpenAds.class);
        mAConfigurationValueList.add(UpdateCycle.class);
        mAConfigurationValueList.add(ConfigurationUpdateCycle.class);
        mAConfigurationValueList.add(GooglePlusUrl.class);
        mAConfigurationValueList.add(FacebookLinkUrl.class);

        //生成Key和value映射表
        mKeyMap = new HashMap<String, Class<? extends AConfigurationValue>>(mAConfigurationValueList.size());
        // getDeclaredMethod only finds a getKey declared in that class itself. If the lookup or
        // the call fails, the failure is printed and the class gets no key, so it can never be
        // resolved. invoke gets a null receiver because getKey is static.
        for (Class<? extends AConfigurationValue> clazz : mAConfigurationValueList) {
            try {
                Method getKey = clazz.getDeclaredMethod("getKey");
                // If two classes return the same key, only the class registered later stays in the
                // map.
                mKeyMap.put((String) getKey.invoke(null), clazz);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mServiceConfigurationMap = new HashMap<Class<?>, Object>(mAConfigurationValueList.size());
    }

    /**
     * The JVM initialises this holder class on the first call to getInstance, so the singleton is
     * built once, on demand. Class initialisation runs once even when the first calls happen at
     * the same time.
     */
    private static class ServiceConfigurationHolder {
        private static ServiceConfiguration instance = new ServiceConfiguration();
    }

    public static ServiceConfiguration getInstance() {
        return ServiceConfigurationHolder.instance;
    }
    private void initInner() {
        // HashMap iteration order is unspecified, so ConfigurationAnalysis receives the keys in no
        // fixed order. Each key is read again through getKey rather than taken from the entry.
        for (Map.Entry<String, Class<? extends AConfigurationValue>> entry : mKeyMap.entrySet()) {
            Class<? extends AConfigurationValue> clazz = entry.getValue();
            try {
                Method getKey = clazz.getDeclaredMethod("getKey");
                String k = (String) getKey.invoke(null);
                String value = ServiceConfigurationProvider.getValue(k);
                ConfigurationAnalysis.addServicesConfiguration(k, value);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context is stored before initInner runs. ServiceConfigurationRequest reads it back
     * through getContext to build its parameters, so calling request before init passes a null
     * context. Only the application context is kept.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        initInner();
    }

    Context getContext() {
        return mContext;
    }

    Class<?> getClass(String key) {
        return mKeyMap.get(key);
    }

    <T extends AConfigurationValue> void addValue(String key, T conversion) {
        // A key that was never registered maps to a null class, so its value is stored under the
        // HashMap's null key.
        mServiceConfigurationMap.put(mKeyMap.get(key), conversion);
    }

    public void request() {
        ServiceConfigurationRequest.request();
    }

    public Object getValue(String key) {
        // Returns null for an unknown key, or for a registered key that has no value yet.
        return mServiceConfigurationMap.get(mKeyMap.get(key));
    }

    public <T> T getValue(Class<T> clazz) {
        // Class.cast returns null unchanged and throws ClassCastException if the stored object is
        // not an instance of clazz.
        return clazz.cast(mServiceConfigurationMap.get(clazz));
    }
}
