/*
 * Response of bindOilGunSave, carrying one saved flag inside data.
 */
package com.didi.aam.thanos.bean;

public class BeanBindOilGunSave extends BaseBean {

    public static class OilGunSave {
        public boolean saved;
    }

    public OilGunSave data;
}
